package de.valvidex.core.ui.presenters;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;
import de.valvidex.core.processing.IDnowTrackerInterface;

public class HandleAppInBackgroundPresenter {

    private final String TAG = "HandleAppInBackgroundPresenter";

    /**
     * Runs when the app goes to the background; the sender and tracker may each be null, so each
     * is used only when present.
     */
    public void puttingInBackground() {
        // Read before handleAppInBackground runs, so the sender used below is the one that existed
        // when backgrounding began.
        MessageSender messageSender = IDnowOrchestrator.getInstance().messageSender;
        IDnowOrchestrator.getInstance().handleAppInBackground();
        IDnowTrackerInterface idnowTracker = IDnowOrchestrator.getInstance().trackerInterface;
        if (idnowTracker != null)
            idnowTracker.releaseLockedThread();
        // The cast assumes every MessageSender set here is a WebSocketSender; any other type
        // throws ClassCastException.
        if (messageSender != null)
            ((WebSocketSender) messageSender).onBackground();
    }

    public void comingToForeground() {
        MessageSender messageSender = IDnowOrchestrator.getInstance().messageSender;
        if (messageSender != null)
            ((WebSocketSender) messageSender).onForeground();
    }
}
