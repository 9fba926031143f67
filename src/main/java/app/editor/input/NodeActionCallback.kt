/*
 * Drives the contextual action bar shown while a node is selected. Each click re-reads the
 * selection from the shared settings and acts only on a NodeView. Support changes are pushed as
 * action objects onto settings.drawablesList, while edit and angle open dialogs for the node. Each
 * handled item finishes the mode, and its destroy hook clears solved results, blanks the info box
 * and redraws.
 */
package app.editor.input

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import app.colors.AppConfig
import np.com.softwel.swtruss2d.R
import app.beam.load.NodeView
import app.colors.AppHelper.settings
import app.undo.FixedSupportAddAction
import app.undo.PinSupportAddAction
import app.undo.SupportRemoveAction
import np.com.avinab.fea.ui.ViewControl
import np.com.avinab.fea.ui.dialog.AngleDialog
import np.com.avinab.fea.ui.dialog.PointDialog

class NodeActionCallback(private val viewControl: ViewControl) : ActionMode.Callback {
    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        actionMode.menuInflater.inflate(R.menu.node_context, menu)
        // The fixed option is not offered for truss structures.
        val fixedItem: MenuItem = menu.findItem(R.id.action_node_context_fixed)
        // Compares against the literal returned by AppConfig.structureType(); any other value
        // leaves the fixed item visible.
        fixedItem.setVisible(AppConfig.structureType() != "TRUSS")
        return true
    }

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        // With no selection the click is not handled and the mode stays open.
        val it = settings.findSelected() ?: return false
        // A selection that is not a NodeView also falls through to return false.
        if (it is NodeView) {
            when (menuItem.itemId) {
                R.id.action_delete -> {
                    // This branch only refreshes the selection drawable before closing the bar.
                    settings.updateSelectionDrawable()
                    actionMode.finish()
                }
                R.id.action_edit -> {
                    // The point dialog receives the node id, while the angle dialog below receives
                    // the node itself.
                    PointDialog.create(it.nodeId).show((viewControl.context as AppCompatActivity).supportFragmentManager, "")
                    actionMode.finish()
                }
                R.id.action_node_context_way -> {
                    // These node changes go through the undo manager, so each one can be undone;
                    // delete and the two dialogs push undoable actions too.
                    settings.drawablesList.push(SupportRemoveAction(it))
                    actionMode.finish()
                }
                R.id.action_node_context_fixed -> {
                    // Fixed and pin supports each use their own add action, which is handed to
                    // settings.drawablesList through push.
                    settings.drawablesList.push(FixedSupportAddAction(it))
                    actionMode.finish()
                }
                R.id.action_node_context_node -> {
                    settings.drawablesList.push(PinSupportAddAction(it))
                    actionMode.finish()
                }
                R.id.action_node_context_angle -> {
                    AngleDialog.newInstance(it).show((viewControl.context as AppCompatActivity).supportFragmentManager, "")
                    actionMode.finish()
                }
                else -> return false
            }
            return true
        }
        return false
    }

    override fun onDestroyActionMode(actionMode: ActionMode) {
        // Also runs when the user closes the bar without choosing an item.
        settings.clearSolved()
        viewControl.infoBox.text = ""
        viewControl.invalidate()
    }

    override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        // Menu visibility is settled in onCreateActionMode, so nothing is updated here.
        return false
    }
}
