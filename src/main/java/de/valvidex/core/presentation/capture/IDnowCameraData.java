package de.valvidex.core.presentation.capture;

/**
 * The camera in use: its lens (a CameraSelector lens-facing value) and the frame size, which stays
 * -1 until the first frame has arrived.
 */
public class IDnowCameraData {
    public int cameraId;
    /**
     * Reset to -1 on a lens switch, so the first frame of the new lens sets the size again.
     */
    public int width = -1;
    public int height = -1;
    // Rotation in degrees of the stored frames; the processor already turns them upright.
    public int orientation;
}
