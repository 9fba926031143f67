package app.undo;

/**
 * An edit that can be applied and taken back; when showUndo is set, a snackbar
 * offering to reverse the step is shown.
 */
public abstract class UndoableAction {

    /**
     * Applies the edit; the snackbar's undo button calls revert(false) through the model's
     * CommandHistory, so undoing never stacks a second snackbar nor leaves the step to undo twice.
     */
    public abstract void perform(boolean showUndo);
    /**
     * Takes the edit back; its snackbar's undo calls perform(false) through the history too, so
     * the two steps can alternate indefinitely.
     */
    public abstract void revert(boolean showUndo);

}
