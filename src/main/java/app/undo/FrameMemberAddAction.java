/*
 * Adds a frame member with a fixed element id to the shared settings list and saves the project,
 * and on revert removes the member with that id. The id is drawn once, when the action is built.
 * Because of that, each perform after a revert re-adds a member under the same id, and revert then
 * searches for that id. When the flag is set, both directions first show a message whose callback
 * hands this same action to the drawables list's undo or redo, so one object moves back and forth.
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
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Undoable action for adding a new element in the canvas.
 */
public final class FrameMemberAddAction extends UndoableAction {

    /**
     * Taken from the settings when the object is built, before the constructor body runs, and
     * never changed. Every perform creates the member under this id, and revert looks for it.
     */
    private final int elementId = AppHelper.getSettings().getNextFrameElementId();
    private final int index;
    private final int position;
    @NotNull
    private final String sectionId;

    /**
     * Undoable action for adding a new element in the canvas.
     */
    public FrameMemberAddAction(int index, int position, @NotNull String sectionId) {
        super();
        Intrinsics.checkNotNullParameter(sectionId, "sectionId");
        this.index = index;
        this.position = position;
        this.sectionId = sectionId;
    }

    /**
     * When the flag is false, no message is shown; only the add and the save run.
     */
    @Override
    public void perform(boolean addToUndoStack) {
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            // Without an app context the message is the empty string, but the callback is still
            // shown.
            if (context != null) {
                msg = context.getString(
                        R.string.element_added, elementId
                );
            } else msg = "";
            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().undo(FrameMemberAddAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the addition of the element
        AppHelper.getSettings().getFrameElements().add(new FrameMember(elementId, index, position, sectionId));
        // Saved after each change, so the stored project follows the list.
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean addToUndoStack) {
        if (addToUndoStack) {
            Context context = AppHelper.getAppContext();
            final String msg;
            if (context != null) {
                msg = context.getString(
                        R.string.element_removed, elementId
                );
            } else msg = "";

            AppConfig.showMessage(msg, "Undo", new Function1<View, Unit>() {
                @Override
                public Unit invoke(@NotNull View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AppHelper.getSettings().getDrawablesList().redo(FrameMemberAddAction.this);
                    return Unit.INSTANCE;
                }
            });
        }

        // Perform the removal of the element
        final ArrayList<FrameMember> list = AppHelper.getSettings().getFrameElements();
        final Iterator<FrameMember> iterator = AppHelper.getSettings().getFrameElements().iterator();

        while (iterator.hasNext()) {
            FrameMember member = iterator.next();
            if (member.getElementId() == elementId) {
                // The loop returns right after this removal, so the iterator is never advanced
                // over the changed list. Only the first member with the id is removed.
                list.remove(member);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        // Reached when no member in the list has the id; nothing is removed or saved.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
