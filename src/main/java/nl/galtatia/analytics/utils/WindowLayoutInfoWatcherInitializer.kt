package nl.galtatia.analytics.utils

import android.app.Application
import android.content.Context

import h8.a_2

import lifecycle.TraceHeader

/**
 * Initializer with no dependencies; on start it hooks the shared lifecycle callbacks into the
 * application.
 */
class WindowLayoutInfoWatcherInitializer: a_2<Unit> {
    override fun a(): List<Class<out a_2<*>>> {
        return emptyList()
    }

    override fun b(context: Context) {
        // The safe cast skips registration when the context is not an Application, instead of
        // throwing.
        val application = context.applicationContext as? Application
        application?.registerActivityLifecycleCallbacks(TraceHeader.callbacks)
    }
}
