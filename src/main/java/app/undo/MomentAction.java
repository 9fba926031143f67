/*
 * Adds a moment to the member with a given element id and saves, and on revert removes the moment
 * by the id recorded at that time. Perform scans the shared frame members for the id and throws if
 * none matches, so the member must still exist. Revert scans the shared moment list for the
 * recorded id. When the flag is set, each direction first shows a message whose callback gives
 * this action to the drawables list's undo or redo.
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
import app.beam.load.FrameMember;
import app.beam.load.MomentElement;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 *
 * Undoable action for adding a new moment in the canvas.
 *
 */
public final class MomentAction extends UndoableAction {

    /**
     * Id of the member that receives the moment. It is looked up again on each perform rather than
     * held as an object.
     */
    private final int elementId;
    private final double magnitude;
    private final double location;
    /**
     * Holds -1 until the first perform; each perform replaces it with the new moment's owner id.
     */
    private int momentId;

    /**
     * Undoable action for adding a new moment in the canvas.
     *
     * @param elementId     the member that owner the moment
     * @param magnitude     magnitude of the moment
     * @param location      location of the moment
     */
    public MomentAction(int elementId, double magnitude, double location) {
    this.location = location;
    this.elementId = elementId;
    this.magnitude = magnitude;
    momentId = -1;
}

    @Override
    public void perform(boolean addToUndoStack) {
        // A false flag skips the message; the add and save still run.
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.moment_added
                );
            } else msg = "";
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().undo(MomentAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the addition of the moment
        for (FrameMember member : AppHelper.getSettings().getFrameElements()) {
            // Only the first member with a matching id gets the moment, because the method returns
            // right after adding it.
            if (member.getElementId() == elementId) {
                MomentElement moment = new MomentElement(member, magnitude, location);
                // Revert finds the moment by owner id, which is the moment's own id, one past the
                // highest in the list.
                momentId = moment.getOwnerId();
                AppHelper.getSettings().getMoments().add(moment);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        // Reached when no frame member has the id; no moment is added and nothing is saved.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public void revert(boolean addToUndoStack) {
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.moment_removed
                );
            } else msg = "";
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().redo(MomentAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the removal of the moment
        final ArrayList<MomentElement> list = AppHelper.getSettings().getMoments();
        final Iterator<MomentElement> iterator = AppHelper.getSettings().getMoments().iterator();

        while (iterator.hasNext()) {
            MomentElement moment = iterator.next();
            // Removes the first moment whose owner id equals the recorded value and returns at
            // once, so the iterator is not advanced after the list changes.
            if (moment.getOwnerId() == momentId) {
                list.remove(moment);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        // Thrown when no moment matches, leaving the list and the saved project unchanged.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
