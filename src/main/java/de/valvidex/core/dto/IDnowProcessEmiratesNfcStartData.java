/*
 * Start payload for the Emirates NFC step: it pairs a session state with the card's public data,
 * passed as a string and kept unchanged in an immutable Data.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

public class IDnowProcessEmiratesNfcStartData extends IDnowStartStateData<IDnowProcessEmiratesNfcStartData.Data> {

    public IDnowProcessEmiratesNfcStartData(SessionState state, String cardPublicData) {
        super(state, new Data(cardPublicData));
    }

    public static class Data implements IDnowDataPayload {
        private final String cardPublicData;

        public Data(String cardPublicData) {
            this.cardPublicData = cardPublicData;
        }

        public String getCardPublicData() {
            return cardPublicData;
        }
    }

}
