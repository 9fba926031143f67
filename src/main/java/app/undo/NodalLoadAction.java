/*
 * Puts a load arrow on a node found by id, adds it to the shared node-load list and saves. Revert
 * removes the arrow by the scene id recorded when it was built. Magnitude and offset are kept, so
 * each perform after a revert builds a fresh arrow with the same values and records its new scene
 * id. When the flag is set, each direction first shows a message whose callback hands this action
 * to the drawables list's undo or redo.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.LoadArrow;
import app.beam.load.NodeView;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Undoable action for pacing a nodal load in a canvas.
 */
public final class NodalLoadAction extends UndoableAction {

    private final double magnitude;
    private final double offset;
    /**
     * Only the node id is kept; the node itself is looked up on every perform.
     */
    private final int nodeId;
    /**
     * Holds -1 until perform builds an arrow; each perform overwrites it.
     */
    private int loadId;

    /**
     * Undoable action for pacing a nodal load in a canvas.
     *
     * @param nodeId      the ID of where to placed
     * @param mag         the magnitude to place
     * @param offset      the offset of the placement
     */
    public NodalLoadAction(int nodeId, double mag, double offset) {
        magnitude = mag;
        this.offset = offset;
        this.nodeId = nodeId;
        loadId = -1;
    }

    @Override
    public void perform(boolean addToUndoStack) {
        // When the flag is false, the message is skipped and only the add and save run.
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.nodal_load_added
                );
            } else msg = "";
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().undo(NodalLoadAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the addition of the nodal load
        final NodeView node = AppHelper.getSettings().findNode(nodeId);
        // Throws a NullPointerException when no node has the id, before any arrow is built or the
        // project is saved.
        Intrinsics.checkNotNull(node);
        final LoadArrow load = new LoadArrow(node, magnitude, offset);
        // Recorded before the arrow joins the list, since revert matches on this id alone.
        loadId = load.getSceneId();
        AppHelper.getSettings().getNodeLoads().add(load);
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean addToUndoStack) {
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.nodal_load_removed
                );
            } else msg = "";
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().redo(NodalLoadAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the removal of the nodal arrow
        final ArrayList<LoadArrow> list = AppHelper.getSettings().getNodeLoads();
        final Iterator<LoadArrow> iterator = AppHelper.getSettings().getNodeLoads().iterator();

        while (iterator.hasNext()) {
            LoadArrow load = iterator.next();
            if (load.getSceneId() == loadId) {
                // The method returns right after this removal, so the iterator is not advanced
                // over the changed list. Only the first matching arrow is removed.
                list.remove(load);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        // Thrown when no arrow has the recorded scene id; the list and the saved project stay
        // unchanged.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
