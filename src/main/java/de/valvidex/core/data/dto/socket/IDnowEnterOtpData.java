/*
 * Start payload for an OTP entry step: the constructor packs the OTP operation and code into an
 * immutable nested Data, which the generic base pairs with the session state.
 */
package de.valvidex.core.data.dto.socket;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;

public class IDnowEnterOtpData extends IDnowStartStateData<IDnowEnterOtpData.Data> {
    public IDnowEnterOtpData(SessionState state, OtpAuthOperation otpAuthOperation, String otp) {
        super(state, new Data(otpAuthOperation, otp));
    }

    public static class Data implements IDnowDataPayload {
        private final OtpAuthOperation otpAuthOperation;
        private final String otpCode;

        /**
         * Both values are stored as given; nothing here checks the code's format or null.
         */
        public Data(OtpAuthOperation otpAuthOperation, String otpCode) {
            this.otpAuthOperation = otpAuthOperation;
            this.otpCode = otpCode;
        }

        public OtpAuthOperation getOtpAuthOperation() {
            return otpAuthOperation;
        }

        public String getOtpCode() {
            return otpCode;
        }
    }
}
