package np.com.avinab.fea.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.colors.AppHelper.parseLocalDouble
import np.com.softwel.swtruss2d.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Asks for an angle in degrees, any value; the listener gets it as typed, and the callers wrap it
 * into 0..360.
 */
class AngleInputDialog : DialogFragment() {

    /**
     * Not kept in saved state: after the system recreates the dialog it is null and OK only
     * closes.
     */
    var angleSelectedListener: AngleSelectedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        numberDialog("Angle", "Enter the angle", "Angle (°)", null, null) {
            angleSelectedListener?.onAngleSelected(it)
        }

    interface AngleSelectedListener {
        fun onAngleSelected(angle: Double)
    }
}

/**
 * The input dialog layout as an OK / Cancel dialog for one number, starting from text. OK hands
 * the typed value to onValue and closes; text that is no number keeps the dialog open.
 */
internal fun DialogFragment.numberDialog(
    title: String, label: String, hint: String, text: String?, filter: InputFilter?, onValue: (Double) -> Unit
): Dialog {
    val vi = requireActivity().layoutInflater.inflate(R.layout.dialog_input, null, false)
    val input = vi.findViewById<TextInputEditText>(R.id.inputText)
    vi.findViewById<TextView>(R.id.inputLabel).text = label
    vi.findViewById<TextInputLayout>(R.id.inputLayout).hint = hint
    if (text != null) input.setText(text)
    // Set after setText, so the start text is not run through the filter; only later edits are.
    if (filter != null) input.filters = arrayOf(filter)
    val dialog = AlertDialog.Builder(requireContext()).setTitle(title).setView(vi)
        .setPositiveButton(android.R.string.ok, null)
        .setNegativeButton(android.R.string.cancel, null)
        .create()
    // Wired after show, so that text that is no number keeps the dialog open.
    dialog.setOnShowListener {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { dialog.dismiss() }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            try {
                // onValue runs before dismiss: a NumberFormatException thrown inside it also keeps
                // the dialog open with the error.
                onValue(parseLocalDouble(input.text.toString()))
                dialog.dismiss()
            } catch (e: NumberFormatException) {
                input.error = "Enter a number"
            }
        }
    }
    return dialog
}
