/*
 * Event named "mrz_animation_started" with no attributes; the constructor only passes its name to
 * ReadIDEvent.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZAnimationStarted extends ReadIDEvent {

    public static final String NAME = "mrz_animation_started";

    public MRZAnimationStarted() {
        super(NAME);
    }

}
