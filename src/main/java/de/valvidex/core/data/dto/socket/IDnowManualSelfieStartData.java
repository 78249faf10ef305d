/*
 * Start payload that pairs a session state with an immutable Data holding one isManualSelfie flag,
 * which the constructor forwards unchanged.
 */
package de.valvidex.core.data.dto.socket;

import de.valvidex.ai.websocket.SessionState;

public class IDnowManualSelfieStartData extends IDnowStartStateData<IDnowManualSelfieStartData.Data> {
    public IDnowManualSelfieStartData(SessionState state, boolean isManualSelfie) {
        super(state, new Data(isManualSelfie));
    }
    public static class Data implements IDnowDataPayload {
        private final boolean isManualSelfie;
        public Data(boolean isManualSelfie) {
            this.isManualSelfie = isManualSelfie;
        }
        public boolean isManualSelfie() {
            return this.isManualSelfie;
        }
    }
}
