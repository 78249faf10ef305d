/*
 * Event named "mrz_help_finished" that stores the given result under the "result" attribute and
 * returns it from getResult.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZHelpFinished extends ReadIDEvent {

    public static final String NAME = "mrz_help_finished";


    public MRZHelpFinished(String result) {
        super(NAME);
        addAttribute("result", result);
    }

    public String getResult() {
        return getAttribute("result");
    }

}
