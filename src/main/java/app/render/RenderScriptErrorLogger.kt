package app.render

import android.renderscript.RenderScript
import android.util.Log

/**
 * An error handler for a RenderScript instance that logs the errors
 */
internal class RenderScriptErrorLogger : RenderScript.RSErrorHandler() {
    /**
     * Runs for each error reported on the RenderScript instance. It only logs the message and the
     * number.
     */
    override fun run() {
        Log.w(
            "RSErrorHandlerLogger",
            "Renderscript error: $mErrorMessage Number: $mErrorNum"
        )
    }
}
