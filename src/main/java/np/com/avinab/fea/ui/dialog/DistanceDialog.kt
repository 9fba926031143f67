package np.com.avinab.fea.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.beam.load.InternalHingeElement
import app.colors.AppHelper
import app.undo.HingeMoveEdit
import np.com.avinab.fea.ui.UnitSettings.INSTANCE as UnitSettings
import np.com.avinab.fea.ui.widgets.DecimalRangeFilter

/**
 * Moves an internal hinge along its member through HingeMoveEdit. The field holds the distance
 * from the member's start in display units; the hinge keeps it as a fraction of the length.
 */
class DistanceDialog : DialogFragment() {
    /**
     * Set by newInstance or restored from saved state; reading it before that throws.
     */
    lateinit var hinge: InternalHingeElement

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A dialog recreated by the system (rotation) finds its hinge again from the saved state.
        if (savedInstanceState != null)
            // first throws NoSuchElementException if no hinge has the saved id anymore.
            hinge = AppHelper.settings.hinges.first { it.elementId == savedInstanceState.getInt("hingeId") }
        // Example: distance 0.25 on a member of length 4 starts the field at lengthScale(1.0).
        val length = hinge.findMember().length
        return numberDialog(
            "Internal Hinge", "Distance of the hinge from the start of the member",
            "Distance (${UnitSettings.lengthUnit})", UnitSettings.lengthScale(hinge.distance * length).toString(),
            DecimalRangeFilter("0", UnitSettings.lengthScale(length).toString())
        ) {
            // The typed display value goes back to base units, then becomes a fraction by dividing
            // by length.
            AppHelper.settings.drawablesList.push(HingeMoveEdit(hinge, UnitSettings.lengthFromBase(it) / length))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("hingeId", hinge.elementId)
    }

    companion object {
        fun newInstance(hinge: InternalHingeElement): DistanceDialog {
            val dialog = DistanceDialog()
            dialog.hinge = hinge
            return dialog
        }
    }
}
