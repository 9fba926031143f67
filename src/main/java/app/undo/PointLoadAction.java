/*
 * Adds a point load with x and y components at a position on the member with a given element id,
 * then saves. Revert removes a point load by the member id recorded in perform. Perform throws if
 * no member has the id, so the member must still exist. When the flag is set, each direction first
 * shows a message whose callback gives this action to the drawables list's undo or redo.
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
import app.beam.load.PointLoad;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Undoable action for pacing a point load in a canvas.
 */
public final class PointLoadAction extends UndoableAction {
    private final int elementId;
    private final double position;
    private final double loadX;
    private final double loadY;
    /**
     * Holds -1 until perform. After that it holds the member id read back from the new load, which
     * revert uses as its match key.
     */
    private int loadId;

    /**
     * Undoable action for pacing a point load in a canvas.
     *
     * @param elementId     element where applied
     * @param loadX         the X component of the load
     * @param loadY         the Y component of the load
     * @param position      position of placement
     */
    public PointLoadAction(int elementId, double position, double loadX, double loadY) {
        // Position is the second constructor argument, before loadX and loadY.
        this.loadX = loadX;
        this.loadY = loadY;
        this.elementId = elementId;
        this.position = position;
        loadId = -1;
    }

    @Override
    public void perform(boolean addToUndoStack) {
        // A false flag skips the message; the add and save still run.
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.point_load_added
                );
            } else msg = "";
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().undo(PointLoadAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the addition of the point load
        for (FrameMember elem : AppHelper.getSettings().getFrameElements()) {
            // Only the first member with the id gets the load, because the method returns right
            // after adding it.
            if (elem.getElementId() == elementId) {
                PointLoad load = new PointLoad(elem, position, loadX, loadY);
                // The key is the member id the load reports, not an id of the load itself. Revert
                // therefore removes the first point load in the list that reports this member id.
                loadId = load.getMemberId();
                AppHelper.getSettings().getPointLoads().add(load);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public void revert(boolean addToUndoStack) {
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.point_load_removed
                );
            } else msg = "";
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().redo(PointLoadAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the removal of the point load
        final ArrayList<PointLoad> list = AppHelper.getSettings().getPointLoads();
        final Iterator<PointLoad> iterator = AppHelper.getSettings().getPointLoads().iterator();

        while (iterator.hasNext()) {
            PointLoad load = iterator.next();
            // Returning right after the removal keeps the iterator from being advanced over the
            // changed list.
            if (load.getMemberId() == loadId) {
                list.remove(load);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        // Thrown when no point load reports the recorded member id; nothing is removed or saved.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
