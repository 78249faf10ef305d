package de.valvidex.core.presentation.presenters;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.domain.network.IDnowWebSocketClient;
import de.valvidex.core.util.processing.IDnowTrackerInterface;

public class HandleAppInBackgroundPresenter {

    private final String TAG = "HandleAppInBackgroundPresenter";

    /**
     * Runs when the app goes to the background; the tracker may be null, so it is used only when
     * present. A tracker thread waiting for frames is let go, since no frames come while paused.
     */
    public void puttingInBackground() {
        IDnowTrackerInterface idnowTracker = (IDnowTrackerInterface) IDnowOrchestrator.getInstance().tracker;
        if (idnowTracker != null)
            idnowTracker.releaseLockedThread();
    }

    /**
     * A socket that dropped while the app was in the background is opened again, unless it was
     * closed on purpose.
     */
    public void comingToForeground() {
        IDnowWebSocketClient webSocketClient = IDnowOrchestrator.getInstance().webSocketClient;
        if (webSocketClient != null && !webSocketClient.isOpen()
                && !webSocketClient.isForceDisconnectWebsocket())
            webSocketClient.connect();
    }
}
