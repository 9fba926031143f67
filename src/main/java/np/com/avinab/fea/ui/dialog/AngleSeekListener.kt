/*
 * Mirrors the circular seek bar into the angle field: on each angle change it reads the bar's load
 * angle from the view, rounds it to a whole number and writes it as text.
 */
package np.com.avinab.fea.ui.dialog

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import np.com.softwel.swtruss2d.R
import np.com.avinab.fea.ui.widgets.CircularSeekBar
import kotlin.math.roundToInt

internal class AngleSeekListener(val view: View) : CircularSeekBar.SeekBarChangeListener {
    override fun onAngleChanged(seekBar: CircularSeekBar?, progress: Float) {
        view.findViewById<TextInputEditText>(R.id.txtAngle)
            .setText(view.findViewById<CircularSeekBar>(R.id.seekAngle).getLoadAngle().roundToInt().toString())
    }

}
