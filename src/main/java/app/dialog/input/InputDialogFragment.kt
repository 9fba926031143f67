/*
 * Builds a modal text-input dialog. The Factory stores its title, message, hint, button labels,
 * cancel flags and starting text in the fragment's arguments Bundle, and onCreateDialog reads them
 * back. onCreateDialog inflates the layout and adds the buttons with null listeners. onStart then
 * swaps in click handlers, so a button click dismisses the dialog only when the matching validator
 * returns true for the current text. dismissAction runs on every dismissal, before the superclass
 * handling.
 */
package app.dialog.input

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import np.com.softwel.swtruss2d.R
import com.google.android.material.textfield.TextInputLayout

class InputDialogFragment : DialogFragment() {
    /**
     * Assigned in onCreateDialog, so it stays null until the dialog has been created.
     */
    var inputField: EditText? = null
        private set
    /**
     * Receives the current text on a positive click; returning false keeps the dialog open, so
     * invalid input can be rejected in place.
     */
    private var positiveValidator: (String) -> Boolean = AcceptAnyValidator
    private var negativeValidator: (String) -> Boolean = AcceptAllValidator
    /**
     * Invoked from onDismiss, so it runs whichever way the dialog closes.
     */
    var dismissAction: () -> Unit = EmptyAction

    companion object Factory {
        fun create(
            title: String,
            message: String,
            hint: String,
            posButton: String,
            negButton: String?,
            cancelable: Boolean,
            cancelOnTouch: Boolean,
            text: String
        ): InputDialogFragment {
            val fragment = InputDialogFragment()
            fragment.putArguments(
                title,
                message,
                hint,
                posButton,
                negButton,
                cancelable,
                cancelOnTouch,
                text
            )
            // Set on the fragment as well as stored, because DialogFragment acts on its own
            // cancelable property, not on the Bundle.
            fragment.isCancelable = cancelable
            return fragment
        }
    }

    private fun putArguments(
        title: String,
        message: String,
        hint: String,
        posButton: String,
        neg_button: String?,
        cancelable: Boolean,
        cancelOnTouch: Boolean,
        text: String
    ) {
        arguments = Bundle().apply {
            putString("title", title)
            putString("message", message)
            putString("hint", hint)
            putString("positive_button", posButton)
            // A null label is stored as null, and onCreateDialog then leaves out the negative
            // button.
            putString("negative_button", neg_button)
            putBoolean("cancelable", cancelable)
            putBoolean("cancel_on_touch", cancelOnTouch)
            putString("text", text)
        }
    }

    /**
     * Throws NullPointerException when the fragment was built without create, because arguments is
     * then null.
     */
    fun requireArgs(): Bundle = arguments!!

    fun setPositiveAction(action: (String) -> Boolean) {
        positiveValidator = action
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        val args = requireArgs()

        builder.setTitle(args.getString("title"))
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.dialog_input, null, false)
        inputField = view.findViewById(R.id.inputText)

        // With an empty message, the label keeps the text from the layout.
        if (requireArgs().getString("message") != "") {
            view.findViewById<TextView>(R.id.inputLabel).text = requireArgs().getString("message")
        }
        view.findViewById<TextInputLayout>(R.id.inputLayout).hint = requireArgs().getString("hint")
        inputField?.setText(requireArgs().getString("text"))
        builder.setView(view)
        // The real click handling is attached in onStart, once the button views exist.
        builder.setPositiveButton(requireArgs().getString("positive_button"), null)

        if (requireArgs().getString("negative_button") != null) {
            builder.setNegativeButton(requireArgs().getString("negative_button"), null)
        }

        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissAction()
        super.onDismiss(dialog)
    }

    /**
     * This method is called when the Fragment becomes visible
     * to the user.
     */
    override fun onStart() {
        super.onStart()
        // getButton returns the button views only after the dialog is shown, which is why this
        // runs after super.onStart; it returns early when there is no dialog.
        val d: AlertDialog = dialog as AlertDialog? ?: return
        d.setCanceledOnTouchOutside(requireArgs().getBoolean("cancel_on_touch"))
        val positiveButton = d.getButton(Dialog.BUTTON_POSITIVE)
        val negativeButton = d.getButton(Dialog.BUTTON_NEGATIVE)
        // Replacing the button's own click listener skips AlertDialog's automatic dismiss, so the
        // validator alone decides whether the dialog closes.
        positiveButton.setOnClickListener {
            if (positiveValidator(inputField?.text.toString())) {
                d.dismiss()
            }
        }
        negativeButton.setOnClickListener {
            if (negativeValidator(inputField?.text.toString())) {
                d.dismiss()
            }
        }
    }

    /**
     * Default dismissAction, which does nothing.
     */
    private object EmptyAction : () -> Unit {
        override operator fun invoke() {}
    }
    private object AcceptAnyValidator : (String) -> Boolean {
        override operator fun invoke(s: String): Boolean = true
    }
    /**
     * Accepts every string, so by default the negative button always dismisses.
     */
    private object AcceptAllValidator : (String) -> Boolean {
        override operator fun invoke(s: String): Boolean = true
    }

}
