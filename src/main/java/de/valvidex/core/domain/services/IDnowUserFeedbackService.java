/*
 * Handles the user feedback step by recording start and finish events. onStart only stores the
 * step state and sends no request, and onResult leaves wrapping of the response to the base class.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.UserFeedbackResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;

import app.idnow.support.InsightsTracker;

/**
 * Handles the user feedback step.
 */
public class IDnowUserFeedbackService extends IdnowAbstractService<UserFeedbackResponse>
{
    /**
     * IDnowUserFeedbackService constructor
     *
     * @param idsi SenderInterface
     */
    public IDnowUserFeedbackService(IDnowSenderInterface idsi)
    {
        super(idsi);
    }

    @Override
    public IDnowResponseWrapper<UserFeedbackResponse> onResult(WebSocketResponse wr) {
        InsightsTracker.recordEvent2("User Feedback finished*");
        return super.onResult(wr);
    }

    @Override
    public void onStart(IDnowStartStateData stateData)
    {
        InsightsTracker.recordEvent2("User Feedback started*");
		// No request follows, unlike the other step services here; storing the state is all this
		// method does after recording the event.
		currentState = stateData.getState();
    }
}
