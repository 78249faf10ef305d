package de.valvidex.core.presentation.capture.video;

import android.content.Context;
import android.util.DisplayMetrics;

import de.valvidex.core.domain.storage.IDnowDataStorageManager;

/**
 * Size, density, frame rate and bit rate of a screen recording, taken from the device screen. The
 * recording settings from the resources give the minimum resolution and frame rate.
 */
public class RecorderConfig {
    private final int width;
    private final int height;
    private final int density;
    private final int frameRate;
    private final int minWidth;
    private final int minHeight;

    public RecorderConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The encoder needs even dimensions.
        this.width = metrics.widthPixels & ~1;
        // Clearing the lowest bit rounds an odd size down, e.g. 2401 becomes 2400.
        this.height = metrics.heightPixels & ~1;
        this.density = metrics.densityDpi;
        var recording = IDnowDataStorageManager.getInstance().getRecording();
        // At least 30 fps: a server minimum of 24 still gives 30, and one of 60 gives 60.
        this.frameRate = Math.max(30, recording != null ? recording.getMinFps() : 0);
        // Without recording settings both minimums are 0, so isAcceptable always holds.
        this.minWidth = recording != null ? recording.getMinWidth() : 0;
        this.minHeight = recording != null ? recording.getMinHeight() : 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDensity() {
        return density;
    }

    public int getFrameRate() {
        return frameRate;
    }

    // About 0.2 bits per pixel and frame, e.g. 1080x2400 at 30 fps gives 15.5 Mbit/s.
    public int getBitRate() {
        // The product is taken in long before the division so it does not overflow int.
        return (int) (width * (long) height * frameRate / 5);
    }

    /** The screen meets the minimum recording resolution the server asks for. */
    public boolean isAcceptable() {
        // Short side is compared with short side and long with long, so orientation does not
        // matter: a 1080x2400 screen meets a 1920x1080 minimum.
        return Math.min(width, height) >= Math.min(minWidth, minHeight)
                && Math.max(width, height) >= Math.max(minWidth, minHeight);
    }
}
