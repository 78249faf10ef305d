/*
 * Event named "mrz_result_finished" that stores the given result under the "result" attribute and
 * returns it from getResult.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZResultFinished extends ReadIDEvent {

    public static final String NAME = "mrz_result_finished";


    public MRZResultFinished(String result) {
        super(NAME);
        addAttribute("result", result);
    }

    public String getResult() {
        return getAttribute("result");
    }

}
