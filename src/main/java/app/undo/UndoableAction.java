package app.undo;

/**
 * An edit that can be applied and taken back; when showUndo is set, a snackbar
 * offering to reverse the step is shown.
 */
public abstract class UndoableAction {

    /**
     * Applies the edit; the snackbar's undo button calls revert(false), so undoing never stacks a
     * second snackbar.
     */
    public abstract void perform(boolean showUndo);
    /**
     * Takes the edit back; its snackbar's undo calls perform(false), so the two steps can
     * alternate indefinitely.
     */
    public abstract void revert(boolean showUndo);

}
