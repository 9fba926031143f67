/*
 * Adds a truss member with a given order, level and section id, and removes it again on revert.
 * The element id is drawn once from the settings when the action is created, and every perform and
 * revert reuses it, so a redo adds a member with the same id that undo removed. perform appends a
 * new member each time, and revert removes the first member with that id. Both steps save the
 * project and can show a message carrying the id.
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
import app.beam.load.ProjectStorage;
import app.beam.load.TrussMember;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TrussMemberAddAction extends UndoableAction {

    /**
     * This initializer runs during construction, after super() and before the constructor body, so
     * the id is fixed before perform is ever called.
     */
    private final int elementId = AppHelper.getSettings().getNextTrussElementId();
    private final int order;
    private final int level;
    @NotNull
    private final String sectionId;

    public TrussMemberAddAction(int order, int level, @NotNull String sectionId) {
        super();
        this.order = order;
        this.level = level;
        this.sectionId = sectionId;
    }

    /**
     * Shown after perform; its button undoes this action. super(1) sets the lambda's arity to one.
     */
    final class ElementAddUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().undo(TrussMemberAddAction.this);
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
            AppHelper.getSettings().getDrawablesList().redo(TrussMemberAddAction.this);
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
            if (context == null || (message = context.getString(R.string.element_added, Integer.valueOf(this.elementId))) == null) {
                message = "";
            }
            ElementAddUndoListener listener = new ElementAddUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        // A fresh TrussMember is built on each perform, so revert finds it by id rather than
        // keeping a reference.
        AppHelper.getSettings().getTrussElements().add(new TrussMember(this.elementId, this.order, this.level, this.sectionId));
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            if (context == null || (message = context.getString(R.string.element_removed, Integer.valueOf(this.elementId))) == null) {
                message = "";
            }
            ElementRemoveUndoListener listener = new ElementRemoveUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        ArrayList<TrussMember> members = AppHelper.getSettings().getTrussElements();
        Iterator<TrussMember> iterator = AppHelper.getSettings().getTrussElements().iterator();

        TrussMember element;
        // If no member has the id, NoSuchElementException is thrown and the list and saved project
        // stay untouched. With duplicate ids, the first in list order is removed.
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
}
