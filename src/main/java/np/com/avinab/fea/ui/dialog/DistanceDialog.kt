package np.com.avinab.fea.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.beam.load.InternalHingeElement
import app.colors.AppHelper
import app.colors.IdRes
import app.colors.Layouts
import app.undo.HingeMoveEdit
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import np.com.avinab.fea.ui.UnitSettings.INSTANCE as UnitSettings
import np.com.avinab.fea.ui.widgets.DecimalRangeFilter

/**
 * Moves an internal hinge along its member through HingeMoveEdit. The field holds the distance
 * from the member's start in display units; the hinge keeps it as a fraction of the length.
 */
class DistanceDialog : DialogFragment() {
    lateinit var hinge: InternalHingeElement

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        val vi = activity!!.layoutInflater.inflate(Layouts.inputDialog, null, false)
        val input = vi.findViewById<TextInputEditText>(IdRes.inputText)
        val length = hinge.findMember().length
        vi.findViewById<TextView>(IdRes.inputLabel).text = "Distance of the hinge from the start of the member"
        vi.findViewById<TextInputLayout>(IdRes.inputLayout).hint = "Distance (${UnitSettings.lengthUnit})"

        input.setText(UnitSettings.lengthScale(hinge.distance * length).toString())
        input.filters = arrayOf<InputFilter>(DecimalRangeFilter("0", UnitSettings.lengthScale(length).toString()))

        builder.setTitle("Internal Hinge")
        builder.setView(vi)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.setNegativeButton(android.R.string.cancel, null)
        val dialog = builder.create()

        // Wired after show, so that text that is no number keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { dialog.dismiss() }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                try {
                    val distance = UnitSettings.lengthFromBase(AppHelper.parseLocalDouble(input.text.toString()))
                    AppHelper.settings.drawablesList.push(HingeMoveEdit(hinge, distance / length))
                    dialog.dismiss()
                } catch (e: NumberFormatException) {
                    input.error = "Enter a number"
                }
            }
        }
        return dialog
    }

    companion object {
        fun newInstance(hinge: InternalHingeElement): DistanceDialog {
            val dialog = DistanceDialog()
            dialog.hinge = hinge
            return dialog
        }
    }
}
