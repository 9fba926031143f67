/*
 * Undoable change of a nodal load's magnitude and angle. The constructor snapshots the current
 * values of the given load arrow as the old pair, so it must run before the new values are
 * written. perform writes the new pair and revert the old one into the load in the settings'
 * node-load list whose scene id matches, each then saving the project.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.LoadArrow;
import app.beam.load.ProjectStorage;

import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class NodalLoadEdit extends UndoableAction {

    /**
     * Q carries the load value and P the angle: newQValue goes to setLoad and newPValue to
     * setAngle.
     */
    public NodalLoadEdit(@NotNull final LoadArrow nl, final double newQValue, final double newPValue) {
        super();

        newValueQ = newQValue;
        newValueP = newPValue;

        oldValueQ = nl.getLoad();
        oldValueP = nl.getAngle();

        // The load is matched by scene id on each call, not held by reference.
        loadId = nl.getSceneId();
    }

    private final double oldValueP;

    private final double newValueP;

    private final double oldValueQ;

    private final double newValueQ;

    private int loadId;

    @Override
    public void perform(final boolean showDialog) {

        if (showDialog) {
            Context context = AppHelper.getAppContext();
            String message = context != null ? context.getString(R.string.nodal_load_updated) : null;
            if (message == null) {
                message = "";
            }
            AppConfig.showMessage(message, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(final View view) {
                    AppHelper.getSettings().getDrawablesList().undo(NodalLoadEdit.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // The first arrow with a matching scene id is edited; both values are written before the
        // save, so the saved project gets them together.
        for (LoadArrow changeableLoad : AppHelper.getSettings().getNodeLoads()) {
            if (changeableLoad.getSceneId() == loadId) {
                changeableLoad.setLoad(newValueQ);
                changeableLoad.setAngle(newValueP);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        // Thrown when no node load has the id, leaving the model and the saved project unchanged.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public void revert(final boolean showDialog) {

        if (showDialog) {
            Context context = AppHelper.getAppContext();
            String message = context != null ? context.getString(R.string.nodal_load_updated) : null;
            if (message == null) {
                message = "";
            }
            AppConfig.showMessage(message, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(final View view) {
                    AppHelper.getSettings().getDrawablesList().redo(NodalLoadEdit.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Writes back the snapshot; for example an edit from load 10 at angle 90 to load 15 at
        // angle 45 is reverted to 10 and 90.
        for (LoadArrow changeableLoad : AppHelper.getSettings().getNodeLoads()) {
            if (changeableLoad.getSceneId() == loadId) {
                changeableLoad.setLoad(oldValueQ);
                changeableLoad.setAngle(oldValueP);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
