/*
 * Event named "nfc_manual_input_finished" that stores the given result under the "result"
 * attribute and returns it from getResult.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class NFCManualInputFinished extends ReadIDEvent {

    public static final String NAME = "nfc_manual_input_finished";


    public NFCManualInputFinished(String result) {
        super(NAME);
        addAttribute("result", result);
    }

    public String getResult() {
        return getAttribute("result");
    }

}
