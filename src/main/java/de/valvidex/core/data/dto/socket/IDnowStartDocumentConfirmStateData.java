/*
 * Start payload for confirming a document image: it pairs a session state with an immutable Data
 * holding an image id and a confirm flag.
 */
package de.valvidex.core.data.dto.socket;

import de.valvidex.ai.websocket.SessionState;

public class IDnowStartDocumentConfirmStateData extends IDnowStartStateData<IDnowStartDocumentConfirmStateData.Data> {
    public IDnowStartDocumentConfirmStateData(SessionState state, int id, boolean isConfirmed) {
        super(state, new Data(id, isConfirmed));
    }

    public static class Data implements IDnowDataPayload {
        private final boolean isConfirm;
        private final int imageId;

        /**
         * Arguments come in (imageId, isConfirm) order, matching the outer constructor's (id,
         * isConfirmed).
         */
        public Data(int imageId, boolean isConfirm) {
            this.isConfirm = isConfirm;
            this.imageId = imageId;
        }

        public int getImageId() {
            return imageId;
        }

        public boolean isConfirm() {
            return isConfirm;
        }
    }
}
