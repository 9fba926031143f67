/*
 * Builds a dialog with X and Y fields for a point, prefilled from the node at position when
 * editing. Display values are read with lengthScale, and entered text is turned back through
 * lengthFromBase. On save it pushes either a NodeMoveAction for an existing node or a NodeAdd for
 * a new one onto settings.drawablesList. The calculator buttons are bound to their fields while
 * the dialog is being created.
 */
package np.com.avinab.fea.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import np.com.softwel.swtruss2d.R
import app.colors.AppHelper.bindValueButton
import app.geometry.Vector2
import app.colors.AppHelper.parseLocalDouble
import app.colors.AppHelper.settings
import app.undo.NodeAdd
import app.undo.NodeMoveAction
import com.google.android.material.textfield.TextInputEditText
import np.com.avinab.fea.ui.UnitSettings.INSTANCE as UnitSettings

/**
 * Dialog to add or edit a point
 */
class PointDialog : DialogFragment() {
    // View fields
    lateinit var txtX: TextInputEditText
    lateinit var txtY: TextInputEditText
    lateinit var btnCalcX: ImageButton
    lateinit var btnCalcY: ImageButton

    /**
     * Node id passed to settings.findNode; the default of -1 selects add mode for the title,
     * button label and prefill.
     */
    var position = -1

    // Create a dialog for the node at the given position (-1 adds a new node)
    companion object {
        fun create(position: Int): PointDialog {
            val dialog = PointDialog()
            dialog.position = position
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        val vi = activity!!.layoutInflater.inflate(R.layout.dialog_point, null)
        txtX = vi.findViewById(R.id.txtX)
        txtY = vi.findViewById(R.id.txtY)
        btnCalcX = vi.findViewById(R.id.btnCalcX)
        btnCalcY = vi.findViewById(R.id.btnCalcY)

        // attache the calculator helper to buttons
        bindValueButton((activity as AppCompatActivity), btnCalcX, txtX)
        bindValueButton((activity as AppCompatActivity), btnCalcY, txtY)

        // Set default value for editing
        if (position != -1) {
            // Shows the stored coordinate through lengthScale; the save handler reads it back
            // through lengthFromBase.
            txtX.setText(UnitSettings.lengthScale(settings.findNode(position)!!.position.x).toString())
            txtY.setText(UnitSettings.lengthScale(settings.findNode(position)!!.position.y).toString())
        }

        // Setup dialog
        builder.setView(vi)
        // Title and positive label both follow the same add-or-edit choice made from position.
        builder.setTitle(if (position == -1) R.string.title_add_point else R.string.title_edit_point)
        builder.setPositiveButton(if (position == -1) R.string.button_add else R.string.button_save, null)
        builder.setNegativeButton(R.string.button_cancel, null)

        // Create
        val dialog = builder.create()

        // Listeners are attached once the dialog is shown, because its buttons exist only then;
        // with null builder listeners, the dialog closes only through the explicit dismiss calls
        // below.
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            negativeButton.setOnClickListener {
                dialog.dismiss()
            }
            positiveButton.setOnClickListener {
                // Get new position and update
                val newX = UnitSettings.lengthFromBase(parseLocalDouble(txtX.text.toString()))
                val newY = UnitSettings.lengthFromBase(parseLocalDouble(txtY.text.toString()))

                // Get node to move
                val node = settings.findNode(position)
                if (node != null) {
                    // Exist; push NodeMoveAction
                    settings.drawablesList.push(NodeMoveAction(node, newX, newY))
                } else {
                    // Doesn't exist; create new node
                    settings.drawablesList.push(NodeAdd(Vector2(newX, newY)))
                }

                // Close after we are finished
                dialog.dismiss()
            }
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
