/*
 * Copies a distributed load's values when constructed, then deletes the matching load from the
 * settings' distributed load list in perform and appends a rebuilt load in revert. Both steps save
 * the project afterwards. When asked, each step shows a message whose button goes back through the
 * drawables list: undo after perform, redo after revert.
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
import app.beam.load.DistributedLoad;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Removes a distributed load on perform and rebuilds it from the stored values on revert, so the
 * snackbar reports the removal first and the re-adding on undo.
 */
public final class DistributedLoadRemoveAction extends UndoableAction {

    /**
     * Loads are matched on getModelId; if several share it, perform removes the first in list
     * order.
     */
    private final int linkId;
    private final double startX;
    private final double startY;
    private final double endX;
    private final double endY;
    private final double scale;
    private final int linkType;

    /**
     * startX and endX take the load values, startY and endY the distances, scale the angle and
     * linkType the element number. The action keeps no reference to the load object itself.
     */
    public DistributedLoadRemoveAction(@NotNull DistributedLoad load) {
        super();
        linkId = load.getModelId();
        startX = load.getStartLoad();
        startY = load.getStartDistance();
        endX = load.getEndLoad();
        endY = load.getEndDistance();
        scale = load.getAngle();
        linkType = load.getElementNumber();
    }

    /**
     * Button handler for perform's message, which undoes this action through the drawables list.
     * super(1) gives the Kotlin lambda an arity of one, matching its single View argument.
     */
    final class LinkAddUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().undo(DistributedLoadRemoveAction.this);
        }

        LinkAddUndoListener() {
            super(1);
        }

        @Override
        public Unit invoke(View it) {
            this.onUndoClick(it);
            return Unit.INSTANCE;
        }
    }

    /**
     * Button handler for revert's message, which redoes this action through the drawables list.
     */
    final class LinkRemoveUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().redo(DistributedLoadRemoveAction.this);
        }

        LinkRemoveUndoListener() {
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
            // Without an application context the message becomes an empty string, so showMessage
            // is never handed null.
            if (context == null || (message = context.getString(R.string.distributed_load_removed)) == null) {
                message = "";
            }
            LinkAddUndoListener listener = new LinkAddUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        ArrayList<DistributedLoad> loads = AppHelper.getSettings().getDistributedLoadList();
        // Linear search; running off the end of the list throws NoSuchElementException before
        // anything is removed or saved.
        Iterator<DistributedLoad> iterator = AppHelper.getSettings().getDistributedLoadList().iterator();

        DistributedLoad element;
        while(true) {
            if (iterator.hasNext()) {
                element = iterator.next();
                if (element.getModelId() != this.linkId) {
                    continue;
                }
                break;
            }

            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }

        loads.remove(element);
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.distributed_load_added)) == null) {
                message = "";
            }
            LinkRemoveUndoListener listener = new LinkRemoveUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        // Arguments go in the order model id, element number, start distance, end distance, start
        // load, end load, angle. A new object is appended, so the next perform has to find it by
        // id rather than by reference.
        DistributedLoad load = new DistributedLoad(this.linkId, this.linkType, this.startY, this.endY, this.startX, this.endX, this.scale);
        AppHelper.getSettings().getDistributedLoadList().add(load);
        ProjectStorage.INSTANCE.saveProject();
    }
}
