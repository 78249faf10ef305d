package app.ident.ui;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.idnow.support.InsightsTracker;

/**
 * Catches exceptions that escape an SDK thread: they are reported to Insights and a short toast
 * tells the user; any other crash goes to the handler installed before.
 */
public final class CrashToastHandler implements Thread.UncaughtExceptionHandler {

    private Application application;
    private Thread.UncaughtExceptionHandler previous;

    /**
     * Call this once. A second call would store this handler as its own previous one.
     */
    public void install(Application application) {
        this.application = application;
        // The earlier handler is kept so that main-thread crashes still reach it.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // The main thread cannot go on after an uncaught exception, so only background threads
        // (service controller, socket, capture) are kept alive here.
        if (thread != Looper.getMainLooper().getThread()) {
            InsightsTracker.logError("Uncaught exception in " + thread.getName() + ": " + error);
            // A toast must be shown on the main thread, hence the post.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(application, "Unexpected error: " + error.getClass().getSimpleName(),
                            Toast.LENGTH_SHORT).show());
            // Returning without delegating keeps the process running, but the failing thread
            // itself still ends.
            return;
        }
        // Main-thread failures are passed on unchanged.
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
