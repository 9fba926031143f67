/*
 * Turns touch gestures on a ViewControl into view changes: scrolls, flings, pinches and double
 * taps pan or zoom its transform, and a press near the selected node starts dragging it across
 * grid points. onDown sets the shared AppHelper.settings.isDragging flag, onScroll moves the node
 * while it is set, and onSingleTapUp clears it. Double-tap zoom and fling run on Timer threads and
 * post each step to the UI thread through control.context, which must be an Activity.
 */
package np.com.avinab.fea.ui

import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import app.colors.AppConfig
import app.colors.AppHelper
import app.geometry.Transform2D
import app.geometry.Vector2
import app.beam.load.NodeView
import java.util.Timer
import java.util.TimerTask

class GestureListener
constructor(val control: ViewControl) : GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener {

    override fun onDoubleTap(event: MotionEvent): Boolean {
        val initialZoom = control.zoom
        var maxZoom = control.zoom * 1.50
        // Targets 1.5 times the current zoom, capped at 3000, so from zoom 2 the target is 3.
        if (maxZoom > 0.3 * 10000) maxZoom = 0.3 * 10000
        // m is the tenth root of the zoom ratio, so ten steps of m reach the target; from 2 to 3,
        // m = 1.5^0.1 ≈ 1.041, applied every 20 ms about the tapped point.
        val m = Math.pow(maxZoom / initialZoom, 0.1)
        val p = Vector2(event.x.toDouble(), event.y.toDouble())
        val timer = Timer()
        timer.schedule(ZoomTask(maxZoom, timer, p, m), 0, 20)
        return false
    }

    override fun onDown(event: MotionEvent): Boolean {
        val p = Vector2(event.x.toDouble(), event.y.toDouble())
        val e = AppHelper.settings.findSelected()
        if (e is NodeView) {
            val pv = e.position
            val pvp = control.toScreen(pv)
            val d = pvp.subtract(p).length()
            // The hit radius scales with density, so at density 2 a press must land within 60 px
            // of the node's screen position to begin a drag.
            if (d < 30 * AppConfig.density) {
                control.dragStartPosition = pv
                AppHelper.settings.isDragging = true
            }
        }
        return false
    }

    override fun onFling(event1: MotionEvent?, event2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        var velocity = Vector2(velocityX.toDouble(), velocityY.toDouble())
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                (control.context as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        // velocity is in pixels per second, so each 1 ms tick moves velocity/1000
                        // px and keeps 99% of the speed; a 2000 px/s fling moves 2 px first and
                        // stops below 1 px/s.
                        if (velocity.length() < 1) {
                            timer.cancel()
                        } else {
                            val d = velocity.divide(1000.0)
                            velocity = velocity.scale(0.99)
                            control.transform = Transform2D.FACTORY.translation(d.x, d.y).compose(control.transform)
                            control.invalidate()
                        }
                    }
                })
            }
        }, 0, 1)
        return true
    }

    override fun onLongPress(e: MotionEvent) {}

    override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
        val p = Vector2(scaleGestureDetector.focusX.toDouble(), scaleGestureDetector.focusY.toDouble())
        // scaleFactor is the change since the previous onScale call, so each call applies only the
        // incremental zoom about the pinch focus.
        control.zoomAt(p, scaleGestureDetector.scaleFactor.toDouble())
        return true
    }

    override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
        // While this flag is set, onScroll does not pan.
        control.scaling = true
        return true
    }

    override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {
        control.scaling = false
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        val prev = Vector2(e1.x.toDouble(), e1.y.toDouble())
        val cur = Vector2(e2.x.toDouble(), e2.y.toDouble())
        val e = AppHelper.settings.findSelected()
        // While a drag started by onDown is on, scrolling moves the selected node to the grid point
        // nearest the finger instead of panning.
        if (e is NodeView && AppHelper.settings.isDragging) {
            // A limit of Double.MAX_VALUE lets any grid point qualify; on null the node stays put
            // but its label is still shown.
            val snapped = control.grid.findNearestGridPoint(control, cur, Double.MAX_VALUE)
            if (snapped != null) {
                e.position = snapped
            }
            control.infoBox.text = e.label
        } else {
            if (!control.scaling) {
                // distanceX and distanceY are previous minus current position, so negating them
                // moves the content with the finger.
                control.transform = Transform2D.FACTORY.translation(-distanceX.toDouble(), -distanceY.toDouble()).compose(control.transform)
            } else {
                control.scaling = true
            }
        }
        control.invalidate()
        return true
    }

    override fun onShowPress(event: MotionEvent?) {}

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        val p = Vector2(e.x.toDouble(), e.y.toDouble())
        return control.handleTouch(p)
    }

    override fun onSingleTapUp(event: MotionEvent?): Boolean {
        // Lifting the finger after a tap ends any drag begun by onDown.
        AppHelper.settings.isDragging = false
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
        return false
    }

    // Zooms in around p by factor m on each tick until the zoom passes maxZoom.
    private inner class ZoomTask(private val maxZoom: Double, private val timer: Timer, private val p: Vector2, private val m: Double) : TimerTask() {

        /**
         * TimerTask runs on the timer's own thread, so each step is posted to the UI thread before
         * it touches the view.
         */
        override fun run() {
            (control.context as Activity).runOnUiThread(ZoomStep())
        }

        private inner class ZoomStep : Runnable {

            override fun run() {
                val curZoom = control.zoom
                // The test runs before each step, so the final step can carry the zoom slightly
                // past maxZoom.
                if (curZoom > maxZoom) {
                    timer.cancel()
                } else {
                    control.zoomAt(p, m)
                }
            }
        }
    }
}
