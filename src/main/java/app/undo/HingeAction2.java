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
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * Removes an internal hinge on perform and re-creates it from stored id, type and angle on revert.
 */
public final class HingeAction2 extends UndoableAction {

    private final int hingeId;
    private final double hingeAngle;
    private final int hingeType;

    public HingeAction2(@NotNull InternalHingeElement h) {
        super();
        hingeId = h.getId();
        hingeAngle = h.getAngle();
        hingeType = h.getType();
    }

    final class HingeAddUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            HingeAction2.this.revert(false);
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

    final class HingeRemoveUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            HingeAction2.this.perform(false);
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
            Function3 undoSnackbar = AppConfig.INSTANCE.getAccessor();
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.internal_hinge_removed)) == null) {
                message = "";
            }
            HingeAddUndoListener listener = new HingeAddUndoListener();
            undoSnackbar.invoke(message, "Undo", listener);
        }

        ArrayList<InternalHingeElement> hinges = AppHelper.getSettings().getInternalHinges();
        // Needs a hinge with hingeId to be present; otherwise perform throws
        // NoSuchElementException before saving.
        Iterator<InternalHingeElement> iterator = AppHelper.getSettings().getInternalHinges().iterator();

        InternalHingeElement element;
        while(true) {
            if (iterator.hasNext()) {
                element = iterator.next();
                if (element.getId() != this.hingeId) {
                    continue;
                }
                break;
            }

            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }

        // Removes only the first hinge with this id.
        hinges.remove(element);
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Function3 undoSnackbar = AppConfig.INSTANCE.getAccessor();
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.internal_hinge_added)) == null) {
                message = "";
            }
            HingeRemoveUndoListener listener = new HingeRemoveUndoListener();
            undoSnackbar.invoke(message, "Undo", listener);
        }

        // Argument order is id, type, angle; this is not the order the fields are declared in.
        InternalHingeElement hinge = new InternalHingeElement(this.hingeId, this.hingeType, this.hingeAngle);
        // Appended at the end; the hinge's former position in the list is not kept.
        AppHelper.getSettings().getInternalHinges().add(hinge);
        ProjectStorage.INSTANCE.saveProject();
    }
}
