/*
 * Event named "mrz_help_clicked" that carries no attributes beyond its name.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZHelpClicked extends ReadIDEvent {

    public static final String NAME = "mrz_help_clicked";

    public MRZHelpClicked() {
        super(NAME);
    }

}
