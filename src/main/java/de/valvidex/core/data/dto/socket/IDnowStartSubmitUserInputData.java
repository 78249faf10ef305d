/*
 * Start payload carrying the user input results to submit, paired with the session state through
 * the generic base.
 */
package de.valvidex.core.data.dto.socket;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;

import java.util.List;

/**
 * Start data carrying the list of {@link UserInputResult} entries to submit.
 */
public class IDnowStartSubmitUserInputData extends IDnowStartStateData<IDnowStartSubmitUserInputData.Data>{
    public IDnowStartSubmitUserInputData(SessionState state, List<UserInputResult> userInputList) {
        super(state, new Data(userInputList));
    }

    public static class Data implements IDnowDataPayload {
        private final List<UserInputResult> userInputList;
        /**
         * The list is kept by reference, not copied, so changes the caller makes to it later are
         * seen through getUserInputList.
         */
        public Data(List<UserInputResult> userInputList) {
            this.userInputList = userInputList;
        }

        public List<UserInputResult> getUserInputList() {
            return userInputList;
        }
    }
}
