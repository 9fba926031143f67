package np.com.avinab.fea.ui;

import app.undo.UndoableAction;

import org.jetbrains.annotations.NotNull;

/**
 * A History implementation for storing Undoable Actions.
 *
 * This class stores and executes undoable actions that are
 * pushed onto to it. The undoable actions are removed from
 * the undo stack and pushed onto the redo stack after undo().
 *
 */
public final class CommandHistory {

    // The stack that stores all undoable actions
    @NotNull private final BoundedStack<UndoableAction> undoStack;

    // The stack that stores all redoable actions
    @NotNull private final BoundedStack<UndoableAction> redoStack;

    /**
     * Undoes the last command.
     */
    public final void undo() {
        UndoableAction action = undoStack.pop();
        if (action == null) {
            return;
        }
        action.revert(true);
        redoStack.push(action);
    }

    /**
     * Undoes the given command from its snackbar: it leaves the undo stack, so a later undo() does
     * not revert it twice. Nothing happens once the command is no longer on the undo stack.
     */
    public final void undo(@NotNull UndoableAction cmd) {
        if (undoStack.remove(cmd)) {
            cmd.revert(false);
            redoStack.push(cmd);
        }
    }

    /**
     * Performs an undone command again from its snackbar and puts it back on the undo stack.
     */
    public final void redo(@NotNull UndoableAction cmd) {
        if (redoStack.remove(cmd)) {
            cmd.perform(false);
            undoStack.push(cmd);
        }
    }

    /**
     * Performs the specified command, pushes it onto the undo stack and clears the redo stack.
     */
    public final void push(@NotNull UndoableAction cmd) {
        cmd.perform(true);
        undoStack.push(cmd);
        redoStack.clear();
    }

    /**
     * Clears the undo stack and the redo stack.
     */
    public final void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    public CommandHistory() {
        // Each stack is bounded at 25 entries.
        undoStack = new BoundedStack<>(25);
        redoStack = new BoundedStack<>(25);
    }
}
