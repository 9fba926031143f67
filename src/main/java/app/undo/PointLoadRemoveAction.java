/*
 * Removes a point load from the shared point-load list and can add it back. The constructor copies
 * the load's member id, load, angle, distance and element id. perform removes the first load with
 * that member id, and revert builds a new load from the copies and appends it. Both can show a
 * removed or added message whose action calls undo or redo on the drawables list, and both save
 * the project.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.PointLoad;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Removes or re-adds a point load; the message offers the opposite step as undo. */
public final class PointLoadRemoveAction extends UndoableAction {
    /**
     * The field names do not match their contents: longitude holds the load, x the angle, y the
     * distance and index the element id.
     */
    private final int pointId;
    private final double longitude;
    private final double x;
    private final double y;
    private final int index;

    public PointLoadRemoveAction(@NotNull PointLoad nl) {
        this.pointId = nl.getMemberId();
        this.longitude = nl.getLoad();
        this.x = nl.getAngle();
        this.y = nl.getDistance();
        this.index = nl.getElemId();
    }

    @Override
    public void perform(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.point_load_removed)) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().undo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        ArrayList<PointLoad> nodeForces = AppHelper.getSettings().getPointLoads();
        // Only the first load with a matching member id is removed, and the method returns at
        // once. If nothing matches, NoSuchElementException is thrown.
        for (PointLoad load : AppHelper.getSettings().getPointLoads()) {
            if (load.getMemberId() == pointId) {
                nodeForces.remove(load);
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
            if (context == null || (message = context.getString(R.string.point_load_added)) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().redo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        // The constructor receives member id, element id, distance, load and angle in that order.
        // The rebuilt load is a new object placed at the end of the list.
        PointLoad pl = new PointLoad(pointId, index, y, longitude, x);
        AppHelper.getSettings().getPointLoads().add(pl);
        ProjectStorage.INSTANCE.saveProject();
    }
}
