/*
 * Tracks the user feedback step without sending anything: onStart logs the start and records the
 * given state, and onResult logs completion and defers to the base class, which calls stop and
 * wraps the response with that state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.UserFeedbackResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.util.AnalyticsTracker;

public class IDnowUserFeedbackService extends IdnowAbstractService<UserFeedbackResponse> {
    @Override
    public IDnowResponseWrapper<UserFeedbackResponse> onResult(WebSocketResponse response) {
        AnalyticsTracker.log("User Feedback finished*");
        return super.onResult(response);
    }

    @Override
    public void onStart(IDnowStartStateData data) {
        AnalyticsTracker.log("User Feedback started*");
        currentState = data.getState();
    }

    public IDnowUserFeedbackService(MessageSender sender) {
        super(sender);
    }
}
