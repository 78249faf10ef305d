package app.analytics.device

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.window.layout.DisplayFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch

/**
 * Window layout of a resumed activity. The returned info is live: its display features follow
 * the tracker's updates for as long as the activity's lifecycle scope runs.
 */
internal object ActivitySessionFactory {
    fun create(activity: Activity): WindowLayoutInfo {
        // This is a copy-on-write list, so readers on other threads iterate a stable snapshot
        // while updates arrive.
        val features = CopyOnWriteArrayList<DisplayFeature>()
        (activity as? LifecycleOwner)?.lifecycleScope?.launch {
            // Collection stops when the lifecycle scope is cancelled, which happens when the
            // activity is destroyed.
            WindowInfoTracker.getOrCreate(activity).windowLayoutInfo(activity).collect { info ->
                features.clear()
                features.addAll(info.displayFeatures)
            }
        }
        // The info is returned before the first update arrives, so the features may start empty.
        // Without a LifecycleOwner they stay empty.
        return WindowLayoutInfo(features)
    }
}
