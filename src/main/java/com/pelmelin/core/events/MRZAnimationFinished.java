/*
 * Event named "mrz_animation_finished" that stores a result attribute and, when supplied, a method
 * attribute, and reads both back through getters from the ReadIDEvent attribute store.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZAnimationFinished extends ReadIDEvent {

    public static final String NAME = "mrz_animation_finished";


    public MRZAnimationFinished(String result) {
        this(result, null);
    }

    public MRZAnimationFinished(String result, String method) {
        super(NAME);
        addAttribute("result", result);
        // A null method is skipped, so the one-argument constructor adds no method key.
        if (method != null) {
            addAttribute("method", method);
        }
    }

    public String getMethod() {
        return getAttribute("method");
    }

    public String getResult() {
        return getAttribute("result");
    }

}
