package np.com.avinab.fea.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.beam.load.NodeView
import app.beam.load.RollerSupport
import app.colors.AppHelper
import app.colors.IdRes
import app.colors.Layouts
import app.undo.NodeUpdateAction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import np.com.avinab.fea.ui.widgets.DecimalRangeFilter

/**
 * Asks for the angle of a roller support and puts the roller on the node through
 * NodeUpdateAction. It starts from the node's roller angle, or 90 on a node without a roller.
 */
class AngleDialog : DialogFragment() {
    private var nodeId: Int = -1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        val vi = activity!!.layoutInflater.inflate(Layouts.inputDialog, null, false)
        val input = vi.findViewById<TextInputEditText>(IdRes.inputText)
        vi.findViewById<TextView>(IdRes.inputLabel).text = "Roller support at node $nodeId"
        vi.findViewById<TextInputLayout>(IdRes.inputLayout).hint = "Angle (°)"

        val support = AppHelper.settings.findSupport(nodeId)
        input.setText((if (support is RollerSupport) support.position else 90.0).toString())
        input.filters = arrayOf<InputFilter>(DecimalRangeFilter("0", "360"))

        builder.setTitle("Roller Support")
        builder.setView(vi)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.setNegativeButton(android.R.string.cancel, null)
        val dialog = builder.create()

        // Wired after show, so that text that is no number keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { dialog.dismiss() }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                try {
                    val angle = AppHelper.parseLocalDouble(input.text.toString())
                    AppHelper.settings.drawablesList.push(NodeUpdateAction(AppHelper.settings.findNode(nodeId)!!, angle))
                    dialog.dismiss()
                } catch (e: NumberFormatException) {
                    input.error = "Enter a number"
                }
            }
        }
        return dialog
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
