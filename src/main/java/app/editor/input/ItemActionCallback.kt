/*
 * Drives the contextual action bar for a selected item on the editor view. The bar's menu is
 * inflated once. Each click looks up the current selection in the shared settings, then either
 * refreshes the selection drawable or opens an edit dialog that matches the item's type. Every
 * handled path finishes the mode except an edit on an unmatched selection, and finishing clears
 * solved results, empties the info box and redraws the view.
 */
package app.editor.input

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import np.com.softwel.swtruss2d.R
import app.beam.load.DistributedLoad
import app.beam.load.InternalHingeElement
import app.beam.load.LoadArrow
import app.beam.load.MomentElement
import app.beam.load.PointLoad
import app.colors.AppHelper.settings
import np.com.avinab.fea.ui.ViewControl
import np.com.avinab.fea.ui.dialog.DistanceDialog
import np.com.avinab.fea.ui.dialog.ElementInputDialog
import np.com.avinab.fea.ui.dialog.LoadAngleDialog
import np.com.avinab.fea.ui.dialog.MemberDialog
import np.com.avinab.fea.ui.dialog.PointLoadDialog

class ItemActionCallback(private val viewControl: ViewControl) : ActionMode.Callback {
    /**
     * Computed on each access; the view's context must be an AppCompatActivity or the cast throws.
     */
    val activity: AppCompatActivity
        get() = viewControl.context as AppCompatActivity

    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        actionMode.menuInflater.inflate(R.menu.item_context, menu)
        return true
    }

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        // May be null; only the edit branch uses it, and a null item matches none of its types.
        val item = settings.findSelected()
        when (menuItem.itemId) {
            R.id.action_delete -> {
                settings.updateSelectionDrawable()
                actionMode.finish()
            }
            // Kotlin's when takes the first matching type, so an item that fits more than one
            // branch gets the earlier dialog; an unmatched or null item opens nothing, leaves the
            // mode open and is still reported as handled.
            R.id.action_edit -> when (item) {
                is InternalHingeElement -> showHingeDialog(actionMode, item)
                is LoadArrow -> showNodalLoadDialog(actionMode, item)
                is PointLoad -> showPointLoadDialog(actionMode, item)
                is MomentElement -> showMomentDialog(actionMode, item)
                is DistributedLoad -> showDistributedLoadDialog(actionMode, item)
            }
            else -> return false
        }
        return true
    }

    /**
     * Runs after each finish() in this class and also when the user dismisses the bar, so every
     * exit resets solved state and the info text.
     */
    override fun onDestroyActionMode(actionMode: ActionMode) {
        settings.clearSolved()
        viewControl.infoBox.text = ""
        viewControl.invalidate()
    }

    override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        // The menu does not change after creation, so false tells the framework nothing needs
        // updating.
        return false
    }

    fun showHingeDialog(actionMode: ActionMode, h: InternalHingeElement) {
        // The dialog fragment is added with an empty tag before the mode is finished, and
        // finishing then triggers onDestroyActionMode.
        DistanceDialog.newInstance(h).show(activity.supportFragmentManager, "")
        actionMode.finish()
    }

    fun showMomentDialog(actionMode: ActionMode, m: MomentElement) {
        MemberDialog.createFromMarker(m).show(activity.supportFragmentManager, "")
        actionMode.finish()
    }

    fun showNodalLoadDialog(actionMode: ActionMode, nl: LoadArrow) {
        LoadAngleDialog.fromLoad(nl).show(activity.supportFragmentManager, "")
        actionMode.finish()
    }

    fun showPointLoadDialog(actionMode: ActionMode, pl: PointLoad) {
        PointLoadDialog.fromLoad(pl).show(activity.supportFragmentManager, "")
        actionMode.finish()
    }

    fun showDistributedLoadDialog(actionMode: ActionMode, dl: DistributedLoad) {
        ElementInputDialog.forLoad(dl).show(activity.supportFragmentManager, "")
        actionMode.finish()
    }
}
