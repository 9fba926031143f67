package app.undo;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.NodeView;
import app.beam.load.ProjectStorage;
import app.beam.load.Support;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Undoable action for setting a support to a canvas node.
 */
public final class PinSupportAddAction extends UndoableAction {

    /**
     * Holds the support found at the node on the last perform; stays null if the node had none.
     */
    @Nullable
    private Support support;
    /**
     * The live node is kept; its id is read afresh on each perform and revert.
     */
    @NotNull
    private final NodeView node;

    /**
     * Undoable action for setting a support to a canvas node.
     *
     * @param n associated node
     */
    public PinSupportAddAction(@NotNull NodeView n) {
        super();
        // A null node fails here at construction rather than later at getNodeId.
        Intrinsics.checkNotNullParameter(n, "n");
        this.node = n;
    }

    @Override
    public void perform(boolean addToUndoStack) {
        // The flag gates only the message; the support change and save run regardless.
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.support_added, node.getNodeId()
                );
            } else msg = "";
            // Tapping Undo hands this action to the drawables list's undo.
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().undo(PinSupportAddAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the addition of the support
        support = AppHelper.getSettings().findSupport(node.getNodeId());
        // The pin replaces whatever support was found, so it works the same whether or not one was.
        AppHelper.getSettings().addPinSupport(node.getNodeId());
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean addToUndoStack) {
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.support_removed, node.getNodeId()
                );
            } else msg = "";
            // Shown after revert; its button leads to redo, not to another undo.
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    // Redoing from the bar finds the support and adds the pin again without adding a
                    // bar.
                    AppHelper.getSettings().getDrawablesList().redo(PinSupportAddAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the removal of the support
        AppHelper.getSettings().removeSupport(node.getNodeId());
        // When perform found no support, the node is left with none after revert.
        if (support != null) {
            final ArrayList<Support> supports = AppHelper.getSettings().getSupports();
            Support saved = support;

            // The same object goes back, so its position in the list may differ from before but
            // its state does not.
            supports.add(saved);
        }
        // Saved whether or not an earlier support was put back.
        ProjectStorage.INSTANCE.saveProject();
    }
}
