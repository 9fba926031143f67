/*
 * Records a change to one moment's load and position so the change can be applied and reverted.
 * The constructor takes the replacement values as arguments and reads the current ones from the
 * moment, together with its owner id. perform writes the new pair and revert writes the old pair
 * into the first moment in the shared list with that owner id. Each can show a message whose
 * action calls undo or redo on the drawables list, and each saves the project.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.MomentElement;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Switches a moment between its new and its previous load and position. */
public final class MomentEditAction extends UndoableAction {
    private final double newLongitude;
    private final double newLatitude;
    private final double oldLongitude;
    private final double oldLatitude;
    private int momentId;

    /**
     * The second argument becomes the new load and the first becomes the new position. The old
     * fields split the same way: oldLatitude holds the load and oldLongitude holds the position.
     */
    public MomentEditAction(@NotNull MomentElement pl, double newlongitude, double newlatitude) {
        this.newLatitude = newlatitude;
        this.newLongitude = newlongitude;
        this.oldLongitude = pl.getPosition();
        this.oldLatitude = pl.getLoad();
        this.momentId = pl.getOwnerId();
    }

    @Override
    public void perform(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.moment_updated)) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().undo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        // Matching is by owner id, so only the first moment with that id is updated. If no moment
        // matches, NoSuchElementException is thrown.
        for (MomentElement ml : AppHelper.getSettings().getMoments()) {
            if (ml.getOwnerId() == momentId) {
                ml.setLoad(newLatitude);
                ml.setPosition(newLongitude);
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
            if (context == null || (message = context.getString(R.string.moment_updated)) == null) {
                message = "";
            }
            // In revert the message action calls redo, which applies the new load and position
            // again.
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().redo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        for (MomentElement ml : AppHelper.getSettings().getMoments()) {
            if (ml.getOwnerId() == momentId) {
                ml.setLoad(oldLatitude);
                ml.setPosition(oldLongitude);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
