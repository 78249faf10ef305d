/*
 * Event named "mrz_manual_input_clicked" that carries no attributes beyond its name.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZManualInputClicked extends ReadIDEvent {

    public static final String NAME = "mrz_manual_input_clicked";

    public MRZManualInputClicked() {
        super(NAME);
    }

}
