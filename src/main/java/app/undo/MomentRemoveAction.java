/*
 * Removes a moment and can re-add it, keyed on the moment's owner id rather than its element id.
 * The constructor copies owner id, load, position and element id. perform deletes the first moment
 * with that owner id, and revert appends a new moment built from the copies. Each step saves the
 * project and can show a message whose button calls the drawables list's undo or redo.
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
import app.beam.load.MomentElement;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MomentRemoveAction extends UndoableAction {

    /**
     * Holds getOwnerId. If several moments share an owner, perform removes whichever comes first
     * in the list.
     */
    private final int momentId;
    private final double momentX;
    private final double momentY;
    private final int momentKind;

    /**
     * momentX takes the load, momentY the position and momentKind the element id.
     */
    public MomentRemoveAction(@NotNull MomentElement m) {
        super();
        momentId = m.getOwnerId();
        momentX = m.getLoad();
        momentY = m.getPosition();
        momentKind = m.getElementId();
    }

    /**
     * Shown after perform; its button undoes this action. super(1) sets the lambda's arity to one.
     */
    final class MomentAddUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().undo(MomentRemoveAction.this);
        }

        @Override
        public Unit invoke(View it) {
            this.onUndoClick(it);
            return Unit.INSTANCE;
        }

        MomentAddUndoListener() {
            super(1);
        }
    }

    /**
     * Shown after revert; its button redoes this action.
     */
    final class MomentRemoveUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().redo(MomentRemoveAction.this);
        }

        MomentRemoveUndoListener() {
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
            if (context == null || (message = context.getString(R.string.moment_removed)) == null) {
                message = "";
            }
            MomentAddUndoListener listener = new MomentAddUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        ArrayList<MomentElement> moments = AppHelper.getSettings().getMoments();
        Iterator<MomentElement> iterator = AppHelper.getSettings().getMoments().iterator();

        MomentElement element;
        while(true) {
            if (iterator.hasNext()) {
                element = iterator.next();
                // Matches on owner id; with no match, NoSuchElementException is thrown before the
                // remove and the save.
                if (element.getOwnerId() != this.momentId) {
                    continue;
                }
                break;
            }

            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }

        moments.remove(element);
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.moment_added)) == null) {
                message = "";
            }
            MomentRemoveUndoListener listener = new MomentRemoveUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        // Argument order is owner id, element id, position, load. For example, a moment with load
        // 10.0 at position 2.5 is rebuilt as MomentElement(momentId, momentKind, 2.5, 10.0).
        MomentElement moment = new MomentElement(this.momentId, this.momentKind, this.momentY, this.momentX);
        AppHelper.getSettings().getMoments().add(moment);
        ProjectStorage.INSTANCE.saveProject();
    }
}
