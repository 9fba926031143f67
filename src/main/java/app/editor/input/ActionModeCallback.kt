package app.editor.input

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import np.com.softwel.swtruss2d.R
import app.colors.AppHelper.settings
import np.com.avinab.fea.ui.ViewControl

/**
 * Contextual bar for a selected truss or frame member. Members have no edit dialog, so only delete
 * is offered.
 */
class ActionModeCallback(private val viewControl: ViewControl) : ActionMode.Callback {
    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        actionMode.menuInflater.inflate(R.menu.item_context, menu)
        menu.findItem(R.id.action_edit).setVisible(false)
        return true
    }

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_delete -> {
                settings.updateSelectionDrawable()
                actionMode.finish()
            }
            else -> return false
        }
        return true
    }

    override fun onDestroyActionMode(actionMode: ActionMode) {
        settings.clearSolved()
        viewControl.infoBox.text = ""
        viewControl.invalidate()
    }

    override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        return false
    }
}
