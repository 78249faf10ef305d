package app.ident.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import de.valvidex.core.presentation.base.IDnowBaseActivity;

/**
 * Clears FLAG_SECURE from the ident screens when they are created, so that the screen recording
 * of the session can capture them.
 */
public final class SecureFlagClearer implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only screens derived from IDnowBaseActivity are changed; other activities keep their
        // flags.
        if (activity instanceof IDnowBaseActivity) {
            // Cleared only at creation, so a screen that sets FLAG_SECURE again later keeps it.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The remaining lifecycle events need nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
