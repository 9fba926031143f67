/*
 * Sets the x displacement, y displacement and rotation of the support on a node, saving the
 * previous three values so revert can write them back. Perform looks up the support each time and
 * keeps it in a field. Revert writes to that same object, so revert needs a prior perform. When
 * the flag is set, each direction first shows a message whose callback passes this action to the
 * drawables list's undo or redo, and both directions save the project.
 */
package app.undo;

import android.content.Context;
import android.view.View;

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

/**
 * Undoable action for applying a displacement to a support in a canvas.
 */
public final class PlacementAction extends UndoableAction {

    @NotNull
    private final NodeView node;
    private final double newDx;
    private final double newDy;
    private final double newRotation;
    /**
     * Null until the first perform; revert uses it without a lookup.
     */
    public Support support;
    /**
     * Values read just before perform overwrites them. For example, with a support at dx 0 and
     * newDx 5, perform stores 0 here and sets 5, and revert sets 0 again.
     */
    private double savedDx;
    private double savedDy;
    private double savedRotation;

    /**
     * Undoable action for applying a displacement to a support in a canvas.
     *
     * @param node           associated node
     * @param newDx          new x displacement
     * @param newDy          new y displacement
     * @param newRotation    new rotation
     */
    public PlacementAction(@NotNull NodeView node, double newDx, double newDy, double newRotation) {
        super();
        Intrinsics.checkNotNullParameter(node, "node");
        this.node = node;
        this.newDx = newDx;
        this.newDy = newDy;
        this.newRotation = newRotation;
    }

    @Override
    public void perform(boolean addToUndoStack) {
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.displacement_applied
                );
            } else msg = "";
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().undo(PlacementAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the applied change
        // Find the support given the current node ID
        final Support found = AppHelper.getSettings().findSupport(node.getNodeId());
        // Throws a NullPointerException when the node has no support, before anything is changed
        // or saved.
        Intrinsics.checkNotNull(found);
        support = found;
        // Read before the setters below. Setting first would store the new values here, and revert
        // would then restore nothing.
        savedDx = support.getDx();
        savedDy = support.getDy();
        savedRotation = support.getRotation();
        support.setDx(newDx);
        support.setDy(newDy);
        support.setRotation(newRotation);
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean addToUndoStack) {
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.displacement_applied
                );
            } else msg = "";

            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().redo(PlacementAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Restore the saved displacement
        support.setDx(savedDx);
        support.setDy(savedDy);
        support.setRotation(savedRotation);
        ProjectStorage.INSTANCE.saveProject();
    }
}
