/*
 * Holds the window layout of the activity resumed most recently, as built by
 * ActivitySessionFactory.create, in current. All other lifecycle callbacks do nothing.
 */
package app.analytics.device

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.window.layout.WindowLayoutInfo

internal object ActivityTracker : Application.ActivityLifecycleCallbacks {

    var current: WindowLayoutInfo? = null
        private set

    override fun onActivityPaused(activity: Activity) {
        // ignore
    }

    override fun onActivityStarted(activity: Activity) {
        // ignore
    }

    override fun onActivityDestroyed(activity: Activity) {
        // ignore
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        // ignore
    }

    override fun onActivityStopped(activity: Activity) {
        // ignore
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // ignore
    }

    override fun onActivityResumed(activity: Activity) {
        // Each resume overwrites the value. Pausing or destroying an activity never clears it, so
        // it keeps the last resumed activity's layout until another activity resumes.
        current = ActivitySessionFactory.create(activity)
    }
}
