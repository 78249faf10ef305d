/*
 * Builds the main-thread HandlerDispatcher from an asynchronous Handler on the main Looper.
 * createHandler picks how to make that handler by API level, using reflection. mainDispatcher is
 * created once when the object initialises.
 */
package app.crash

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@SuppressLint("DiscouragedPrivateApi", "PrivateApi")
internal object MainDispatcherLoader {
    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val mainDispatcher: HandlerDispatcher? = runCatching {
        HandlerDispatcherImpl(
            createHandler(
                Looper.getMainLooper(),
                true
            )
        )
    }.getOrNull()

    @SuppressLint("DiscouragedPrivateApi", "PrivateApi")
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            // On API 28 and above, the static createAsync is called reflectively with a null
            // receiver. A missing method there throws and is not caught locally.
            if (Build.VERSION.SDK_INT >= 28) {
                val method = Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java as Class<*>
                )
                return method.invoke(null, looper) as Handler
            }
            // Below API 28, the hidden (Looper, Callback, boolean) constructor is tried. Only
            // NoSuchMethodException falls back to an ordinary Handler.
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    *arrayOf<Class<*>>(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType!!
                    )
                )
            } catch (ignored: NoSuchMethodException) {
                return Handler(looper)
            }
            // Passes a null callback and true as the async flag.
            return constructor.newInstance(
                *arrayOf<Any?>(
                    looper,
                    null,
                    true
                )
            )
        }
        return Handler(looper)
    }

    /**
     * Wraps any given handler, optionally named, without the async setup above.
     */
    fun createDispatcher(handler: Handler, name: String?): HandlerDispatcher =
        HandlerDispatcherImpl(handler, name)
}
