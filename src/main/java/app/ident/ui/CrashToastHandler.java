package app.ident.ui;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.idnow.support.InsightsTracker;

/**
 * Exceptions that escape a background thread (the SDK's threads are not told apart from others by
 * name) are reported to Insights and a short toast is posted; every crash then goes to the handler
 * installed before, which on a phone ends the process, so the toast may not show.
 */
public final class CrashToastHandler implements Thread.UncaughtExceptionHandler {

    private Application application;
    private Thread.UncaughtExceptionHandler previous;

    public void install(Application application) {
        this.application = application;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // The toast needs the main thread, which cannot go on after its own uncaught exception, so
        // only background threads (service controller, socket, capture) are reported and toasted.
        // Their crash is handed on too: the thread is dead, and its work would be lost silently.
        if (thread != Looper.getMainLooper().getThread()) {
            InsightsTracker.logError("Uncaught exception in " + thread.getName() + ": " + error);
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(application, "Unexpected error: " + error.getClass().getSimpleName(),
                            Toast.LENGTH_SHORT).show());
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
