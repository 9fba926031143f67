/*
 * Builds the dialog that adds a nodal load to a node or edits an existing one, from a magnitude
 * and an angle. A Factory method fills the ids, and for an edit also the angle and load, before
 * the dialog is shown. onCreateDialog inflates the layout and links the angle field and the
 * circular seek bar through AngleTextWatcher and AngleSeekListener. OK turns both fields into an
 * undoable action pushed onto AppHelper.settings.drawablesList.
 */
package np.com.avinab.fea.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import np.com.softwel.swtruss2d.R
import app.colors.AppHelper
import app.colors.AppHelper.bindValueButton
import app.beam.load.LoadArrow
import app.beam.load.NodeView
import app.colors.AppHelper.parseLocalDouble
import app.colors.AppHelper.parseLocalFloat
import np.com.avinab.fea.ui.UnitSettings.INSTANCE as UnitSettings
import np.com.avinab.fea.ui.widgets.CircularSeekBar
import np.com.avinab.fea.ui.widgets.DecimalRangeFilter
import app.undo.NodalLoadAction
import app.undo.NodalLoadEdit

class LoadAngleDialog : DialogFragment() {

    /**
     * Angle written into the angle field; it is 90 unless fromLoad copies the arrow's angle.
     */
    var angle: Double = 90.0
    /**
     * Stays -1 until a Factory method sets it; shown in the node label.
     */
    var nodeId: Int = -1
    /**
     * -1 means a new load; any other value is the sceneId of the load being edited.
     */
    var loadId: Int = -1
    /**
     * For an edit this is passed through UnitSettings.forceScale before it is displayed.
     */
    var load: Double = 10.0

    companion object Factory {
        /**
         * A new load on nodeView's node: loadId stays -1, and angle and load keep their defaults.
         */
        fun fromNode(nodeView: NodeView): LoadAngleDialog {
            val dialog = LoadAngleDialog()
            dialog.nodeId = nodeView.nodeId
            return dialog
        }

        /**
         * Edit of an existing arrow: its sceneId becomes loadId, which later selects the
         * NodalLoadEdit path.
         */
        fun fromLoad(loadArrow: LoadArrow): LoadAngleDialog {
            val dialog = LoadAngleDialog()
            dialog.nodeId = loadArrow.nodeIndex
            dialog.loadId = loadArrow.sceneId
            dialog.angle = loadArrow.angle
            dialog.load = loadArrow.load
            return dialog
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A dialog recreated by the system (rotation) gets its ids back from the saved state; the
        // fields' texts come back with the dialog's views.
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getInt("nodeId")
            loadId = savedInstanceState.getInt("loadId")
        }
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(R.string.titleNodalLoad)

        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.dialog_load_angle, null, false)
        val activity = this.activity as AppCompatActivity
        val calcButton = view.findViewById<ImageButton>(R.id.btnCalcLoad)
        bindValueButton(activity, calcButton, view.findViewById<TextInputEditText>(R.id.txtLoad))
        val advanced = view.findViewById<ImageButton>(R.id.btnPickAngle)
        advanced.setOnClickListener {
            val angleInputDialog = AngleInputDialog().also {
                it.angleSelectedListener = object : AngleInputDialog.AngleSelectedListener {
                    override fun onAngleSelected(angle: Double) {
                        // Example: -30 becomes 330, and 725 becomes 365 and then 5; exactly 360 is
                        // left as is.
                        var normalizedAngle = angle
                        // Wrap the angle into the range [0, 360]
                        while (normalizedAngle < 0) normalizedAngle += 360
                        while (normalizedAngle > 360) normalizedAngle -= 360
                        // Setting the text also fires AngleTextWatcher, which sets the same angle
                        // on the seek bar again.
                        view.findViewById<TextInputEditText>(R.id.txtAngle)
                            .setText(normalizedAngle.toString())
                        view.findViewById<CircularSeekBar>(R.id.seekAngle)
                            .setLoadAngle(normalizedAngle.toFloat())
                    }
                }
            }
            angleInputDialog.show(this@LoadAngleDialog.activity!!.supportFragmentManager, "")
        }

        val forceUnit = view.findViewById<TextInputLayout>(R.id.txtLoadLayout)
        forceUnit.hint = getString(R.string.hintLoad, UnitSettings.getForceUnit())
        view.findViewById<TextInputEditText>(R.id.txtAngle).setText(angle.toString())
        // A new load shows 10 in the field; OK reads the field, not this property.
        if (loadId == -1) {
            load = 10 * UnitSettings.forceFromBase(1.0)
            view.findViewById<TextInputEditText>(R.id.txtLoad).setText(10.toString())
        } else {
            view.findViewById<TextInputEditText>(R.id.txtLoad).setText(
                UnitSettings.forceScale(load).toString()
            )
        }
        // The seek bar starts from the text just written, so both show the same parsed value.
        view.findViewById<CircularSeekBar>(R.id.seekAngle)
            .setLoadAngle(parseLocalFloat(view.findViewById<TextInputEditText>(R.id.txtAngle).text.toString()))
        view.findViewById<TextView>(R.id.lblNode).text = getString(R.string.labelNode, nodeId.toString())
        // Listeners are attached only after the initial texts are set, so the setText calls above
        // do not fire AngleTextWatcher.
        view.findViewById<CircularSeekBar>(R.id.seekAngle)
            .setSeekBarChangeListener(AngleSeekListener(view))
        val extent = view.findViewById<TextInputEditText>(R.id.txtAngle)
        // Typed angles pass through DecimalRangeFilter with bounds "0" and "360".
        extent.filters = arrayOf<InputFilter>(DecimalRangeFilter("0", "360"))
        extent.addTextChangedListener(AngleTextWatcher(view))
        builder.setView(view)
        // getButton returns the buttons only once the dialog is shown, so the show listener below
        // sets their click handlers.
        builder.setPositiveButton(R.string.positiveButton, null)
        builder.setNegativeButton(R.string.negativeButton, null)

        val dialog = builder.create()
        dialog.setOnShowListener {
            val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

            okButton.setOnClickListener {
                val angle =
                    parseLocalDouble(view.findViewById<TextInputEditText>(R.id.txtAngle).text.toString())
                // The typed magnitude is passed through forceFromBase before it goes into the
                // action.
                val load = UnitSettings.forceFromBase(parseLocalDouble(view.findViewById<TextInputEditText>(R.id.txtLoad).text.toString()))
                // A loadId of -1 adds a load at nodeId; otherwise first looks up the node load
                // with that sceneId and throws NoSuchElementException if none matches.
                if (loadId == -1) {
                    AppHelper.settings.drawablesList.push(NodalLoadAction(nodeId, load, angle))
                } else {
                    AppHelper.settings.drawablesList.push(NodalLoadEdit(AppHelper.settings.nodeLoads.first { it.sceneId == loadId }, load, angle))
                }
                dialog.dismiss()
            }

            cancelButton.setOnClickListener {
                dialog.dismiss()
            }
        }
        return dialog
    }

    /**
     * Saves only the two ids that onCreateDialog restores; angle and load are not put in the
     * bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("nodeId", nodeId)
        outState.putInt("loadId", loadId)
    }

}
