/*
 * Removes a nodal load from the shared node-load list and can add it back. The constructor copies
 * the load's scene id, load, angle and node index, and revert rebuilds the load from these values
 * rather than keeping the removed object. perform shows a removed message and revert shows an
 * added one, with actions that call undo and redo on the drawables list. Both save the project.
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
import app.beam.load.LoadArrow;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Removes or re-adds a nodal load; the message offers the opposite step as undo. */
public final class NodalLoadRemoveAction extends UndoableAction {
    private final int nodeId;
    private final double longitude;
    private final double latitude;
    private final int index;

    public NodalLoadRemoveAction(@NotNull LoadArrow nl) {
        this.nodeId = nl.getSceneId();
        this.longitude = nl.getLoad();
        this.latitude = nl.getAngle();
        this.index = nl.getNodeIndex();
    }

    @Override
    public void perform(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.nodal_load_removed)) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().undo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        ArrayList<LoadArrow> nodeForces = AppHelper.getSettings().getNodeLoads();
        // Only the first load whose scene id matches is removed. The method returns straight
        // after, so the loop never continues over the changed list, and no match throws
        // NoSuchElementException.
        for (LoadArrow load : AppHelper.getSettings().getNodeLoads()) {
            if (load.getSceneId() == nodeId) {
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
            if (context == null || (message = context.getString(R.string.nodal_load_added)) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().redo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        // The rebuilt load is a new object appended at the end of the list, so after an undo its
        // position in the list can differ from where it was removed.
        LoadArrow load = new LoadArrow(nodeId, index, longitude, latitude);
        AppHelper.getSettings().getNodeLoads().add(load);
        ProjectStorage.INSTANCE.saveProject();
    }
}
