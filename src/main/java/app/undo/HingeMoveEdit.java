/*
 * Undoable move of an internal hinge along its element. The old distance is read from the hinge in
 * the constructor, so the object must be built before the move is applied. perform and revert look
 * the hinge up by element id in the settings' hinge list, set the new or the old distance, then
 * save the project.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.InternalHingeElement;
import app.beam.load.ProjectStorage;

import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class HingeMoveEdit extends UndoableAction {

	public HingeMoveEdit(@NotNull final InternalHingeElement hinge, final double newPosition) {
		super();
		this.newPosition = newPosition;
		oldPosition = hinge.getDistance();
		// The hinge is found again by this id on each call rather than kept by reference.
		hingeId = hinge.getElementId();
	}

	private final double newPosition;

	private final double oldPosition;

	private int hingeId;

	@Override
	public void perform(final boolean showDialog) {

		if (showDialog) {
			Context context = AppHelper.getAppContext();
			String message = context != null ? context.getString(R.string.internal_hinge_moved) : null;
			if (message == null) {
				message = "";
			}
			AppConfig.showMessage(message, "Undo", new Function1<View, Unit>() {
				@Override
				public Unit invoke(final View view) {
					AppHelper.getSettings().getDrawablesList().undo(HingeMoveEdit.this);
					return Unit.INSTANCE;
				}
			});
		}

		// Only the first hinge with a matching id is changed; if none matches, the exception is
		// thrown and nothing is saved.
		for (InternalHingeElement theMovedHinge : AppHelper.getSettings().getHinges()) {
			if (theMovedHinge.getElementId() == hingeId) {
				theMovedHinge.setDistance(newPosition);
				ProjectStorage.INSTANCE.saveProject();
				return;
			}
		}
		throw new NoSuchElementException("Collection contains no element matching the predicate.");
	}

	@Override
	public void revert(final boolean showDialog) {

		if (showDialog) {
			Context context = AppHelper.getAppContext();
			// The same message text is used as for the move itself; its action re-applies the move
			// through redo.
			String message = context != null ? context.getString(R.string.internal_hinge_moved) : null;
			if (message == null) {
				message = "";
			}
			AppConfig.showMessage(message, "Undo", new Function1<View, Unit>() {
				@Override
				public Unit invoke(final View view) {
					AppHelper.getSettings().getDrawablesList().redo(HingeMoveEdit.this);
					return Unit.INSTANCE;
				}
			});
		}

		for (InternalHingeElement theMovedHinge : AppHelper.getSettings().getHinges()) {
			if (theMovedHinge.getElementId() == hingeId) {
				theMovedHinge.setDistance(oldPosition);
				ProjectStorage.INSTANCE.saveProject();
				return;
			}
		}
		throw new NoSuchElementException("Collection contains no element matching the predicate.");
	}
}
