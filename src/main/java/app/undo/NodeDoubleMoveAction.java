/*
 * Moves a node between two positions that are both passed to the constructor, and neither is read
 * from the node. perform sets the node to the position built from the last two arguments, and
 * revert sets it to the one built from x and y. Each can show a node-moved message with an undo or
 * redo action, then saves the project. The node is held by reference, not looked up by id.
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

/** Moves a node between two given positions. */
public final class NodeDoubleMoveAction extends UndoableAction {
    @NotNull
    private final NodeView node;
    private final int nodeId;
    @NotNull
    private final Vector2 newPosition;
    @NotNull
    private final Vector2 oldPosition;

    public NodeDoubleMoveAction(@NotNull NodeView n, double x, double y, double newlongitude, double newlatitude) {
        this.node = n;
        this.nodeId = n.getNodeId();
        // Despite the field names, perform applies oldPosition and revert applies newPosition. For
        // example, arguments (1, 2, 5, 6) move the node to (5, 6) on perform and back to (1, 2) on
        // revert.
        this.newPosition = new Vector2(x, y);
        this.oldPosition = new Vector2(newlongitude, newlatitude);
    }

    @Override
    public void perform(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            // The node id fills the placeholder in the node_moved string.
            if (context == null || (message = context.getString(R.string.node_moved, nodeId)) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().undo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        node.setPosition(oldPosition);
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
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().redo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        node.setPosition(newPosition);
        ProjectStorage.INSTANCE.saveProject();
    }
}
