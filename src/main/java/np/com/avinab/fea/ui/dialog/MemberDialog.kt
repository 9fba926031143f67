package np.com.avinab.fea.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import np.com.softwel.swtruss2d.R
import app.beam.load.FrameMember
import app.beam.load.MomentElement
import app.colors.AppHelper.bindSwitchSlider
import app.colors.AppHelper.bindValueButton
import app.colors.AppHelper.parseLocalDouble
import app.colors.AppHelper.settings
import app.undo.MomentAction
import app.undo.MomentEditAction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import np.com.avinab.fea.ui.UnitSettings.INSTANCE as UnitSettings
import np.com.avinab.fea.ui.widgets.DecimalRangeFilter
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Dialog to add or edit a moment load on a member
 */
class MemberDialog : DialogFragment() {
    // Public properties
    lateinit var member: FrameMember // to operate on

    /**
     * Fraction of member length, so 0.5 is the midpoint; the seek bar shows it as 0 to 100.
     */
    var distance: Double = 0.0  // position as a fraction of the member length
    /**
     * Magnitude kept without sign; the sign is held separately in direction.
     */
    var load = 10000.0         // load magnitude
    var direction = true        // true when the load is positive
    var elementId = -1          // id of the edited load; -1 when adding

    // Create a dialog for a new load or for an existing one
    companion object {
        fun create(elem: FrameMember, d: Double): MemberDialog {
            val dialog = MemberDialog()
            dialog.member = elem
            dialog.distance = d
            return dialog
        }

        fun createFromMarker(marker: MomentElement): MemberDialog {
            val dialog = MemberDialog()
            dialog.elementId = marker.ownerId
            dialog.member = marker.findElement()
            dialog.distance = marker.position
            dialog.load = abs(marker.load)
            // A zero load counts as negative, so the switch starts unchecked.
            dialog.direction = marker.load > 0
            return dialog
        }
    }


    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A dialog recreated by the system (rotation) finds its member and load id again from the
        // saved state; the fields come back with the dialog's views.
        if (savedInstanceState != null) {
            member = settings.frameElements.first { it.elementId == savedInstanceState.getInt("memberId") }
            elementId = savedInstanceState.getInt("elementId")
        }
        val builder = AlertDialog.Builder(context!!)

        // Create custom layout
        val vi = activity!!.layoutInflater.inflate(R.layout.dialog_member, null, false)

        // Title of dialog depend on if we are adding or editing
        if (elementId == -1) {
            builder.setTitle(getString(R.string.title_add_member))
        } else {
            builder.setTitle(getString(R.string.title_edit_member))
        }

        // Set default load value
        if (elementId == -1) { // Default value when adding a load
            // A new load starts at 10 in the display unit; load holds it converted to base units,
            // matching the text set below.
            load = 10.0 * UnitSettings.momentFromBase(1.0)
            vi.findViewById<TextInputEditText>(R.id.txtLoad).setText(10.toString())
        } else {
            vi.findViewById<TextInputEditText>(R.id.txtLoad).setText(UnitSettings.momentScale(load).toString())
        }
        //add the element label
        vi.findViewById<TextView>(R.id.lblElement).text = getString(R.string.element_label, member.typeName)

        //set the hints
        vi.findViewById<TextInputLayout>(R.id.txtLoadLayout).hint = getString(R.string.load_hint, UnitSettings.momentUnit)

        // Set default direction
        vi.findViewById<Switch>(R.id.switchDirection).isChecked = direction


        // attache the calculator helper to buttons
        bindValueButton((activity as AppCompatActivity), vi.findViewById(R.id.btnCalcLoad), vi.findViewById(R.id.txtLoad))

        // Distance input box setup
        // populate fields based on base units
        vi.findViewById<TextInputEditText>(R.id.txtDist).setText(
            UnitSettings.fourDecimalFormat.format(
                UnitSettings.lengthScale(member.getLength() * distance)
            )
        )
        //set the hints
        vi.findViewById<TextInputLayout>(R.id.txtDistLayout).hint = getString(R.string.distance_hint, UnitSettings.lengthUnit)
        // The seek bar works in percent, e.g. distance 0.25 gives progress 25.
        vi.findViewById<SeekBar>(R.id.seekDist).progress = (distance * 100.0).roundToInt()
        // The switch starts off, so the text box starts in absolute length units rather than a
        // fraction.
        vi.findViewById<Switch>(R.id.switchDist).isChecked = false
        // Input is limited from 0 up to the member length in display units.
        vi.findViewById<TextInputEditText>(R.id.txtDist).filters = arrayOf(
            DecimalRangeFilter(
                "0",
                (UnitSettings.lengthScale(member.getLength())).toString()
            )
        )

        // Attach updating seekbar to control input box
        bindSwitchSlider(
            activity!! as AppCompatActivity,
            member.getLength(),
            vi.findViewById(R.id.switchDist),
            vi.findViewById(R.id.seekDist),
            vi.findViewById(R.id.txtDist),
            vi.findViewById(R.id.txtDistLayout),
            vi.findViewById(R.id.btnCalcDist),
            getString(R.string.distance_label, "(${UnitSettings.lengthUnit})"),
            getString(R.string.distance_label, "")
        )

        // Setup dialog'
        builder.setView(vi)
        // Null listeners keep the default auto-dismiss; handlers are attached in the show
        // listener.
        builder.setPositiveButton(R.string.button_save, null)
        builder.setNegativeButton(R.string.button_cancel, null)

        // Create
        val dialog = builder.create()

        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            negativeButton.setOnClickListener {
                dialog.dismiss()
            }
            positiveButton.setOnClickListener {
                // Get load value in base units
                val isNew = elementId == -1
                // The switch decides the sign: checked multiplies by 1, unchecked by -1.
                val magnitude = UnitSettings.momentFromBase(
                    parseLocalDouble(
                        vi.findViewById<TextInputEditText>(R.id.txtLoad).text.toString()
                    )
                ) * if (vi.findViewById<Switch>(R.id.switchDirection).isChecked) 1.0 else -1.0

                // Get distance value from load and length
                val location =
                    if (vi.findViewById<Switch>(R.id.switchDist).isChecked) parseLocalDouble(
                        vi.findViewById<TextInputEditText>(R.id.txtDist).text.toString()
                    )
                    else (UnitSettings.lengthFromBase(
                        parseLocalDouble(
                            vi.findViewById<TextInputEditText>(R.id.txtDist).text.toString()
                        )
                    )) / (member.getLength())

                // Add or update the load
                if (isNew) {
                    // New loads are tied to the member by its elementId.
                    settings.drawablesList.push(
                        MomentAction(
                            member.elementId,
                            location,
                            magnitude
                        )
                    )
                } else {
                    // first() throws if no moment with this ownerId remains in settings.moments.
                    settings.drawablesList.push(
                        MomentEditAction(
                            settings.moments.first { it.ownerId == elementId },
                            location,
                            magnitude
                        )
                    )
                }

                // Close after we are finished
                dialog.dismiss()
            }
        }

        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("memberId", member.elementId)
        outState.putInt("elementId", elementId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
