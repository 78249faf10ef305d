/*
 * Event named "mrz_help_started" that carries no attributes beyond its name.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZHelpStarted extends ReadIDEvent {

    public static final String NAME = "mrz_help_started";

    public MRZHelpStarted() {
        super(NAME);
    }

}
