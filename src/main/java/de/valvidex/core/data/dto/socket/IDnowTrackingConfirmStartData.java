/*
 * Start payload that carries two session states: the first constructor argument becomes the base
 * class state, while the second is kept in the immutable Data as currentState.
 */
package de.valvidex.core.data.dto.socket;

import de.valvidex.ai.websocket.SessionState;

public class IDnowTrackingConfirmStartData extends IDnowStartStateData<IDnowTrackingConfirmStartData.Data> {

    public IDnowTrackingConfirmStartData(SessionState state, SessionState currentState) {
        super(state, new Data(currentState));
    }

    public static class Data implements IDnowDataPayload {
        private final SessionState currentState;
        public Data(SessionState currentState) {
            this.currentState = currentState;
        }

        public SessionState getCurrentState() {
            return currentState;
        }
    }
}
