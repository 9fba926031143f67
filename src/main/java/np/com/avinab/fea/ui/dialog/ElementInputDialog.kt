/*
 * Shows a dialog for adding or editing a distributed load on a frame member, and turns the entered
 * positions, intensities and angle into an undoable action. A companion factory sets the member.
 * It either copies an existing load into the fields, with elementId set to that load's modelId for
 * edit mode, or leaves elementId at -1 for add mode. onCreateDialog inflates the layout, wires
 * helper bindings and listeners, and fills the form from the fields. The OK handler converts the
 * input to member-length fractions and load units, clamps it, and pushes an add or edit action
 * onto AppHelper.settings.drawablesList.
 */
package np.com.avinab.fea.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.colors.AppHelper
import np.com.softwel.swtruss2d.R
import app.beam.load.DistributedLoad
import app.beam.load.FrameMember
import app.undo.DistributedLoadAddAction
import app.undo.DistributedLoadEditAction
import app.undo.UndoableAction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import np.com.avinab.fea.ui.UnitSettings.INSTANCE as UnitSettings
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class ElementInputDialog : DialogFragment() {

    // distances are stored as fractions of the member length
    var startDistance: Double = 0.0
    var endDistance: Double = 0.0
    /**
     * -1 selects add mode; any other value is the modelId of the load being edited, looked up
     * again when OK is pressed.
     */
    var elementId: Int = -1
    /**
     * Holds the value returned by forcePerLengthFromBase for the typed text, and is shown again
     * through forcePerLengthScale when editing.
     */
    var startLoad = 5000.0
    var endLoad = 5000.0
    /**
     * Degrees as typed, since the perpendicular button writes angleDegrees() into the same field.
     */
    var loadAngle: Double = 0.0
    /**
     * Root of the inflated layout; every view lookup in the dialog and its listeners goes through
     * it, so it must be set before any of them run.
     */
    lateinit var vi: View
    /**
     * Set by a companion factory, or recovered from the saved member id after recreation.
     */
    lateinit var member: FrameMember


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! and activity!! throw if the fragment is not attached when the dialog is built.
        val builder = AlertDialog.Builder(context!!)
        val inflater = activity!!.layoutInflater
        vi = inflater.inflate(R.layout.distributed_load, null, false)
        // A dialog recreated by the system (rotation) finds its member and load id again from the
        // saved state; the fields come back with the dialog's views.
        if (savedInstanceState != null) {
            // first throws NoSuchElementException if no frame element carries the saved id.
            member = AppHelper.settings.frameElements.first { it.elementId == savedInstanceState.getInt("memberId") }
            elementId = savedInstanceState.getInt("elementId")
        }
        // A dialog created without a factory falls back to the first frame element, which throws
        // if the list is empty.
        if (!::member.isInitialized) member =
            AppHelper.settings.frameElements.first()

        val startDistanceString =
            getString(R.string.start_distance_label, "(${UnitSettings.lengthUnit})")
        val startDistanceRawString =
            getString(R.string.start_distance_label, "")
        // Ties the start-distance switch, seek bar, text field and default button together through
        // AppHelper, given the member length and the label with and without the length unit.
        AppHelper.bindSwitchSlider(
            activity!! as AppCompatActivity,
            member.length,
            sCustomValue = vi.findViewById(R.id.switchDist),
            bDistance = vi.findViewById(R.id.seekDist),
            tInputDistance = vi.findViewById(R.id.txtStartDist),
            tLayoutDistance = vi.findViewById(R.id.txtDistLayout),
            bDefaultDistance = vi.findViewById(R.id.btnCalcStartDist),
            unit = startDistanceString,
            unitRaw = startDistanceRawString
        )

        val endDistanceString =
            getString(R.string.end_distance_label, "(${UnitSettings.lengthUnit})")
        val endDistanceRawString =
            getString(R.string.end_distance_label, "")
        AppHelper.bindSwitchSlider(
            activity!! as AppCompatActivity,
            member.length,
            sCustomValue = vi.findViewById(R.id.switchEndLocation),
            bDistance = vi.findViewById(R.id.seekEndDist),
            tInputDistance = vi.findViewById(R.id.txtEndDist),
            tLayoutDistance = vi.findViewById(R.id.txtEndDistLayout),
            bDefaultDistance = vi.findViewById(R.id.btnCalcEndDist),
            unit = endDistanceString,
            unitRaw = endDistanceRawString
        )

        // Pairs each load helper button with its load text field through AppHelper.
        AppHelper.bindValueButton(
            activity as AppCompatActivity,
            vi.findViewById(R.id.btnCalcStartLoad),
            vi.findViewById(R.id.txtStartLoad),
        )

        AppHelper.bindValueButton(
            activity as AppCompatActivity,
            vi.findViewById(R.id.btnCalcEndLoad),
            vi.findViewById(R.id.txtEndLoad),
        )

        vi.findViewById<TextView>(R.id.lblElement).text =
            getString(R.string.element_label, member.getTypeName())

        // Seek bars run over whole percentages of the member, so a fraction of 0.25 sets progress
        // 25.
        vi.findViewById<SeekBar>(R.id.seekEndDist).progress =
            (endDistance * 100.0).roundToInt()
        vi.findViewById<SeekBar>(R.id.seekDist).progress =
            (startDistance * 100.0).roundToInt()
        vi.findViewById<TextInputLayout>(R.id.txtStartLoadLayout).hint =
            "Start Load (${UnitSettings.forcePerLengthUnit})"
        vi.findViewById<TextInputLayout>(R.id.txtEndLoadLayout).hint =
            "End Load (${UnitSettings.forcePerLengthUnit})"

        (vi.findViewById<TextInputEditText>(R.id.txtStartDist) as EditText).setText(
            UnitSettings.lengthScale(startDistance * member.length).toString()
        )
        (vi.findViewById<TextInputEditText>(R.id.txtEndDist) as EditText).setText(
            UnitSettings.lengthScale(endDistance * member.length).toString()
        )
        // A new load starts at 10 in the display unit; startLoad and endLoad are overwritten from
        // the text fields when OK is pressed anyway.
        if (elementId == -1) {
            startLoad =
                (10.0 * UnitSettings.forcePerLengthFromBase(1.0))
            endLoad = startLoad
            vi.findViewById<TextInputEditText>(R.id.txtStartLoad).setText(10.toString())
            vi.findViewById<TextInputEditText>(R.id.txtEndLoad).setText(10.toString())
        } else {
            vi.findViewById<TextInputEditText>(R.id.txtStartLoad)
                .setText(UnitSettings.forcePerLengthScale(startLoad).toString())
            vi.findViewById<TextInputEditText>(R.id.txtEndLoad)
                .setText(UnitSettings.forcePerLengthScale(endLoad).toString())
        }
        vi.findViewById<TextInputEditText>(R.id.txtLoadAngle).setText(loadAngle.toString())

        vi.findViewById<ImageButton>(R.id.btnPerpendicularAngle).setOnClickListener {
            // The member's perpendicular angle, whatever loads the member already carries.
            val property: Double =
                member.perpendicular.angleDegrees()
            vi.findViewById<TextInputEditText>(R.id.txtLoadAngle)
                .setText(UnitSettings.threeDecimalFormat.format(property))
        }
        vi.findViewById<ImageButton>(R.id.btnZeroAngle).setOnClickListener {
            vi.findViewById<TextInputEditText>(R.id.txtLoadAngle).setText("0")
        }

        // With UDL checked, the end field is locked and copied from the start field once; the OK
        // handler then ignores its text and uses startLoad.
        vi.findViewById<CheckBox>(R.id.chkUDL)
            .setOnCheckedChangeListener { _, isChecked ->
                (vi.findViewById<TextInputEditText>(R.id.txtEndLoad) as EditText).isEnabled =
                    isChecked.not()
                if (isChecked) {
                    (vi.findViewById<TextInputEditText>(R.id.txtEndLoad) as EditText).setText(
                        vi.findViewById<TextInputEditText>(R.id.txtStartLoad).text
                    )
                }
            }

        vi.findViewById<CheckBox>(R.id.chkFullLength)
            .setOnCheckedChangeListener { _, isChecked ->

                if (isChecked) {

                    vi.findViewById<TextInputEditText>(R.id.txtStartDist).setText("0")
                    // The end field holds a fraction when the end switch is on, so full length is
                    // "1"; otherwise it holds a length, the member length in display units.
                    if (vi.findViewById<Switch>(R.id.switchEndLocation).isChecked) {
                        vi.findViewById<TextInputEditText>(R.id.txtEndDist)
                            .setText("1")
                    } else {
                        vi.findViewById<TextInputEditText>(R.id.txtEndDist)
                            .setText(UnitSettings.lengthScale(member.length).toString())
                    }
                }
                (vi.findViewById<TextInputEditText>(R.id.txtStartDist) as EditText).isEnabled =
                    isChecked.not()
                // Full length locks both position inputs, and the OK handler forces 0..1
                // regardless of what they show.
                vi.findViewById<SeekBar>(R.id.seekDist).isEnabled = isChecked.not()

                (vi.findViewById<TextInputEditText>(R.id.txtEndDist) as EditText).isEnabled =
                    isChecked.not()
                vi.findViewById<SeekBar>(R.id.seekEndDist).isEnabled = isChecked.not()
            }
        if (elementId == -1) {
            builder.setTitle(getString(R.string.add_load_title))
        } else {
            builder.setTitle(getString(R.string.edit_load_title))
        }
        builder.setView(vi)
        // Null listeners here; the real positive handler is attached in the show listener so it
        // replaces the default click behaviour and dismisses only after the action is pushed.
        builder.setPositiveButton(R.string.ok_label, null)
        builder.setNegativeButton(R.string.cancel_label, null)

        val b = builder.create()
        b.setOnShowListener {
            val button = b.getButton(AlertDialog.BUTTON_POSITIVE)
            val buttonNegetive = b.getButton(AlertDialog.BUTTON_NEGATIVE)
            button.setOnClickListener {
                // With the switch on, the field is already a fraction of the member; otherwise the
                // typed length goes through lengthFromBase and is divided by member.length, so 1.0
                // on a member 4.0 long gives 0.25.
                val startRatio =
                    if (vi.findViewById<Switch>(R.id.switchDist).isChecked) {
                        AppHelper.parseLocalDouble(vi.findViewById<TextInputEditText>(R.id.txtStartDist).text.toString())
                    } else {
                        UnitSettings.lengthFromBase(
                            AppHelper.parseLocalDouble(vi.findViewById<TextInputEditText>(R.id.txtStartDist).text.toString())
                        ) / member.length
                    }
                val endRatio =
                    if (vi.findViewById<Switch>(R.id.switchEndLocation).isChecked) {
                        AppHelper.parseLocalDouble(vi.findViewById<TextInputEditText>(R.id.txtEndDist).text.toString())
                    } else {
                        UnitSettings.lengthFromBase(
                            AppHelper.parseLocalDouble(vi.findViewById<TextInputEditText>(R.id.txtEndDist).text.toString())
                        ) / member.length
                    }
                // Taking min and max lets the ends be entered in either order, so 0.8 and 0.2
                // become start 0.2 and end 0.8.
                startDistance = min(startRatio, endRatio)
                endDistance = max(startRatio, endRatio)
                // Both ends are then clamped into 0..1, so start 0.5 and end 1.3 become 0.5 and
                // 1.0, and a negative start becomes 0.
                if (endDistance > 1.0) {
                    endDistance = 1.0
                }
                if (startDistance > 1.0) {
                    startDistance = 1.0
                }
                if (startDistance < 0.0) {
                    startDistance = 0.0
                }
                if (endDistance < 0.0) {
                    endDistance = 0.0
                }
                startLoad = UnitSettings.forcePerLengthFromBase(
                    AppHelper.parseLocalDouble(vi.findViewById<TextInputEditText>(R.id.txtStartLoad).text.toString())
                )
                endLoad =
                    if (vi.findViewById<CheckBox>(R.id.chkUDL).isChecked) {
                        startLoad
                    } else {
                        UnitSettings.forcePerLengthFromBase(
                            AppHelper.parseLocalDouble(vi.findViewById<TextInputEditText>(R.id.txtEndLoad).text.toString())
                        )
                    }
                // Applied after clamping, so full length always wins over typed positions.
                if (vi.findViewById<CheckBox>(R.id.chkFullLength).isChecked) {
                    startDistance = 0.0
                    endDistance = 1.0
                }
                loadAngle =
                    AppHelper.parseLocalDouble(vi.findViewById<TextInputEditText>(R.id.txtLoadAngle).text.toString())

                // Add mode builds a new load from the member id. Edit mode finds the stored load
                // by modelId, and first throws if that load no longer exists.
                val action: UndoableAction = if (elementId == -1) DistributedLoadAddAction(
                    member.elementId,
                    startDistance,
                    startLoad,
                    endDistance,
                    endLoad,
                    loadAngle
                )
                else
                    DistributedLoadEditAction(
                        AppHelper.settings.distributedLoadList.first { it.modelId == elementId },
                        startDistance,
                        startLoad,
                        endDistance,
                        endLoad,
                        loadAngle
                    )
                // The action is built and pushed here; nothing in this dialog changes the model
                // directly.
                AppHelper.settings.drawablesList.push(action)
                b.dismiss()
            }
            buttonNegetive.setOnClickListener {
                b.dismiss()
            }
        }
        return b
    }

    companion object {
        /**
         * Copies every value of the load so the form opens showing it, and sets elementId so OK
         * edits this load rather than adding one.
         */
        fun forLoad(dl: DistributedLoad): ElementInputDialog {
            val dialog = ElementInputDialog()
            dialog.elementId = dl.modelId
            dialog.member = dl.element
            dialog.startDistance = dl.startDistance
            dialog.startLoad = dl.startLoad
            dialog.endDistance = dl.endDistance
            dialog.endLoad = dl.endLoad
            dialog.loadAngle = dl.angle
            return dialog
        }

        /**
         * Leaves elementId at -1 for add mode and starts the load over the full member, from
         * fraction 0 to 1 at angle 0.
         */
        fun forElement(
            elem: FrameMember,
            d: Double,
        ): ElementInputDialog {
            val dialog = ElementInputDialog()
            dialog.member = elem
            dialog.startDistance = 0.0
            dialog.endDistance = 1.0
            dialog.loadAngle = 0.0
            return dialog
        }
    }

    /**
     * Only the member id and load id are saved; onCreateDialog reads them back to find the member
     * and choose add or edit mode.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("memberId", member.elementId)
        outState.putInt("elementId", elementId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
