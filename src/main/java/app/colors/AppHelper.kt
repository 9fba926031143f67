package app.colors

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.InputType
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.beam.load.StructureModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import np.com.avinab.fea.ui.UnitSettings
import np.com.avinab.fea.ui.ViewControl
import java.io.File
import java.text.NumberFormat

/** The app's shared state and the small helpers that the dialogs and the storage use. */
@SuppressLint("StaticFieldLeak")
object AppHelper {

    /** The one model the editor, the solver and the storage work on. */
    @JvmStatic
    val settings = StructureModel()

    /**
     * Must be set before defaultPreferences or AppConfig.folder are used; folder throws a
     * NullPointerException while this is null.
     */
    @JvmStatic
    var appContext: Context? = null

    /** Set by ViewControl when it is created, so storage can redraw it after a save. */
    @JvmStatic
    var viewControl: ViewControl? = null

    /** The preferences that SettingsFragment writes and UnitSettings reads. */
    @JvmStatic
    val defaultPreferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(appContext)

    /**
     * Overwrites target if it exists, and copyTo creates any missing parent folders.
     */
    @JvmStatic
    fun copyFile(source: File, target: File) {
        source.copyTo(target, true)
    }

    /** Parses a typed number in any locale: "1,5" and "1.5" are both 1.5; a blank field is 0. */
    @JvmStatic
    fun parseLocalDouble(text: String): Double {
        if (text.isBlank()) return 0.0
        // Every comma becomes a point: "2,5" parses as 2.5, while "1,234.5" turns into "1.234.5"
        // and throws NumberFormatException.
        return text.trim().replace(',', '.').toDouble()
    }

    @JvmStatic
    fun parseLocalFloat(text: String): Float = parseLocalDouble(text).toFloat()

    /** The calculator button beside a numeric field: it asks for an expression and writes its value. */
    @JvmStatic
    fun bindValueButton(activity: AppCompatActivity, button: ImageButton, input: TextInputEditText) {
        // The dialog starts with the field's current text, so an existing value can be edited as
        // an expression.
        button.setOnClickListener {
            val expression = EditText(activity)
            expression.inputType = InputType.TYPE_CLASS_TEXT
            expression.setText(input.text)
            AlertDialog.Builder(activity)
                .setView(expression)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    try {
                        // Grouping is off so the written text holds no thousands separators; 1/3
                        // is written with 12 fraction digits.
                        input.setText(NumberFormat.getInstance().apply { maximumFractionDigits = 12; isGroupingUsed = false }.format(evaluate(expression.text.toString())))
                    } catch (e: RuntimeException) {
                        // A bad number or bracket shows as the field's error; the field keeps its
                        // previous text.
                        input.error = e.message
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    /** Evaluates + - * / and brackets over locale numbers. */
    private fun evaluate(text: String): Double {
        // Shared read position; each nested function moves it past the text it consumed.
        var at = 0
        fun skip() { while (at < text.length && text[at] == ' ') at++ }
        // lateinit lets factor call sum for brackets before sum is assigned; it is assigned below,
        // before the first call.
        lateinit var sum: () -> Double
        fun factor(): Double {
            skip()
            // Unary minus binds to one factor, so "-2*3" is -6 and "--2" is 2.
            if (at < text.length && text[at] == '-') { at++; return -factor() }
            if (at < text.length && text[at] == '(') {
                at++
                val v = sum()
                skip()
                // A missing closing bracket throws; when present, at++ steps past it.
                if (at >= text.length || text[at++] != ')') throw NumberFormatException(")")
                return v
            }
            val start = at
            // Takes digits, points, commas and E, plus a minus only right after E, so "1.5E-3" is
            // one number while "2-1" stops at the minus. An empty run reads as 0, so "5+" gives 5
            // and "()" gives 0.
            while (at < text.length && (text[at].isDigit() || text[at] == '.' || text[at] == ',' || text[at] == 'E' || (at > start && text[at] == '-' && text[at - 1] == 'E'))) at++
            return parseLocalDouble(text.substring(start, at))
        }
        // * and / bind tighter than + and - and run left to right: "8/4/2" is 1 and "2+3*4" is 14.
        fun product(): Double {
            var v = factor()
            while (true) {
                skip()
                // Division is on doubles, so dividing by 0 gives Infinity or NaN instead of an
                // error.
                if (at < text.length && text[at] == '*') { at++; v *= factor() }
                else if (at < text.length && text[at] == '/') { at++; v /= factor() }
                else return v
            }
        }
        sum = {
            var v = product()
            while (true) {
                skip()
                if (at < text.length && text[at] == '+') { at++; v += product() }
                else if (at < text.length && text[at] == '-') { at++; v -= product() }
                else break
            }
            v
        }
        val value = sum()
        skip()
        // Leftover text, such as a letter, throws with the rest of the text as its message, which
        // then shows as the field error.
        if (at != text.length) throw NumberFormatException(text.substring(at))
        return value
    }

    /**
     * A distance along a member of the given length: the seek bar runs 0..100 percent; with the
     * switch on, the field holds the ratio (label unitRaw), else the length in display units.
     */
    @JvmStatic
    fun bindSwitchSlider(
        activity: AppCompatActivity, length: Double, sCustomValue: Switch, bDistance: SeekBar,
        tInputDistance: TextInputEditText, tLayoutDistance: TextInputLayout,
        bDefaultDistance: ImageButton, unit: String, unitRaw: String
    ) {
        // Progress 25 on a member of length 4 writes 0.25 with the switch on, else 1.0 scaled into
        // display units.
        fun show() {
            val ratio = bDistance.progress / 100.0
            tLayoutDistance.hint = if (sCustomValue.isChecked) unitRaw else unit
            tInputDistance.setText(
                if (sCustomValue.isChecked) ratio.toString()
                else UnitSettings.INSTANCE.lengthFormat.format(UnitSettings.INSTANCE.lengthScale(ratio * length))
            )
        }
        bDistance.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only the user's drags rewrite the field, so setting progress in code leaves
                // typed text alone.
                if (fromUser) show()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // Toggling the switch rewrites the field in the other form and drops any typed value.
        sCustomValue.setOnCheckedChangeListener { _, _ -> show() }
        bindValueButton(activity, bDefaultDistance, tInputDistance)
        // Only the hint is set here; the text stays as it was until the bar or the switch changes.
        tLayoutDistance.hint = if (sCustomValue.isChecked) unitRaw else unit
    }
}
