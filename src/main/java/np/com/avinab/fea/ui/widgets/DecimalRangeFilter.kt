package np.com.avinab.fea.ui.widgets

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the whole text after the edit parses to a number between the two
 * bounds, or to one that more digits can still bring there.
 */
class DecimalRangeFilter : InputFilter {
    private var minValue = 1.0
    private var maxValue: Double

    constructor(min: String, max: String) {
        this.minValue = min.toDouble()
        this.maxValue = max.toDouble()
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned,
                        dstart: Int, dend: Int): CharSequence? {
        try {
            // Rebuilds the field text with the replaced span cut out, then inserts the new
            // characters at dstart.
            val input = StringBuilder().append(dest.toString().substring(0, dstart))
                .append(dest.toString().substring(dend, dest.toString().length)).toString()

            // A lone "-" cannot be parsed, but it is allowed while typing when the range includes
            // negative numbers.
            if (input.substring(0, dstart) + source + input.substring(dstart) == "-" && Math.min(minValue, maxValue)<0){
                return null
            }
            val result = StringBuilder()
                .append((input.substring(0, dstart)))
                .append(source.toString())
                .append((input.substring(dstart, input.length)))
                .toString()
                .toDouble()
            // A value between zero and the bound nearer to it is let through too, since more
            // digits can still bring it into range (typing 25 into 10..100 passes 2 first).
            if (isInRange(minValue, maxValue, result) || isInRange(0.0, if (Math.abs(minValue) < Math.abs(maxValue)) minValue else maxValue, result))
                return null
        } catch (ignored: NumberFormatException) {
        }
        // Returning "" rejects the edit, while returning null keeps it as typed.
        return ""
    }

    // The bounds may be given in either order.
    private fun isInRange(a: Double, b: Double, c: Double): Boolean {
        return if (b > a) c >= a && c <= b else c >= b && c <= a
    }
}
