package np.com.avinab.fea.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.colors.AppHelper.parseLocalDouble
import app.colors.IdRes
import app.colors.Layouts
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Asks for an angle in degrees, any value; the listener gets it as typed, and the callers wrap it
 * into 0..360.
 */
class AngleInputDialog : DialogFragment() {

    var angleSelectedListener: AngleSelectedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        val vi = activity!!.layoutInflater.inflate(Layouts.inputDialog, null, false)
        val input = vi.findViewById<TextInputEditText>(IdRes.inputText)
        vi.findViewById<TextView>(IdRes.inputLabel).text = "Enter the angle"
        vi.findViewById<TextInputLayout>(IdRes.inputLayout).hint = "Angle (°)"

        builder.setTitle("Angle")
        builder.setView(vi)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.setNegativeButton(android.R.string.cancel, null)
        val dialog = builder.create()

        // Wired after show, so that text that is no number keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { dialog.dismiss() }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                try {
                    angleSelectedListener?.onAngleSelected(parseLocalDouble(input.text.toString()))
                    dialog.dismiss()
                } catch (e: NumberFormatException) {
                    input.error = "Enter a number"
                }
            }
        }
        return dialog
    }

    interface AngleSelectedListener {
        fun onAngleSelected(angle: Double)
    }
}
