/*
 * Adds a roller support at a node with a given angle. On revert it removes the node's support and
 * puts back whatever support findSupport returned just before the add. perform records that
 * earlier support before calling addRollerSupport, so each redo captures the state at that moment.
 * Both steps save the project and can show a message naming the node id, with a button routing to
 * undo or redo.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.NodeView;
import app.beam.load.ProjectStorage;
import app.beam.load.Support;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RollerSupportAddAction extends UndoableAction {

    @NotNull
    private final NodeView node;
    private final double angle;
    /**
     * Null until perform runs, or when findSupport returned null; in that case revert only removes
     * the node's support.
     */
    @Nullable
    private Support addedNode;

    public RollerSupportAddAction(@NotNull NodeView n, double angle) {
        super();
        node = n;
        this.angle = angle;
    }

    /**
     * Shown after perform; its button undoes this action. super(1) sets the lambda's arity to one.
     */
    final class NodeAddUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().undo(RollerSupportAddAction.this);
        }
        NodeAddUndoListener() {
            super(1);
        }

        @Override
        public Unit invoke(View it) {
            this.onUndoClick(it);
            return Unit.INSTANCE;
        }
    }

    /**
     * Shown after revert; its button redoes this action.
     */
    final class NodeRemoveUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().redo(RollerSupportAddAction.this);
        }

        NodeRemoveUndoListener() {
            super(1);
        }

        @Override
        public Unit invoke(View it) {
            this.onUndoClick(it);
            return Unit.INSTANCE;
        }
    }

    @Override
    public void perform(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.support_added, Integer.valueOf(this.node.getNodeId()))) == null) {
                message = "";
            }
            NodeAddUndoListener listener = new NodeAddUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        // Read before addRollerSupport, so the value saved is the node's earlier support, not the
        // result of this add.
        this.addedNode = AppHelper.getSettings().findSupport(this.node.getNodeId());
        AppHelper.getSettings().addRollerSupport(this.node.getNodeId(), this.angle);
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.support_removed, Integer.valueOf(this.node.getNodeId()))) == null) {
                message = "";
            }
            NodeRemoveUndoListener listener = new NodeRemoveUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        // Removal by node id runs first, so the earlier support appended afterwards stays in
        // place. The object appended is the same reference captured in perform.
        AppHelper.getSettings().removeSupport(this.node.getNodeId());
        if (this.addedNode != null) {
            ArrayList<Support> supports = AppHelper.getSettings().getSupports();
            Support previous = this.addedNode;

            supports.add(previous);
        }

        ProjectStorage.INSTANCE.saveProject();
    }
}
