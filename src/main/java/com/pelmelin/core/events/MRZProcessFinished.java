/*
 * Event named "mrz_process_finished" that carries no attributes beyond its name.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZProcessFinished extends ReadIDEvent {

    public static final String NAME = "mrz_process_finished";

    public MRZProcessFinished() {
        super(NAME);
    }

}
