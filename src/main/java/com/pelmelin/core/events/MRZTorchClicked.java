/*
 * Event named "mrz_torch_clicked" that carries no attributes beyond its name.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZTorchClicked extends ReadIDEvent {

    public static final String NAME = "mrz_torch_clicked";

    public MRZTorchClicked() {
        super(NAME);
    }

}
