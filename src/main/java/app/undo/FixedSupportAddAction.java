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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Undoable addition of a fixed support. Any support already on that node id is replaced and kept
 * so that revert can put it back.
 */
public final class FixedSupportAddAction extends UndoableAction {

	/**
	 * The node is held by reference, and its id is read anew at each perform and revert.
	 */
	public FixedSupportAddAction(@NotNull final NodeView n) {
		super();
		node = n;
	}

	@NotNull
	private final NodeView node;

	@Nullable
	private Support support;

	@Override
	public void perform(final boolean showDialog) {

		if (showDialog) {
			Context context = AppHelper.getAppContext();
			// The node id fills the message's format argument.
			String message = context != null ? context.getString(R.string.support_added, node.getNodeId()) : null;
			if (message == null) {
				message = "";
			}
			AppConfig.showMessage(message, "Undo", new Function1<View, Unit>() {
				@Override
				public Unit invoke(final View view) {
					AppHelper.getSettings().getDrawablesList().undo(FixedSupportAddAction.this);
					return Unit.INSTANCE;
				}
			});
		}

		// The support is kept before the fixed support replaces it. A null result means there was
		// nothing to restore.
		support = AppHelper.getSettings().findSupport(node.getNodeId());
		// Looked up on every perform, so a redo keeps whatever support was on the node at that
		// moment.
		AppHelper.getSettings().addFixedSupport(node.getNodeId());
		ProjectStorage.INSTANCE.saveProject();
	}

	@Override
	public void revert(final boolean showDialog) {

		// The fixed support is removed before the kept support is re-added, and unlike the other
		// edits the message is shown only after the model changes.
		AppHelper.getSettings().removeSupport(node.getNodeId());

		if (support != null) {
			// Added back at the end of the supports list.
			AppHelper.getSettings().getSupports().add(support);
		}

		if (showDialog) {
			Context context = AppHelper.getAppContext();
			String message = context != null ? context.getString(R.string.support_removed, node.getNodeId()) : null;
			if (message == null) {
				message = "";
			}
			AppConfig.showMessage(message, "Undo", new Function1<View, Unit>() {
				@Override
				public Unit invoke(final View view) {
					// This Undo redoes the action, putting the fixed support back.
					AppHelper.getSettings().getDrawablesList().redo(FixedSupportAddAction.this);
					return Unit.INSTANCE;
				}
			});
		}

		// Saved last, so both the removal and the restored support are persisted together.
		ProjectStorage.INSTANCE.saveProject();
	}
}
