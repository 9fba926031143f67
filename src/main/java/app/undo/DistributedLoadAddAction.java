/*
 * Undoable addition of a distributed load to the frame member whose element id was given. perform
 * builds a new load on that member, records the load's model id and saves the project; revert uses
 * that id to remove the same load and saves again. Each can first show a message whose action
 * calls the drawables list's undo or redo with this action.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.DistributedLoad;
import app.beam.load.FrameMember;
import app.beam.load.ProjectStorage;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DistributedLoadAddAction extends UndoableAction {

	/**
	 * The four positions are passed to the load in the order pa, pc, pb, pd (startA, endA, startB,
	 * endB), not in parameter order.
	 */
	public DistributedLoadAddAction(final int parent,
		final double pa,
		final double pb,
		final double pc,
		final double pd,
		final double pMagnitude) {
		super();

		magnitude = pMagnitude;
		memberId = parent;
		startA = pa;
		startB = pb;
		endA = pc;
		endB = pd;
		// -1 marks that no load has been created yet.
		addedLoadId = -1;
	}

	private final double magnitude;

	private final int memberId;

	private final double startA;

	private final double endA;

	private final double startB;

	private final double endB;

	private int addedLoadId;

	@Override
	public void perform(final boolean showDialog) {

		if (showDialog) {
			Context context = AppHelper.getAppContext();
			String message = context != null ? context.getString(R.string.distributed_load_added) : null;
			if (message == null) {
				message = "";
			}
			AppConfig.showMessage(message, "Undo", new Function1<View, Unit>() {
				@Override
				public Unit invoke(final View view) {
					AppHelper.getSettings().getDrawablesList().undo(DistributedLoadAddAction.this);
					return Unit.INSTANCE;
				}
			});
		}

		// Only the first perform asks the settings for the next id; the value is then replaced by
		// the created load's own model id, which revert relies on to find it.
		if (addedLoadId == -1) {
			addedLoadId = AppHelper.getSettings().getNextDistributedLoadId();
		}

		for (FrameMember parent : AppHelper.getSettings().getFrameElements()) {
			if (parent.getElementId() == memberId) {
				DistributedLoad dl = new DistributedLoad(parent, startA, endA, startB, endB, magnitude);
				addedLoadId = dl.getModelId(); //Hier wird die endgültige Id vergeben

				AppHelper.getSettings().getDistributedLoadList().add(dl);
				ProjectStorage.INSTANCE.saveProject();
				return;
			}
		}
		// Reached when no frame member has memberId; in that case nothing is added or saved.
		throw new NoSuchElementException("Collection contains no element matching the predicate.");
	}

	@Override
	public void revert(final boolean showDialog) {

		if (showDialog) {
			Context context = AppHelper.getAppContext();
			String message = context != null ? context.getString(R.string.distributed_load_removed) : null;
			if (message == null) {
				message = "";
			}
			AppConfig.showMessage(message, "Undo", new Function1<View, Unit>() {
				@Override
				public Unit invoke(final View view) {
					AppHelper.getSettings().getDrawablesList().redo(DistributedLoadAddAction.this);
					return Unit.INSTANCE;
				}
			});
		}

		ArrayList<DistributedLoad> distributedLoads = AppHelper.getSettings().getDistributedLoadList();
		for (DistributedLoad d : AppHelper.getSettings().getDistributedLoadList()) {
			if (d.getModelId() == addedLoadId) {
				// Removing from the list being iterated does not disturb the loop, because the
				// method returns before the iterator advances.
				distributedLoads.remove(d);
				ProjectStorage.INSTANCE.saveProject();
				return;
			}
		}
		throw new NoSuchElementException("Collection contains no element matching the predicate.");
	}
}
