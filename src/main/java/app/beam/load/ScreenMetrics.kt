package app.beam.load

import android.content.res.Resources

/** Screen text scale: the density times the user's font size setting. */
class ScreenMetrics {
    companion object {
        /**
         * Read from the system resources on every access, not from an activity's configuration.
         */
        val textScale: Float
            get() = Resources.getSystem().displayMetrics.scaledDensity
    }
}
