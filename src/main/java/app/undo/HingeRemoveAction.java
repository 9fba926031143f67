/*
 * Removes an internal hinge found by its element id and restores it on revert from three copied
 * values: element id, member id and distance. perform finds the first hinge with that id and
 * removes it, and revert appends a new hinge built from the copies. Both save the project, and
 * their optional messages carry buttons that route to the drawables list's undo and redo.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.InternalHingeElement;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HingeRemoveAction extends UndoableAction {

    private final int hingeId;
    private final double hingeAngle;
    private final int hingeType;

    /**
     * hingeAngle takes getDistance and hingeType takes getMemberId; only these and the id reach
     * the rebuilt hinge.
     */
    public HingeRemoveAction(@NotNull InternalHingeElement h) {
        super();
        hingeId = h.getElementId();
        hingeAngle = h.getDistance();
        hingeType = h.getMemberId();
    }

    /**
     * Shown after perform; its button undoes this action. super(1) sets the lambda's arity to one.
     */
    final class HingeAddUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().undo(HingeRemoveAction.this);
        }

        HingeAddUndoListener() {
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
    final class HingeRemoveUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().redo(HingeRemoveAction.this);
        }

        HingeRemoveUndoListener() {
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
            if (context == null || (message = context.getString(R.string.internal_hinge_removed)) == null) {
                message = "";
            }
            HingeAddUndoListener listener = new HingeAddUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        ArrayList<InternalHingeElement> hinges = AppHelper.getSettings().getHinges();
        Iterator<InternalHingeElement> iterator = AppHelper.getSettings().getHinges().iterator();

        InternalHingeElement element;
        // The first hinge with a matching element id wins. An empty list or no match throws
        // NoSuchElementException, and then nothing is removed or saved.
        while(true) {
            if (iterator.hasNext()) {
                element = iterator.next();
                if (element.getElementId() != this.hingeId) {
                    continue;
                }
                break;
            }

            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }

        hinges.remove(element);
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.internal_hinge_added)) == null) {
                message = "";
            }
            HingeRemoveUndoListener listener = new HingeRemoveUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        // Arguments are element id, member id, distance. Because this is a new object, the next
        // perform finds it by id, not by reference.
        InternalHingeElement hinge = new InternalHingeElement(this.hingeId, this.hingeType, this.hingeAngle);
        AppHelper.getSettings().getHinges().add(hinge);
        ProjectStorage.INSTANCE.saveProject();
    }
}
