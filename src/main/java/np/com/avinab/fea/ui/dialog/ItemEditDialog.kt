/*
 * A dialog for editing a support's prescribed X and Y displacement and rotation. onCreateDialog
 * looks up the support by index and fills three fields, showing displacements in the user's unit
 * and rotation as stored. It then enables only the fields that suit the support type. When OK is
 * pressed, the values are converted back to base units, wrapped in a PlacementAction and pushed
 * onto the shared settings' drawablesList. The index must be set through newInstance or setIndex
 * before showing, and onSaveInstanceState keeps it across recreation.
 */
package np.com.avinab.fea.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.colors.AppHelper
import np.com.softwel.swtruss2d.R
import app.beam.load.FixedSupport
import app.beam.load.NodeView
import app.beam.load.RollerSupport
import app.beam.load.SupportHingeElement
import app.undo.PlacementAction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import np.com.avinab.fea.ui.UnitSettings.INSTANCE as UnitSettings

//This is the dialog that appears for editing a support's displacement and rotation
class ItemEditDialog:DialogFragment() {
    /**
     * Kept in the saved state, so a dialog recreated by the system edits the same support.
     */
    private var index:Int=0
    /**
     * Set in onCreateDialog and read later by the OK listener, so it must not be touched before
     * the dialog is created.
     */
    lateinit var vi: View

    fun setIndex(newIndex:Int){
        index=newIndex
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Restores the index before the lookup below, otherwise a recreated fragment would fall
        // back to index 0.
        if (savedInstanceState != null) index = savedInstanceState.getInt("index")
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(R.string.support_displacement_title)
        //layoutInflater will load GUI from XML
        val inflater = activity!!.layoutInflater
        // The parent is null because setView supplies the container.
        vi = inflater.inflate(R.layout.dialog_displacement, null, false)

        AppHelper.bindValueButton(activity as AppCompatActivity,vi.findViewById<ImageButton>(R.id.btnCalcDispX),vi.findViewById(
            R.id.txtDispX))
        AppHelper.bindValueButton(activity as AppCompatActivity,vi.findViewById<ImageButton>(R.id.btnCalcDispY),vi.findViewById(
            R.id.txtDispY))
        AppHelper.bindValueButton(activity as AppCompatActivity,vi.findViewById<ImageButton>(R.id.btnCalcRot),vi.findViewById(
            R.id.txtRot))

        // The lookup result is nullable, and the double-bang throws if no support matches index.
        val support=AppHelper.settings.findSupport(index)!!

        // displacementScale converts for display and the OK handler applies displacementFromBase
        // to convert back, so the two calls must stay paired.
        vi.findViewById<TextInputEditText>(R.id.txtDispX).setText(UnitSettings.displacementScale(support.dx).toString())
        vi.findViewById<TextInputEditText>(R.id.txtDispY).setText(UnitSettings.displacementScale(support.dy).toString())
        vi.findViewById<TextInputEditText>(R.id.txtRot).setText(support.rotation.toString())


        vi.findViewById<TextInputLayout>(R.id.txtDispXLayout).hint = getString(R.string.hint_displacement_x,UnitSettings.displacementUnit)
        vi.findViewById<TextInputLayout>(R.id.txtDispYLayout).hint=getString(R.string.hint_displacement_y,UnitSettings.displacementUnit)

        // Fixed supports enable all three fields and hinges lock rotation. Other support types
        // keep the layout's default enabled state.
        if(support is FixedSupport) {
            vi.findViewById<TextInputEditText>(R.id.txtDispX).isEnabled = true
            vi.findViewById<TextInputEditText>(R.id.txtDispY).isEnabled = true
            vi.findViewById<TextInputEditText>(R.id.txtRot).isEnabled = true
        }else if(support is SupportHingeElement){
            vi.findViewById<TextInputEditText>(R.id.txtDispX).isEnabled = true
            vi.findViewById<TextInputEditText>(R.id.txtDispY).isEnabled = true
            vi.findViewById<TextInputEditText>(R.id.txtRot).isEnabled = false
        }
        else if(support is RollerSupport){
            //x is editable at 0/180 degrees, y at 90/270 degrees
            vi.findViewById<TextInputEditText>(R.id.txtDispX).isEnabled = support.position==0.0||support.position==180.0
            // Uses exact equality, so a roller at 90.0 enables Y only, while one at 45.0 leaves
            // both X and Y disabled.
            vi.findViewById<TextInputEditText>(R.id.txtDispY).isEnabled = support.position==90.0||support.position==270.0
            vi.findViewById<TextInputEditText>(R.id.txtRot).isEnabled = false
        }

        //use the inflated layout as the dialog's content
        builder.setView(vi)

        //create the buttons
        builder.setPositiveButton(R.string.ok, null)
        // Listeners are attached after show instead, because the buttons exist only once the
        // dialog is shown.
        builder.setNegativeButton(R.string.cancel, null)


        val dialog = builder.create()
        //set the button listeners once the dialog is shown
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val button1 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

            button.setOnClickListener {
                // Disabled fields are still read, so their prefilled values are submitted
                // unchanged.
                val nu= PlacementAction(support.joint,
                    UnitSettings.displacementFromBase(AppHelper.parseLocalDouble(vi.findViewById<TextInputEditText>(R.id.txtDispX).text.toString())),
                    UnitSettings.displacementFromBase(AppHelper.parseLocalDouble(vi.findViewById<TextInputEditText>(R.id.txtDispY).text.toString())),
                    AppHelper.parseLocalDouble(vi.findViewById<TextInputEditText>(R.id.txtRot).text.toString()))

                AppHelper.settings.drawablesList.push(nu)


                // Dismissal is explicit because a custom button listener replaces AlertDialog's
                // automatic dismiss.
                dialog.dismiss()
            }
            button1.setOnClickListener {

                dialog.dismiss()
            }
        }

        return dialog
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read when the dialog is recreated.
        outState.putInt("index", index)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        fun newInstance(pl:NodeView): ItemEditDialog {
            val k1 = ItemEditDialog()
            // The node's nodeId becomes the index later passed to findSupport.
            k1.setIndex(pl.nodeId)
            return k1
        }
    }
}
