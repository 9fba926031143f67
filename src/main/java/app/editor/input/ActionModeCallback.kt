/*
 * Runs the contextual bar for a selected member, with its menu inflated from item_context. Delete
 * calls updateSelectionDrawable on the model and closes the bar. Edit offers the section names and
 * records the picked section through a SectionMoveAction. However the bar ends, its destroy step
 * calls clearSolved, empties the info box and redraws.
 */
package app.editor.input

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import np.com.softwel.swtruss2d.R
import app.beam.load.SectionElement
import app.colors.AppHelper.settings
import app.undo.SectionMoveAction
import np.com.avinab.fea.ui.ViewControl

/**
 * Contextual bar for a selected truss or frame member: delete, or edit to pick the member's section.
 */
class ActionModeCallback(private val viewControl: ViewControl) : ActionMode.Callback {
    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        actionMode.menuInflater.inflate(R.menu.item_context, menu)
        return true
    }

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_delete -> {
                settings.updateSelectionDrawable()
                actionMode.finish()
            }
            R.id.action_edit -> {
                // With no SectionElement selected the item is reported unhandled and the bar stays
                // open.
                val member = settings.findSelected() as? SectionElement ?: return false
                // Kept as a list so that the index picked in the dialog names the same section
                // whose name was shown.
                val sections = settings.annotations.toList()
                AlertDialog.Builder(viewControl.context)
                    .setItems(sections.map { it.name }.toTypedArray()) { _, which ->
                        settings.drawablesList.push(SectionMoveAction(member, sections[which].uuid))
                        viewControl.invalidate()
                    }
                    .show()
                // The bar closes as soon as the dialog shows, and a later pick still uses the
                // member and sections captured above.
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
        // The menu is never changed after creation, so false reports nothing updated.
        return false
    }
}
