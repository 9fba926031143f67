/*
 * Moves a node from where it stands when the action is built to a given point, and back again. The
 * constructor records the node's current position and builds the target from x and y. perform sets
 * the target and revert sets the recorded position. Each can show a node-moved message whose
 * action calls undo or redo on the drawables list, then saves the project.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import org.jetbrains.annotations.NotNull;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.geometry.Vector2;
import app.beam.load.NodeView;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Moves a node from its current position to a new one. */
public final class NodeMoveAction extends UndoableAction {
    @NotNull
    private final NodeView node;
    private final int nodeId;
    @NotNull
    private final Vector2 oldPosition;
    @NotNull
    private final Vector2 newPosition;

    public NodeMoveAction(@NotNull NodeView n, double x, double y) {
        this.node = n;
        this.nodeId = n.getNodeId();
        // The start position is read at construction, so the action must be built before the node
        // moves. If it is built afterwards, revert restores the already-moved position.
        this.oldPosition = n.getPosition();
        this.newPosition = new Vector2(x, y);
    }

    @Override
    public void perform(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.node_moved, nodeId)) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().undo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        node.setPosition(newPosition);
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.node_moved, nodeId)) == null) {
                message = "";
            }
            // The revert message's action calls redo, which moves the node to the target again.
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().redo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        node.setPosition(oldPosition);
        ProjectStorage.INSTANCE.saveProject();
    }
}
