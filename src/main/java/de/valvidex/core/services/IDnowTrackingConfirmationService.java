/*
 * Confirms document tracking for the front or back side. onStart takes the side from its state,
 * decides whether tracking succeeded, and sends that flag in a tracking confirmation request over
 * the WebSocket sender. Success is assumed when ConfigManager's isEnabled is true and the
 * payload's tracking state is a capture or classification step. Otherwise the side's stored frame
 * and quad from the shared DataStore singleton go to the tracker. onResult logs completion for the
 * side, calls the empty stop hook and wraps the response with the stored state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.data.CameraFrame;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.dto.IDnowTrackingConfirmStartData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.Quad;

public class IDnowTrackingConfirmationService implements IDnowService {
    private SessionState currentState;
    private MessageSender sender;
    private IDnowTrackerInterface tracker;
    /**
     * DataStore singleton that holds the front and back frames and quads onStart falls back on.
     */
    private DataStore storageManager;

    public IDnowTrackingConfirmationService(
            MessageSender sender,
            IDnowTrackerInterface tracker
    ) {
        this.sender = sender;
        this.tracker = tracker;
        this.storageManager = DataStore.getInstance();
    }

    /**
     * Returns false without calling the tracker if either input is null; otherwise it returns
     * setTarget's result. Treating points as x,y pairs, corners (0,0), (3,4) and (3,10) give width
     * 5 and height 6, each truncated to int; the quad needs at least six entries.
     */
    private boolean evaluateTracking(CameraFrame cameraFrame, Quad quad) {
        if (cameraFrame == null || quad == null ) {
            return false;
        }

        ConfigManager.getInstance().isEnabled();

        // target width and height are the lengths of the quad's first two edges
        return tracker.setTarget(
                cameraFrame,
                quad,
                (int) Double.valueOf(
                        Math.sqrt(
                                Math.pow(((double) quad.points[3]) - ((double) quad.points[1]), 2) +
                                        Math.pow(((double) quad.points[2]) - ((double) quad.points[0]), 2)
                        )
                ).doubleValue(),
                (int) Double.valueOf(
                        Math.sqrt(
                                Math.pow(((double) quad.points[5]) - ((double) quad.points[3]), 2) +
                                        Math.pow(((double) quad.points[4]) - ((double) quad.points[2]), 2)
                        )
                ).doubleValue()
        );
    }


    @Override
    public IDnowResponseWrapper onResult(WebSocketResponse response) {
        // Any other state, or a null one, leaves the message empty, and it is still logged.
        String str = "";
        if(currentState != null) {
            switch (currentState) {
                case FRONT_TRACKING_CONFIRMATION: {
                    str = "Front Tracking Confirm finished*";
                    break;
                }
                case BACK_TRACKING_CONFIRMATION: {
                    str =  "Back Tracking Confirm finished*";
                    break;
                }
            }
        }
        AnalyticsTracker.log(str);
        stop();
        return new IDnowResponseWrapper<>(currentState, response);
    }

    @Override
    public void onStart(IDnowStartStateData data) {
        // Throws ClassCastException unless the start data is an IDnowTrackingConfirmStartData; the
        // variable keeps its declared type, so getData is cast again below.
        data = (IDnowTrackingConfirmStartData) data;
        currentState = data.getState();

        String str = "";
        if(currentState != null) {
            switch (currentState) {
                case FRONT_TRACKING_CONFIRMATION: {
                    str = "Front Tracking Confirm started*";
                    break;
                }
                case BACK_TRACKING_CONFIRMATION: {
                    str =  "Back Tracking Confirm started*";
                    break;
                }
            }
        }
        AnalyticsTracker.log(str);

        // This state comes from the payload and is separate from currentState; it alone decides
        // whether the tracker can be skipped.
        SessionState trackingState = ((IDnowTrackingConfirmStartData.Data) data.getData()).getCurrentState();

        Boolean isTrackSuccess = false;
        // For example, with config enabled and trackingState FRONT_CLASSIFICATION the flag is true
        // with no tracker call; with config disabled and currentState FRONT_TRACKING_CONFIRMATION,
        // the front frame and quad are evaluated.
        if(ConfigManager.getInstance().isEnabled()
            &&
            (trackingState == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE
            || trackingState == SessionState.BACK_DOCUMENT_IMAGE_CAPTURE
            || trackingState == SessionState.FRONT_CLASSIFICATION
            || trackingState == SessionState.BACK_CLASSIFICATION)) {
            isTrackSuccess = true;
        } else {
            // Any state other than front confirmation, including null, uses the back frame and
            // quad.
            if(currentState != null && currentState == SessionState.FRONT_TRACKING_CONFIRMATION) {
                isTrackSuccess = evaluateTracking(storageManager.frontFrame, storageManager.frontQuad);
            } else {
                isTrackSuccess = evaluateTracking(storageManager.backFrame, storageManager.backQuad);
            }
        }

        isTrackSuccess.toString().toUpperCase();

        // Requires sender to be a WebSocketSender; the request carries this id, the session token,
        // the state and the success flag.
        int id = ((WebSocketSender) sender).getId();
        ((WebSocketSender) sender).send(RequestFactory.createTrackingConfirmationRequest(
                id,
                ((WebSocketSender) sender).sessionToken,
                currentState,
                isTrackSuccess
        ), currentState);
    }

    public void stop() {
    }
}
