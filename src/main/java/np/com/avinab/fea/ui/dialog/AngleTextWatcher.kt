/*
 * Pushes the typed angle into the circular seek bar, the reverse direction of AngleSeekListener;
 * only onTextChanged acts, and the other two callbacks are empty.
 */
package np.com.avinab.fea.ui.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import np.com.softwel.swtruss2d.R
import app.colors.AppHelper.parseLocalFloat
import np.com.avinab.fea.ui.widgets.CircularSeekBar

class AngleTextWatcher(val view: View) :
    TextWatcher {

    /**
     * Reads the field itself rather than s, parses its whole text with parseLocalFloat and sets
     * that as the seek bar's load angle.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        view.findViewById<CircularSeekBar>(R.id.seekAngle)
            .setLoadAngle(parseLocalFloat(view.findViewById<TextInputEditText>(R.id.txtAngle).text.toString()))
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
