/*
 * Pairs a session state with one immutable confirm flag; the constructor builds the Data payload,
 * so callers supply only the state and the boolean.
 */
package de.valvidex.core.data.dto.socket;

import de.valvidex.ai.websocket.SessionState;

/**
 * Start data carrying the OCR confirmation flag.
 */
public class IDnowOcrConfirmStartData extends IDnowStartStateData<IDnowOcrConfirmStartData.Data> {
    public IDnowOcrConfirmStartData(SessionState state, boolean isConfirm) {
        super(state, new Data(isConfirm));
    }

    public static class Data implements IDnowDataPayload {
        private final boolean isConfirm;

        public Data(boolean isConfirm) {
            this.isConfirm = isConfirm;
        }

        public boolean isConfirm() {
            return isConfirm;
        }
    }
}
