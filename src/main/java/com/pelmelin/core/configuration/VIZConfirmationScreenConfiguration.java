/*
 * Holds three mutable flags for a VIZ confirmation screen, each with a setter and a boolean getter
 * named after the flag. A new instance shows only the VIZ image.
 */
package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import androidx.compose.runtime.Stable;

@Keep
public final class VIZConfirmationScreenConfiguration {
    public static final int $stable = 8;
    private boolean shouldShowFaceImage;
    private boolean shouldShowQRCodeImage;
    /**
     * Starts true while the other two flags start false, so the VIZ image stays on unless it is
     * set to false.
     */
    private boolean shouldShowVIZImage = true;

    @Stable
    public static void shouldShowVIZImage$annotations() {
    }

    public final void setShouldShowFaceImage(boolean shouldShowFaceImage) {
        this.shouldShowFaceImage = shouldShowFaceImage;
    }

    public final void setShouldShowQRCodeImage(boolean shouldShowQRCodeImage) {
        this.shouldShowQRCodeImage = shouldShowQRCodeImage;
    }

    public final void setShouldShowVIZImage(boolean shouldShowVIZImage) {
        this.shouldShowVIZImage = shouldShowVIZImage;
    }

    public final boolean shouldShowFaceImage() {
        return this.shouldShowFaceImage;
    }

    public final boolean shouldShowQRCodeImage() {
        return this.shouldShowQRCodeImage;
    }

    public final boolean shouldShowVIZImage() {
        return this.shouldShowVIZImage;
    }
}
