/*
 * Sets one section id on every frame member and truss member that shares a group id. The
 * constructor records the target section id plus the given element's current section and group
 * ids. perform writes the target id to all matching members, and revert writes the recorded old id
 * back. Matching uses Kotlin's null-safe equality, so a null group id matches members whose group
 * id is also null. Both steps save the project and can show the same message, with a button
 * routing to undo or redo.
 */
package app.undo;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.FrameMember;
import app.beam.load.ProjectStorage;
import app.beam.load.SectionElement;
import app.beam.load.TrussMember;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SectionMoveAction extends UndoableAction {

    @NotNull
    private final String newSectionId;
    @NotNull
    private final String oldSectionId;
    @NotNull
    private final String groupId;

    /**
     * oldSectionId comes from this one element, and revert writes it to the whole group. The
     * earlier state returns exactly only if every group member had this section id before perform.
     */
    public SectionMoveAction(@NotNull SectionElement elem, @NotNull String sectionId) {
        super();
        newSectionId = sectionId;
        oldSectionId = elem.getSectionId();
        groupId = elem.getGroupId();
    }

    /**
     * Shown after perform; its button undoes this action. super(1) sets the lambda's arity to one.
     */
    final class SectionMoveUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().undo(SectionMoveAction.this);
        }

        SectionMoveUndoListener() {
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
    final class SectionRevertUndoListener extends Lambda<Unit> implements Function1<View, Unit> {

        public final void onUndoClick(@NotNull View it) {
            AppHelper.getSettings().getDrawablesList().redo(SectionMoveAction.this);
        }

        SectionRevertUndoListener() {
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
            if (context == null || (message = context.getString(R.string.section_changed)) == null) {
                message = "";
            }
            SectionMoveUndoListener listener = new SectionMoveUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        // Matches are collected first and then updated. For example, if group G1 has frame members
        // 3 and 4 and truss member 7, perform sets all three to newSectionId and revert sets all
        // three to oldSectionId.
        List<FrameMember> frameMatches = new ArrayList<>();
        for (FrameMember member : AppHelper.getSettings().getFrameElements()) {
            if (Intrinsics.areEqual(member.getGroupId(), this.groupId)) {
                frameMatches.add(member);
            }
        }

        Iterator<FrameMember> frameIterator = frameMatches.iterator();

        while(frameIterator.hasNext()) {
            frameIterator.next().setSectionId(this.newSectionId);
        }

        // Truss members get the same treatment, because a group can span both lists.
        List<TrussMember> trussMatches = new ArrayList<>();
        for (TrussMember member : AppHelper.getSettings().getTrussElements()) {
            if (Intrinsics.areEqual(member.getGroupId(), this.groupId)) {
                trussMatches.add(member);
            }
        }

        Iterator<TrussMember> trussIterator = trussMatches.iterator();

        while(trussIterator.hasNext()) {
            trussIterator.next().setSectionId(this.newSectionId);
        }

        // The project is saved even when no member matched and nothing changed.
        ProjectStorage.INSTANCE.saveProject();
    }

    @Override
    public void revert(boolean showUndo) {
        if (showUndo) {
            Context context = AppHelper.getAppContext();
            String message;
            // Same text as perform's message, so the user sees no difference between the two
            // directions.
            if (context == null || (message = context.getString(R.string.section_changed)) == null) {
                message = "";
            }
            SectionRevertUndoListener listener = new SectionRevertUndoListener();
            AppConfig.showMessage(message, "Undo", listener);
        }

        List<FrameMember> frameMatches = new ArrayList<>();
        for (FrameMember member : AppHelper.getSettings().getFrameElements()) {
            if (Intrinsics.areEqual(member.getGroupId(), this.groupId)) {
                frameMatches.add(member);
            }
        }

        Iterator<FrameMember> frameIterator = frameMatches.iterator();

        while(frameIterator.hasNext()) {
            frameIterator.next().setSectionId(this.oldSectionId);
        }

        List<TrussMember> trussMatches = new ArrayList<>();
        for (TrussMember member : AppHelper.getSettings().getTrussElements()) {
            if (Intrinsics.areEqual(member.getGroupId(), this.groupId)) {
                trussMatches.add(member);
            }
        }

        Iterator<TrussMember> trussIterator = trussMatches.iterator();

        while(trussIterator.hasNext()) {
            trussIterator.next().setSectionId(this.oldSectionId);
        }

        ProjectStorage.INSTANCE.saveProject();
    }
}
