/*
 * Builds an alert dialog for entering or changing a point load on a frame member: its magnitude,
 * its angle and its position along the member. The companion's create and fromLoad set the fields
 * before the dialog is shown, and onCreateDialog reads them to fill the inputs.
 * onSaveInstanceState stores the member id and load id so that a recreated dialog can find them
 * again. The angle field, the circular gauge and the angle picker keep one another in step, and
 * bindSwitchSlider ties the distance field, slider and switch together. Confirming converts the
 * inputs, pushes a new-load or edit action onto the shared drawables list, and closes the dialog.
 */
package np.com.avinab.fea.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.beam.load.FrameMember
import app.beam.load.PointLoad
import app.beam.load.SectionElement
import np.com.softwel.swtruss2d.R
import app.colors.AppHelper
import app.colors.AppHelper.bindSwitchSlider
import app.colors.AppHelper.bindValueButton
import app.colors.AppHelper.parseLocalDouble
import app.colors.AppHelper.parseLocalFloat
import app.undo.PointLoadAction
import app.undo.PointLoadEdit
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import np.com.avinab.fea.ui.UnitSettings.INSTANCE as UnitSettings
import np.com.avinab.fea.ui.widgets.CircularSeekBar
import np.com.avinab.fea.ui.widgets.DecimalRangeFilter
import kotlin.math.roundToInt

@Suppress("DEPRECATION")
class PointLoadDialog : DialogFragment() {

    /**
     * The inflated layout, set in onCreateDialog; the angle picker callback reads it again to
     * reach the gauge.
     */
    lateinit var vi: View
    /**
     * Must be set by create, fromLoad or the saved-state branch before onCreateDialog reads it, or
     * the lateinit access throws.
     */
    lateinit var member: FrameMember
    var defaultAngle = 90.0
    /**
     * Fraction of the member length, from 0 to 1; it is multiplied by the length for the distance
     * field and by 100 for the slider.
     */
    var position = 0.0
    var loadValue = 10e3
    /**
     * -1 means a new load; any other value is the memberId used to find the PointLoad being edited
     * when the user confirms.
     */
    var loadId = -1

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A dialog recreated by the system (rotation) finds its member and load id again from the
        // saved state; the fields' texts come back with the dialog's views.
        if (savedInstanceState != null) {
            // first throws NoSuchElementException if no frame element with the saved id remains.
            member = AppHelper.settings.frameElements.first { it.elementId == savedInstanceState.getInt("memberId") }
            loadId = savedInstanceState.getInt("loadId")
        }

        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(R.string.point_load_title)
        vi = activity!!.layoutInflater.inflate(R.layout.dialog_point_load, null, false)

        val compatActivity = activity as AppCompatActivity
        val buttonCalc: ImageButton = vi.findViewById(R.id.btnCalcLoad)
        val input: TextInputEditText = vi.findViewById(R.id.txtLoad)
        bindValueButton(compatActivity, buttonCalc, input)

        val inputAngle: TextInputEditText = vi.findViewById(R.id.txtAngle)
        val buttonAngle: ImageButton = vi.findViewById(R.id.btnAngle)
        buttonAngle.setOnClickListener {
            val dialogAngle = AngleInputDialog()
            dialogAngle.angleSelectedListener = object : AngleInputDialog.AngleSelectedListener {
                override fun onAngleSelected(angle: Double) {
                    var newAngle = angle

                    // Wrap the angle into the 0..360 range
                    while (newAngle < 0) newAngle += 360.0
                    // For example, -30 becomes 330 after one pass of the first loop, and 725
                    // becomes 5 after two passes of this one; 360 itself is left unchanged.
                    while (newAngle > 360.0)
                        newAngle -= 360.0

                    // Setting this text also fires the angle watcher below, which sets the gauge
                    // again from the text.
                    inputAngle.setText(newAngle.toString())
                    val gauge: CircularSeekBar = vi.findViewById(R.id.seekAngle)
                    gauge.setLoadAngle(newAngle.toFloat())
                }
            }
            dialogAngle.show(activity!!.supportFragmentManager, "")
        }

        val loadLayout: TextInputLayout = vi.findViewById(R.id.txtLoadLayout)
        loadLayout.hint = getString(R.string.load_hint, UnitSettings.forceUnit)
        inputAngle.setText(defaultAngle.toString())

        // A new load starts with 10 in the field, while an edited load shows its stored value
        // after forceScale.
        if (loadId == -1) {
            loadValue = 10.0 * UnitSettings.forceFromBase(1.0)
            input.setText(10.toString())
        } else
            input.setText(UnitSettings.forceScale(loadValue).toString())

        val gauge: CircularSeekBar = vi.findViewById(R.id.seekAngle)
        gauge.setLoadAngle(parseLocalFloat(inputAngle.text.toString()))

        val elementLabel: TextView = vi.findViewById(R.id.lblElement)
        elementLabel.text = getString(R.string.element_label, member.typeName)

        gauge.setSeekBarChangeListener(object : CircularSeekBar.SeekBarChangeListener {
            override fun onAngleChanged(seekBar: CircularSeekBar, newAngle: Float) {
                // The gauge angle is rounded, so 44.6 is written as "45"; the text watcher then
                // sets the gauge to 45, snapping it to whole degrees.
                inputAngle.setText(gauge.getLoadAngle().roundToInt().toString())
            }
        })

        // DecimalRangeFilter is given the bounds 0 and 360, matching the range the picker callback
        // wraps to.
        inputAngle.filters = arrayOf<InputFilter>(DecimalRangeFilter("0", "360"))
        inputAngle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                gauge.setLoadAngle(parseLocalFloat(inputAngle.text.toString()))
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        val inputDistance: TextInputEditText = vi.findViewById(R.id.txtDist)
        // The stored fraction is turned into a length: position 0.25 on a member of length 8 shows
        // lengthScale(2), with four decimals.
        inputDistance.setText(UnitSettings.fourDecimalFormat.format(UnitSettings.lengthScale(this.position * (member as SectionElement).length)))

        val inputPosition: TextInputLayout = vi.findViewById(R.id.txtDistLayout)
        inputPosition.hint = getString(R.string.distance_hint, UnitSettings.lengthUnit)

        val sliderPosition: SeekBar = vi.findViewById(R.id.seekDist)
        // The slider works in percent of the length, so a fraction of 0.25 gives progress 25.
        sliderPosition.progress = (position * 100).roundToInt()

        val switchPosition: Switch = vi.findViewById(R.id.switchDist)
        // The switch starts unchecked, so the distance field is read as a length and not as a
        // fraction.
        switchPosition.isChecked = false

        // The upper bound is the member length after lengthScale, so the distance the user types
        // is capped at the member's end.
        inputDistance.filters = arrayOf<InputFilter>(DecimalRangeFilter("0", UnitSettings.lengthScale((member as SectionElement).length).toString()))

        bindSwitchSlider(
            activity!! as AppCompatActivity, (member as SectionElement).length,
            switchPosition, sliderPosition, inputDistance, inputPosition,
            vi.findViewById(R.id.btnCalcDist),
            getString(R.string.distance_label, "(" + UnitSettings.lengthUnit + ")"),
            getString(R.string.distance_label, "")
        )

        builder.setView(vi)
        builder.setPositiveButton(R.string.positive_button, null)
        builder.setNegativeButton(R.string.negative_button, null)
        val dialog = builder.create()

        // The listeners are set only once the dialog is shown, because the buttons exist only
        // then; with a listener set directly on each button, closing is left to these handlers.
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

            positiveButton.setOnClickListener {
                val angle = parseLocalDouble(inputAngle.text.toString())
                val forceLoad = parseLocalDouble(input.text.toString())
                // The entered magnitude goes through forceFromBase before it is stored in the
                // action.
                val load = UnitSettings.forceFromBase(forceLoad)
                // Position is kept as a fraction of the member length
                var position: Double
                // When the switch is checked, the field text is taken as the fraction itself;
                // otherwise, if lengthFromBase gives 2 on a member of length 8, the fraction is
                // 0.25.
                if (switchPosition.isChecked)
                    position = parseLocalDouble(inputDistance.text.toString())
                else position = UnitSettings.lengthFromBase(
                    parseLocalDouble(inputDistance.text.toString())
                ) / (member as SectionElement).length

                // -1 marks a new load, any other id edits an existing one
                if (loadId == -1)
                    // An edit looks up the PointLoad whose memberId equals loadId, and first
                    // throws if none matches.
                    AppHelper.settings.drawablesList.push(
                        PointLoadAction(
                            (member as SectionElement).elementId, position, load, angle))
                else AppHelper.settings.drawablesList.push(
                    PointLoadEdit(
                        AppHelper.settings.pointLoads.first { s -> s.memberId == loadId },
                        position, load, angle
                    )
                )
                // The dialog closes only after the action has been pushed.
                dialog.dismiss()
            }

            negativeButton.setOnClickListener {
                (dialog as AlertDialog).dismiss()
            }
        }

        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // member must be initialised by this point; loadId is saved with it so a recreated dialog
        // stays in edit mode.
        outState.putInt("memberId", member.elementId)
        outState.putInt("loadId", loadId)
    }

    companion object {

        /**
         * Starts a new load at the given fraction, with loadId left at -1, the angle at 90 and the
         * magnitude set in onCreateDialog.
         */
        fun create(elem: FrameMember, position: Double): PointLoadDialog {
            val pointLoadDialog = PointLoadDialog()
            pointLoadDialog.member = elem
            pointLoadDialog.position = position
            return pointLoadDialog
        }

        /**
         * Copies the load's id, member, distance, angle and magnitude so the dialog opens in edit
         * mode with the current values.
         */
        fun fromLoad(pl: PointLoad): PointLoadDialog {
            val pointLoadDialog = PointLoadDialog()
            pointLoadDialog.loadId = pl.memberId
            pointLoadDialog.member = pl.member
            pointLoadDialog.position = pl.distance
            pointLoadDialog.defaultAngle = pl.angle
            pointLoadDialog.loadValue = pl.load
            return pointLoadDialog
        }
    }
}
