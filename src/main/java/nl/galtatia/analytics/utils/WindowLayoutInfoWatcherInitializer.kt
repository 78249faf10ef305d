/*
 * An AndroidX App Startup initializer, with no dependencies, that registers ActivityTracker for
 * activity lifecycle callbacks.
 */
package nl.galtatia.analytics.utils

import android.app.Application
import android.content.Context

import androidx.startup.Initializer
import app.analytics.device.ActivityTracker

class WindowLayoutInfoWatcherInitializer: Initializer<Unit> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    override fun create(context: Context) {
        // A non-Application context makes this cast null, so nothing is registered.
        val application = context.applicationContext as? Application
        application?.registerActivityLifecycleCallbacks(ActivityTracker)
    }
}
