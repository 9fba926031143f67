/*
 * Removes a truss member by element id and can add it again. The constructor finds the member in
 * the shared truss-element list and records its start and end node ids and section id, so building
 * the action for an unknown id throws NoSuchElementException. perform removes the first member
 * with that id. revert constructs a new member from the recorded element id, node ids and section
 * id and appends it. Both can show a message with an undo or redo action on the drawables list,
 * and both save the project.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.ProjectStorage;
import app.beam.load.TrussMember;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Removes or re-adds a truss member; the message offers the opposite step as undo. */
public final class TrussMemberRemoveAction extends UndoableAction {
    private final int elementId;
    @NotNull
    private final TrussMember element;
    private final int firstNodeId;
    private final int secondNodeId;
    @NotNull
    private final String text;

    /**
     * The search stops at the first member with this id. The node ids and section id are read here
     * once, so changes made to that member before removal are not captured.
     */
    public TrussMemberRemoveAction(int elementId) {
        this.elementId = elementId;
        TrussMember found = null;
        for (TrussMember member : AppHelper.getSettings().getTrussElements()) {
            if (member.getElementId() == this.elementId) {
                found = member;
                break;
            }
        }
        if (found == null) {
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }
        element = found;
        firstNodeId = this.element.getStartNode().getNodeId();
        secondNodeId = this.element.getEndNode().getNodeId();
        text = this.element.getSectionId();
    }

    @Override
    public void perform(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.element_removed, elementId)) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().undo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        ArrayList<TrussMember> list = AppHelper.getSettings().getTrussElements();
        // Only the first match is removed, and the method returns at once. If the member is
        // already gone, NoSuchElementException is thrown.
        for (TrussMember member : AppHelper.getSettings().getTrussElements()) {
            if (member.getElementId() == elementId) {
                list.remove(member);
                ProjectStorage.INSTANCE.saveProject();
                return;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.element_added, elementId)) == null) {
                message = "";
            }
            Function1<View, Unit> undo = it -> {
                AppHelper.getSettings().getDrawablesList().redo(this);
                return Unit.INSTANCE;
            };
            AppConfig.showMessage(message, "Undo", undo);
        }
        // The re-added member is a new object built from the stored ids and section id, not the
        // stored element, and it goes at the end of the list.
        AppHelper.getSettings().getTrussElements().add(new TrussMember(elementId, firstNodeId, secondNodeId, text));
        ProjectStorage.INSTANCE.saveProject();
    }
}
