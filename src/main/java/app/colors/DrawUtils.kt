/*
 * Cursor readers that find a column by name and read it, plus canvas helpers that change a
 * colour's alpha, draw an arrow and place a label beside a point. The drawing helpers use Vector2
 * for direction math in the canvas's own coordinates.
 */
package app.colors

import android.database.Cursor
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import app.geometry.Vector2

fun Cursor.getIntColumn(name: String): Int = getInt(getColumnIndexOrThrow(name))

fun Cursor.getDoubleColumn(name: String): Double = getDouble(getColumnIndexOrThrow(name))

/**
 * A NULL cell reads as an empty string, never as null.
 */
fun Cursor.getStringColumn(name: String): String = getString(getColumnIndexOrThrow(name)) ?: ""

/**
 * Keeps the red, green and blue and sets only alpha, 0 transparent to 255 opaque.
 */
fun withAlpha(color: Int, alpha: Int): Int = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))

/** A line from from to to with a filled head of the given length and width at to. */
fun drawArrow(canvas: Canvas, from: Vector2, to: Vector2, headLength: Double, headWidth: Double, paint: Paint) {
    canvas.drawLine(from.xFloat, from.yFloat, to.xFloat, to.yFloat, paint)
    val back = from.subtract(to).normalize()
    val base = to.add(back.scale(headLength))
    // The head's base corners lie across the shaft; for from (0,0), to (10,0), head length 4 and
    // width 2, back is (-1,0), base (6,0), side (0,-1), so the corners are (6,-1) and (6,1).
    val side = Vector2(-back.y, back.x).scale(headWidth / 2)
    val left = base.add(side)
    val right = base.subtract(side)
    val head = Path()
    head.moveTo(to.xFloat, to.yFloat)
    head.lineTo(left.xFloat, left.yFloat)
    head.lineTo(right.xFloat, right.yFloat)
    head.close()
    // The caller's style comes back after the fill, so a stroke paint stays a stroke paint.
    val style = paint.style
    paint.style = Paint.Style.FILL
    canvas.drawPath(head, paint)
    paint.style = style
}

/** Text centred on (x, y), moved off that point along direction by half the text's size. */
fun drawTextCentred(canvas: Canvas, paint: Paint, text: String, x: Float, y: Float, direction: Vector2) {
    val bounds = Rect()
    paint.getTextBounds(text, 0, text.length, bounds)
    // With direction (1,0) the text's centre moves right by half its width, so its left edge sits
    // at x.
    val dx = (direction.x * bounds.width() / 2).toFloat()
    val dy = (direction.y * bounds.height() / 2).toFloat()
    canvas.drawText(text, x + dx - bounds.exactCenterX(), y + dy - bounds.exactCenterY(), paint)
}
