/*
 * Records an edit of one distributed load's start and end distances, start and end loads, and
 * angle, so the edit can be applied and taken back. The constructor takes the replacement values
 * from its arguments and the current values from the load, along with the load's model id. perform
 * and revert can each show a message whose action passes this object to the drawables list's undo
 * or redo. Each then finds the load in the shared distributed-load list by model id, writes one
 * set of values and saves the project.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.DistributedLoad;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Switches a distributed load between its new and its previous values. */
public final class DistributedLoadEditAction extends UndoableAction {
    /**
     * The new and old fields are numbered differently: newValue1 and newValue2 are the start and
     * end loads and newValue3 and newValue4 are the start and end distances, while oldValue1 to
     * oldValue4 hold start distance, start load, end distance and end load.
     */
    private final double newValue1;
    private final double newValue2;
    private final double newValue3;
    private final double newValue4;
    private final double newValue5;
    private final double oldValue1;
    private final double oldValue2;
    private final double oldValue3;
    private final double oldValue4;
    private final double oldValue5;
    private int areaId;

    /**
     * Arguments are routed by position, not by name: the first becomes the start distance, the
     * second the start load, the third the end distance, the fourth the end load and the fifth the
     * angle.
     */
    public DistributedLoadEditAction(@NotNull DistributedLoad dl, double newstartlongitude, double newstartlatitude, double newendlongitude, double newendlatitude, double newdirectionlatitude) {
        this.newValue1 = newstartlatitude;
        this.newValue2 = newendlatitude;
        this.newValue3 = newstartlongitude;
        this.newValue4 = newendlongitude;
        this.newValue5 = newdirectionlatitude;
        this.oldValue1 = dl.getStartDistance();
        this.oldValue2 = dl.getStartLoad();
        this.oldValue3 = dl.getEndDistance();
        this.oldValue4 = dl.getEndLoad();
        this.oldValue5 = dl.getAngle();
        // The load is looked up again later by this id rather than held by reference, so the edit
        // applies to whichever list entry carries the id at that time.
        this.areaId = dl.getModelId();
    }

    @Override
    public void perform(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            // A missing context or string leaves the message empty instead of failing.
            if (context == null || (message = context.getString(R.string.distributed_load_updated)) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().undo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        // Only the first load whose model id matches is changed, and the method returns right
        // after saving. If no load matches, NoSuchElementException is thrown.
        for (DistributedLoad p : AppHelper.getSettings().getDistributedLoadList()) {
            if (p.getModelId() == areaId) {
                p.setStartLoad(newValue1);
                p.setStartDistance(newValue3);
                p.setEndLoad(newValue2);
                p.setEndDistance(newValue4);
                p.setAngle(newValue5);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.distributed_load_updated)) == null) {
                message = "";
            }
            // Here the message action calls redo, so tapping it applies the new values again.
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().redo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        for (DistributedLoad p : AppHelper.getSettings().getDistributedLoadList()) {
            if (p.getModelId() == areaId) {
                p.setStartLoad(oldValue2);
                p.setStartDistance(oldValue1);
                p.setEndLoad(oldValue4);
                p.setEndDistance(oldValue3);
                p.setAngle(oldValue5);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
