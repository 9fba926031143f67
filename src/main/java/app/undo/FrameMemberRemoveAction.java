/*
 * Removes a frame member by id and can put it back. The constructor looks the member up in the
 * settings' frame elements and keeps its id, its start and end node ids and its section id.
 * perform searches the list again by id and removes the match, while revert appends a new member
 * built from the kept values. Both steps save the project and can show a message naming the id,
 * whose button leads to the drawables list's undo or redo.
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
import app.beam.load.FrameMember;
import app.beam.load.ProjectStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FrameMemberRemoveAction extends UndoableAction {

    private final int elementId;
    @NotNull
    private final FrameMember element;
    /**
     * xPos holds the start node's id, yPos the end node's id and label the section id.
     */
    private final int xPos;
    private final int yPos;
    @NotNull
    private final String label;

    /**
     * Must run while the member is still in the list; if no frame element has this id,
     * construction throws NoSuchElementException.
     */
    public FrameMemberRemoveAction(int id) {
        elementId = id;
        Iterator<FrameMember> iterator = AppHelper.getSettings().getFrameElements().iterator();

        FrameMember found;
        while(true) {
            if (iterator.hasNext()) {
                found = iterator.next();
                if (found.getElementId() != this.elementId) {
                    continue;
                }
                break;
            }

            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }

        element = found;
        xPos = this.element.getStartNode().getNodeId();
        yPos = this.element.getEndNode().getNodeId();
        label = this.element.getSectionId();
    }

    /**
     * Shown after perform; its button undoes this action. super(1) sets the lambda's arity to one.
     */
    final class ElementAddUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().undo(FrameMemberRemoveAction.this);
        }

        ElementAddUndoListener() {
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
    final class ElementRemoveUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().redo(FrameMemberRemoveAction.this);
        }

        ElementRemoveUndoListener() {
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
            // The element id fills the message's format argument.
            if (context == null || (message = context.getString(R.string.element_removed, Integer.valueOf(this.elementId))) == null) {
                message = "";
            }
            ElementAddUndoListener listener = new ElementAddUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        ArrayList<FrameMember> members = AppHelper.getSettings().getFrameElements();
        Iterator<FrameMember> iterator = AppHelper.getSettings().getFrameElements().iterator();

        // Searches again instead of reusing the stored element, because after a revert the list
        // holds the newly built member, not the original object. No match throws
        // NoSuchElementException before the remove and the save.
        FrameMember element;
        while(true) {
            if (iterator.hasNext()) {
                element = iterator.next();
                if (element.getElementId() != this.elementId) {
                    continue;
                }
                break;
            }

            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }

        members.remove(element);
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.element_added, Integer.valueOf(this.elementId))) == null) {
                message = "";
            }
            ElementRemoveUndoListener listener = new ElementRemoveUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        // Only the id, the two node ids and the section id carry over to the rebuilt member, which
        // goes at the end of the list.
        AppHelper.getSettings().getFrameElements().add(new FrameMember(this.elementId, this.xPos, this.yPos, this.label));
        ProjectStorage.INSTANCE.saveProject();
    }
}
