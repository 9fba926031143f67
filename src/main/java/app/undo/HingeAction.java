/*
 * Places an internal hinge on a member at a given position in the shared hinge list and saves, and
 * on revert removes the hinge it placed. The member is kept only by its element id. The hinge's
 * own id is not known until perform builds the hinge, so it is recorded then, and revert looks the
 * hinge up by it. When the flag is set, each direction first shows a message whose callback passes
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
import app.beam.load.InternalHingeElement;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Undoable action for pacing an internal hinge in a canvas.
 */
public final class HingeAction extends UndoableAction {

    private final double position;
    private final int elementId;
    /**
     * Starts at -1 and is overwritten on every perform. After a revert and a fresh perform, it
     * holds the id of the newly built hinge, not the old one.
     */
    private int hingeId;

    /**
     * Undoable action for pacing an internal hinge in a canvas.
     *
     * @param elem      the member where the hinge is added
     * @param position  the position of the hinge
     */
    public HingeAction(@NotNull FrameMember elem, double position) {
        super();
        Intrinsics.checkNotNullParameter(elem, "elem");
        this.position = position;
        // Only the id is kept, not the member object.
        elementId = elem.getElementId();
        hingeId = -1;
    }

    @Override
    public void perform(boolean addToUndoStack) {
        // When the flag is false, the message is skipped and only the model change and save
        // happen.
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.internal_hinge_added
                );
            } else msg = "";
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().undo(HingeAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the addition of the internal hinge
        InternalHingeElement hinge = new InternalHingeElement(elementId, position);
        // Recorded before the hinge is added, since revert can find the hinge only by this id.
        hingeId = hinge.getElementId();
        AppHelper.getSettings().getHinges().add(hinge);
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean addToUndoStack) {
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.internal_hinge_removed
                );
            } else msg = "";
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().redo(HingeAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the removal of the internal hinge
        final ArrayList<InternalHingeElement> list = AppHelper.getSettings().getHinges();
        final Iterator<InternalHingeElement> iterator = AppHelper.getSettings().getHinges().iterator();

        while (iterator.hasNext()) {
            InternalHingeElement hinge = iterator.next();
            if (hinge.getElementId() == hingeId) {
                // Returning right after the removal keeps the iterator from being advanced over
                // the changed list, and only the first hinge with the id is removed.
                list.remove(hinge);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        // Thrown when no hinge in the list carries the recorded id; nothing is removed or saved.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
