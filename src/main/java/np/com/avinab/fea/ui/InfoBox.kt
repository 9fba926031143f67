/*
 * Draws a multi-line text panel onto a canvas, either top-left over a translucent dark background
 * or near the bottom-right edge, shifted by the view's bottomOffset. The widest line sets the
 * panel width, and text size, margins and line spacing all scale with AppConfig.density. draw
 * picks one layout from bottomAligned and draws nothing while hidden or when the text is empty.
 */
package np.com.avinab.fea.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.Log
import app.colors.AppConfig

class InfoBox(private var bottomAligned: Boolean) {
    var text: String = ""
    private val textPaint: Paint
    private val backgroundPaint: Paint
    private val topMargin: Float
    private fun drawBottomText(canvas: Canvas, viewControl: ViewControl) {
        if (text.isEmpty()) return
        // Splits on CRLF, CR or LF; trailing empty lines are dropped, so a final newline adds no
        // blank row.
        val lines = text.split("\r\n|\r|\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val lineNum = lines.size
        var maxWidth = 0
        lines.forEach {
            val bounds = Rect()
            textPaint.getTextBounds(it, 0, it.length, bounds)
            if (maxWidth < bounds.width()) {
                // Records the widest line's width plus 5 px of padding.
                maxWidth = bounds.width() + 5
            }
        }
        // Lines are spaced by density like the text size; at density 1, three lines on a 1000 px
        // canvas give baselines 884, 914 and 944 before bottomOffset is added.
        var baseLine: Float = canvas.height - lineNum * 32f * AppConfig.density - 20
        Log.e("BO", viewControl.bottomOffset.toString())
        baseLine += viewControl.bottomOffset
        lines.forEach {
            // Starting each line at canvas.width - maxWidth puts the block against the right edge.
            canvas.drawText(it, (canvas.width - maxWidth).toFloat(), baseLine, textPaint)
            baseLine += 30 * AppConfig.density
        }
    }

    private fun drawTopText(canvas: Canvas) {
        if (text.isEmpty()) return
        val lines = text.split("\r\n|\r|\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val lineNum = lines.size
        var maxWidth = 0
        lines.forEach {
            val bounds = Rect()
            textPaint.getTextBounds(it, 0, it.length, bounds)
            if (maxWidth < bounds.width()) {
                maxWidth = bounds.width() + 5
            }
        }
        // At density 1 with three lines the background is 62 + 96 = 158 px tall, and the baselines
        // fall at 92, 122 and 152.
        val height = topMargin + (lineNum * 32) * AppConfig.density
        canvas.drawRect(Rect(0, 0, maxWidth, height.toInt()), backgroundPaint)
        var baseLine: Float = topMargin + 30 * AppConfig.density
        lines.forEach {
            canvas.drawText(it, 0F, baseLine, textPaint)
            baseLine += 30 * AppConfig.density
        }
    }

    fun draw(canvas: Canvas, viewControl: ViewControl) {
        if (!visible) return
        if (bottomAligned) drawBottomText(canvas, viewControl)
        else drawTopText(canvas)
    }

    fun setBottomAligned(bottomAligned: Boolean) {

    }

    private var visible = true

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    init {
        backgroundPaint = Paint()
        backgroundPaint.color = Color.argb(100, 20, 20, 20)
        backgroundPaint.style = Paint.Style.FILL
        textPaint = Paint()
        textPaint.apply {
            color = Color.WHITE
            // A 25 px text size per density unit fits inside the 30 px line step that both layouts
            // use.
            textSize = 25 * AppConfig.density
            style = Paint.Style.FILL
            textAlign = Paint.Align.LEFT
            typeface = Typeface.MONOSPACE
            isAntiAlias = true
        }
        topMargin = 62F * AppConfig.density
    }
}
