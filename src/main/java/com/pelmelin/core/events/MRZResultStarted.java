/*
 * Event named "mrz_result_started" that carries no attributes beyond its name.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZResultStarted extends ReadIDEvent {

    public static final String NAME = "mrz_result_started";

    public MRZResultStarted() {
        super(NAME);
    }

}
