package app.colors

import android.content.res.Resources
import android.view.View

/** Values that MainActivity sets for the whole app, read by the model, the views and the undo actions. */
object AppConfig {

    /** The structure type, "TRUSS" or "FRAME"; MainActivity sets it. */
    @JvmStatic
    var structureType: () -> String = { "TRUSS" }

    /** Shows a message with an action (the snackbar's Undo); MainActivity sets it. */
    @JvmStatic
    var actionHandler: ((String, String, (View) -> Unit) -> Unit)? = null

    /**
     * Does nothing while actionHandler is null, for example before MainActivity sets it, so the
     * message and its action are dropped.
     */
    @JvmStatic
    fun showMessage(message: String, actionLabel: String, action: (View) -> Unit) {
        actionHandler?.invoke(message, actionLabel, action)
    }

    /** Pixels per dp of the screen. */
    @JvmStatic
    val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /** The folder that holds the project databases. */
    @JvmStatic
    fun folder(): String = AppHelper.appContext!!.getDatabasePath("x").parent!!
}
