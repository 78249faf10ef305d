/*
 * Event named "mrz_camera_permission_declined" with no attributes; the constructor only passes its
 * name to ReadIDEvent.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZCameraPermissionDeclined extends ReadIDEvent {

    public static final String NAME = "mrz_camera_permission_declined";

    public MRZCameraPermissionDeclined() {
        super(NAME);
    }

}
