/*
 * Undoable change of a point load's magnitude, position and angle. The constructor captures the
 * load's current distance, load and angle as old values. Both perform and revert find the load by
 * its member id in the settings' point-load list, write one set of three values and save the
 * project.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.PointLoad;
import app.beam.load.ProjectStorage;

import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class PointLoadEdit extends UndoableAction {

	/**
	 * newT is the distance, newU the load value and newS the angle, matching the getters read into
	 * oldT, oldU and oldS.
	 */
	public PointLoadEdit(@NotNull final PointLoad pl,
		final double newT,
		final double newU,
		final double newS) {

		super();

		this.newU = newU;
		this.newS = newS;
		this.newT = newT;

		oldT = pl.getDistance();
		oldU = pl.getLoad();
		oldS = pl.getAngle();

		// The lookup id is whatever getMemberId returns; if several point loads share it, only the
		// first in list order is edited.
		pointLoadId = pl.getMemberId();
	}

	private final double oldU;

	private final double newU;

	private final double newS;

	private final double oldS;

	private final double newT;

	private final double oldT;

	private int pointLoadId;

	@Override
	public void perform(final boolean showDialog) {

		if (showDialog) {
			Context context = AppHelper.getAppContext();
			String message = context != null ? context.getString(R.string.point_load_updated) : null;
			if (message == null) {
				message = "";
			}
			AppConfig.showMessage(message, "Undo", new Function1<View, Unit>() {
				@Override
				public Unit invoke(final View view) {
					AppHelper.getSettings().getDrawablesList().undo(PointLoadEdit.this);
					return Unit.INSTANCE;
				}
			});
		}

		// All three setters run before the save; if no load matches, the exception leaves the
		// model unchanged.
		for (PointLoad changeableLoad : AppHelper.getSettings().getPointLoads()) {
			if (changeableLoad.getMemberId() == pointLoadId) {
				changeableLoad.setLoad(newU);
				changeableLoad.setDistance(newT);
				changeableLoad.setAngle(newS);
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
			String message = context != null ? context.getString(R.string.point_load_updated) : null;
			if (message == null) {
				message = "";
			}
			// Shown after the revert, this action re-applies the new values through redo.
			AppConfig.showMessage(message, "Undo", new Function1<View, Unit>() {
				@Override
				public Unit invoke(final View view) {
					AppHelper.getSettings().getDrawablesList().redo(PointLoadEdit.this);
					return Unit.INSTANCE;
				}
			});
		}

		for (PointLoad changeableLoad : AppHelper.getSettings().getPointLoads()) {
			if (changeableLoad.getMemberId() == pointLoadId) {
				changeableLoad.setLoad(oldU);
				changeableLoad.setDistance(oldT);
				changeableLoad.setAngle(oldS);
				ProjectStorage.INSTANCE.saveProject();
				return;
			}
		}
		throw new NoSuchElementException("Collection contains no element matching the predicate.");
	}
}
