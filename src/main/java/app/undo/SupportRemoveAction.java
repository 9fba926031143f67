/*
 * Removes the support at one node and restores it on revert. perform first keeps the support found
 * for the node's id, then removes it from the settings. revert appends the kept object to the
 * support list when one was found. Each step can show a support removed or added message with an
 * undo or redo action on the drawables list, and each saves the project.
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

/** Removes the support at a node and restores it on revert. */
public final class SupportRemoveAction extends UndoableAction {
    @NotNull
    private final NodeView way;
    /**
     * Set only by perform. While it is null, revert adds nothing but still saves the project.
     */
    @Nullable
    private Support addedWay;

    public SupportRemoveAction(@NotNull NodeView n) {
        this.way = n;
    }

    @Override
    public void perform(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.support_removed, way.getNodeId())) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().undo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        // Keep the removed support so that revert can put it back
        this.addedWay = AppHelper.getSettings().findSupport(way.getNodeId());
        // The lookup has to come before this removal; afterwards there would be nothing left to
        // keep.
        AppHelper.getSettings().removeSupport(way.getNodeId());
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.support_added, way.getNodeId())) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().redo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        if (addedWay != null) {
            ArrayList<Support> listWays = AppHelper.getSettings().getSupports();
            // The same object that was removed is put back, appended at the end of the list. Each
            // perform overwrites addedWay, so a redo captures the support again.
            listWays.add(addedWay);
        }
        ProjectStorage.INSTANCE.saveProject();
    }
}
