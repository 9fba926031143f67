package np.com.avinab.fea.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.beam.load.NodeView
import app.beam.load.RollerSupport
import app.colors.AppHelper
import app.undo.RollerSupportAddAction
import np.com.avinab.fea.ui.widgets.DecimalRangeFilter

/**
 * Asks for the angle of a roller support and puts the roller on the node through
 * RollerSupportAddAction. It starts from the node's roller angle, or 90 on a node without a roller.
 */
class AngleDialog : DialogFragment() {
    /**
     * -1 until newInstance sets it.
     */
    private var nodeId: Int = -1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A dialog recreated by the system (rotation) gets its node id back from the saved state.
        if (savedInstanceState != null) nodeId = savedInstanceState.getInt("nodeId")
        val support = AppHelper.settings.findSupport(nodeId)
        return numberDialog(
            "Roller Support", "Roller support at node $nodeId", "Angle (°)",
            (if (support is RollerSupport) support.position else 90.0).toString(), DecimalRangeFilter("0", "360")
        ) {
            // !! throws NullPointerException if findNode finds no node with this id when OK is
            // pressed.
            AppHelper.settings.drawablesList.push(RollerSupportAddAction(AppHelper.settings.findNode(nodeId)!!, it))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The field itself is lost when the system recreates the fragment, so it travels in the
        // bundle.
        outState.putInt("nodeId", nodeId)
    }

    companion object {
        /**
         * Only the node id is kept; the node is looked up again when OK is pressed.
         */
        fun newInstance(node: NodeView): AngleDialog {
            val dialog = AngleDialog()
            dialog.nodeId = node.nodeId
            return dialog
        }
    }
}
