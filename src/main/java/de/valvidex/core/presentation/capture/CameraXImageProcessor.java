package de.valvidex.core.presentation.capture;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.data.model.IDnowImageBuffer.Type;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTensorFlowHelper;

import java.nio.ByteBuffer;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageCapture;

import app.idnow.support.BitmapProcessor;
import app.idnow.support.CountdownTimerHolder;
import app.idnow.support.DefaultMarker;
import app.idnow.support.RenderListener;
import app.idnow.support.TimerHandle;
import app.idnow.support.TimerListener;

/**
 * Processes frames from CameraX for both automatic analysis and manual capture.
 */
public class CameraXImageProcessor implements IDnowTensorFlowHelper.DetectorListener {

    /**
     * Holds the NV21 bytes together with the source plane sizes. The Y size later marks where the
     * grayscale part ends.
     */
    public static class IDnowNV21
    {
        public byte[] byteData;
        public int yPlaneSize;
        public int vPlaneSize;
        public int uPlaneSize;
    }

    // Interface that requires the results if requesting a new preview frame
    public interface PreviewFrameRequestResult {
        /**
         *
         * @param bmp the returned image, can be null
         */
        void onBitmapReady(Bitmap bmp);
    }

    // Interface that should be implemented if the polling request is used
    public interface ManualPollingInterface {
        void requestNewPreviewFrame(PreviewFrameRequestResult requestListener, int requestedWidth, int requestedHeight);
    }

    public interface PreviewCallback {
        boolean isManualCaptureMode();
        void onFramesReady(@NonNull IDnowImageBuffer nv21Buffer, @NonNull IDnowImageBuffer grayBuffer);
        void onManualCaptureFailed(@NonNull ImageCaptureException error);
        boolean canProcessFrame();
        boolean shouldUseTensorFlow();
    }

    @NonNull
    private final PreviewCallback previewCallback;

    @NonNull
    private final IDnowCameraData cameraData;

    @NonNull
    private final IDnowTensorFlowHelper tensorFlowHelper;

    public CameraXImageProcessor(
            @NonNull PreviewCallback previewCallback,
            @NonNull IDnowCameraData cameraData,
            @NonNull IDnowTensorFlowHelper tensorFlowHelper) {

        this.previewCallback = previewCallback;
        this.cameraData = cameraData;
        this.tensorFlowHelper = tensorFlowHelper;
        this.tensorFlowHelper.setDetectorListener(this);
    }

    // Returns an analyzer object which can be attached as an usecase to CameraX
    public Analyzer getAutomaticCaptureAnalyzer() {
        return new Analyzer();
    }

    // Returns an object which periodically requests new preview frames
    public ManualPollingAnalyzer getManualPollingAnalyzer(ManualPollingInterface manualPollingInterface) {
        return new ManualPollingAnalyzer(manualPollingInterface);
    }

    // Returns an object which can be send as callback to the takePicture() function of CameraX
    public ManualCaptureCallback getManualCaptureCallback() {
        return new ManualCaptureCallback();
    }

    // Converts the Yuv_420_888 image to a proper NV21 image
    private IDnowNV21 convertYuvToNv21(Image image) {
        // Plane 0 is Y, 1 is U, 2 is V, as in YUV_420_888.
        Image.Plane[] planes = image.getPlanes();

        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();

        int width = image.getWidth();
        int height = image.getHeight();
        int ySize = width * height;

        int nv21Format = image.getFormat();
        // The buffer size comes from the image format's bits per pixel. For 12 bits, 640x480 gives
        // 307200*12/8 = 460800 bytes.
        int bufferSize = ySize * ImageFormat.getBitsPerPixel(nv21Format) / 8;

        // alignment: rowDistance >= width
        int rowDistance = planes[0].getRowStride();
        // alignment: pixelDistance >= 1
        int pixelDistance = planes[1].getPixelStride();

        // The NV21 object that is returned
        IDnowNV21 nv21 = new IDnowNV21();
        nv21.byteData = new byte[bufferSize];

        // Keep a reminder of the different parts written into the byte array
        nv21.yPlaneSize = yBuffer.remaining();
        nv21.vPlaneSize = vBuffer.remaining();
        nv21.uPlaneSize = uBuffer.remaining();

        // Copy Y data into the nv21 byte container
        int rowOffset = rowDistance - width;
        int bufferIndex = 0;
        // just copy the Y values and skip the zero padding of the row
        if (width == rowDistance) {
            // single memcpy to avoid a loop
            yBuffer.get(nv21.byteData, bufferIndex, ySize);
            bufferIndex = ySize;
        } else {
            // slow memcpy -> go row by row
            for (int i = 0; i < height; i++) {
                yBuffer.get(nv21.byteData, bufferIndex, width);
                bufferIndex += width;
                // The last row can have no padding after it, so the skip stops there instead of
                // going past the limit.
                if (yBuffer.limit() > yBuffer.position() + rowOffset) {
                    yBuffer.position(yBuffer.position() + rowOffset);
                } else {
                    break;
                }
            }
        }

        // With a pixelDistance/stride of 1 the U and V planes are separate, so only half of the line is read per plane
        // Otherwise the interleaved V/U line is copied whole
        width = pixelDistance == 1 ? width / 2 : width;
        // The final interleaved chroma row is handled separately below, because the last row of the
        // buffer is shorter than the row stride; separate planes are read row by row to the end.
        for (int iRow = 0; iRow < height / 2 - (pixelDistance == 1 ? 0 : 1); iRow++) {
            if (pixelDistance == 1) {
                for (int iCol = 0; iCol < width; iCol++) {
                    // V first, U second
                    nv21.byteData[bufferIndex++] = vBuffer.get(); // V
                    nv21.byteData[bufferIndex++] = uBuffer.get(); // U
                    if (iCol == width - 1 && iRow < height / 2 - 1) {
                        // The chroma rows have their own padding, skip it at the end of each row
                        uBuffer.position(uBuffer.position() + planes[1].getRowStride() - width);
                        vBuffer.position(vBuffer.position() + planes[2].getRowStride() - width);
                    }
                }
            } else {
                // In this case we can copy the whole line
                vBuffer.get(nv21.byteData, bufferIndex, width); // V
                vBuffer.position(vBuffer.position() + rowOffset); // Jump
                bufferIndex += width; // go forward
            }
        }
        // fill the last line
        if (pixelDistance != 1) {
            // Copy the remaining interleaved V/U values of the last line
            vBuffer.get(nv21.byteData, bufferIndex, width - pixelDistance + 1);
        }
        return nv21;
    }

    // Rotates an NV21 byte array by the given multiple of 90 degrees
    private static byte[] rotateNV21(byte[] input, int width, int height, int rotation) {
        if (rotation == 0) {
            return input;
        }
        // Only 90, 180 and 270 are accepted. Zero returns the input itself, not a copy.
        if (rotation % 90 != 0 || rotation < 0 || rotation > 270) {
            throw new IllegalArgumentException("0 <= rotation < 360, rotation % 90 == 0");
        }

        byte[] output = new byte[input.length];
        int frameSize = width * height;
        boolean swapAxes = rotation % 180 != 0;
        // rotation % 270 is zero only for 270, so columns are mirrored for 90 and 180.
        boolean flipX = rotation % 270 != 0;
        boolean flipY = rotation >= 180;

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int yIn = row * width + col;
                // Each 2x2 block of Y shares one V/U pair, which starts at the even column in the
                // chroma row row/2.
                int vIn = (row >> 1) * width + frameSize + (col & ~1);
                int uIn = vIn + 1;

                int outWidth = swapAxes ? height : width;
                int outHeight = swapAxes ? width : height;
                int outCol = swapAxes ? row : col;
                int outRow = swapAxes ? col : row;
                if (flipX) {
                    outCol = outWidth - outCol - 1;
                }
                if (flipY) {
                    outRow = outHeight - outRow - 1;
                }

                // Chroma is written once per covered Y pixel. Later writes in the same 2x2 block
                // overwrite with the same values.
                int vOut = (outRow >> 1) * outWidth + frameSize + (outCol & ~1);
                int uOut = vOut + 1;
                output[outRow * outWidth + outCol] = (byte) (input[yIn] & 0xff);
                output[vOut] = (byte) (input[vIn] & 0xff);
                output[uOut] = (byte) (input[uIn] & 0xff);
            }
        }
        return output;
    }

    // A method to process the image and notify the listener that the frame is ready
    @SuppressLint("UnsafeOptInUsageError")
    private void processFrameAndNotify(@NonNull ImageProxy imageProxy) {

        Image image = imageProxy.getImage();

        if (image != null) {
            int previewWidth = image.getWidth();
            int previewHeight = image.getHeight();

            // The first frame fixes the camera size. The polling path waits until it is set.
            if (cameraData.width == -1 || cameraData.height == -1) {
                cameraData.width = previewWidth;
                cameraData.height = previewHeight;
            }

            // Create the NV21 Bitmap (orientation is probably not correct!)
            IDnowNV21 nv21 = convertYuvToNv21(image);

            // Rotate NV21 Bitmap
            IDnowNV21 nv21Rotated = new IDnowNV21();
            // The rotated frame keeps the source width and height order for the buffer's height
            // and width arguments.
            nv21Rotated.byteData = rotateNV21(nv21.byteData, previewWidth, previewHeight, imageProxy.getImageInfo().getRotationDegrees());

            // The first yPlaneSize bytes of the rotated NV21 array are the luma, which is used as
            // the grayscale image.
            byte[] rotatedNV21GrayArray = new byte[nv21.yPlaneSize];
            System.arraycopy(nv21Rotated.byteData, 0, rotatedNV21GrayArray, 0, nv21.yPlaneSize);

            IDnowImageBuffer nv21Frame = new IDnowImageBuffer(
                    nv21Rotated.byteData,
                    previewHeight,
                    previewWidth,
                    Type.NV21,
                    0);

            IDnowImageBuffer grayFrame = new IDnowImageBuffer(
                    rotatedNV21GrayArray,
                    previewHeight,
                    previewWidth,
                    Type.GRAYSCALE,
                    0,
                    nv21Frame.getId());

            if (previewCallback.shouldUseTensorFlow()) {
                // Send the frame to TensorFlow Helper for processing
                // If valid the helper will call the previewCallback on its own.
                tensorFlowHelper.checkCardPositionAndQuality(nv21Frame, grayFrame);
            } else {
                // Discard any pending detection before passing the frame on directly
                tensorFlowHelper.cleanupPreviousDetection();
                previewCallback.onFramesReady(nv21Frame, grayFrame);
            }
        }
        // The proxy must always be closed, or CameraX stops delivering frames. This runs even when
        // getImage returns null.
        imageProxy.close();
    }

    @Override
    public void onTensorFlowFrameValid(
            @NonNull IDnowImageBuffer nv21Frame,
            @NonNull IDnowImageBuffer grayFrame) {

        previewCallback.onFramesReady(nv21Frame, grayFrame);
    }

    @SuppressLint("UnsafeOptInUsageError")
    public class Analyzer implements ImageAnalysis.Analyzer {
        @Override
        public void analyze(@NonNull ImageProxy imageProxy) {
            // Skipped frames also drop any pending detection, so a stale TensorFlow result is not
            // delivered later.
            if (!previewCallback.canProcessFrame() || previewCallback.isManualCaptureMode()) {
                //Skip this frame
                imageProxy.close();
                tensorFlowHelper.cleanupPreviousDetection();
                return;
            }
            try {
                processFrameAndNotify(imageProxy);
            } catch (Exception e) {
                // Closes the proxy when processing fails before its own close. Closing twice is
                // ignored by CameraX.
                imageProxy.close();
            }
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    public class ManualPollingAnalyzer implements PreviewFrameRequestResult
    {
        /**
         * Polls every 20 ms for up to 30 s. After that onFinish clears the handle and polling
         * stops until it is restarted.
         */
        private final int POLLING_TIMEOUT = 30000;
        private final int POLL_INTERVAL = 20;

        private final ManualPollingInterface manualPollingInterface;
        private final DefaultMarker countDownTimerFactory = new DefaultMarker();
        private TimerHandle pollingTimer;
        private final RenderListener imageProcessor;

        public ManualPollingAnalyzer(ManualPollingInterface manualPollingInterface) {
            this.manualPollingInterface = manualPollingInterface;
            IDnowOrchestrator core = IDnowOrchestrator.getInstance();
            imageProcessor = core.syncState;
        }

        public void startPolling() {
            // If there is a timer stop it and create a new one
            if (null != pollingTimer) {
                // Restarting cancels the previous countdown, so two timers never poll at once.
                CountDownTimer cdt = ((CountdownTimerHolder) pollingTimer).timer;
                if (null != cdt) {
                    cdt.cancel();
                }
            }

            TimerListener tickListener = new TimerListener() {
                @Override
                public void onFinish() {
                    pollingTimer = null;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (null != manualPollingInterface &&
                            cameraData.width != -1 &&
                            cameraData.height != -1) {
                        // Height is passed as the requested width and width as the height, to
                        // match the rotated orientation.
                        manualPollingInterface.requestNewPreviewFrame(ManualPollingAnalyzer.this, cameraData.height, cameraData.width);
                    }
                }
            };
            CountdownTimerHolder cdt = new CountdownTimerHolder(POLLING_TIMEOUT, POLL_INTERVAL, tickListener);
            CountDownTimer cd = cdt.timer;
            if (null != cd) {
                cd.start();
            }
            pollingTimer = cdt;
        }

        public void stopPolling() {
            if (null != pollingTimer) {
                CountDownTimer cdt = ((CountdownTimerHolder) pollingTimer).timer;
                if (null != cdt) {
                    cdt.cancel();
                }
                pollingTimer = null;
            }
        }

        // When polling the resulting manual frame is returned in this callback
        @Override
        public void onBitmapReady(Bitmap bmp) {
            if (bmp != null && cameraData.width != -1 && cameraData.height != -1) {
                int width = cameraData.width;
                int height = cameraData.height;

                // continue with the image correction/processing
                IDnowBitmap idnowBitmap =
                        ( (BitmapProcessor)
                                imageProcessor
                        ).scale(
                                new IDnowBitmap( bmp ),
                                height, width
                        );

                if (idnowBitmap != null && idnowBitmap.getBitmap() != null) {
                    Bitmap outputBitmap = idnowBitmap.getBitmap();

                    // convert to NV21 Bitmap
                    byte[] nv21;
                    {
                        //input = width * height
                        int frameSize = outputBitmap.getWidth() * outputBitmap.getHeight();

                        int[] argb = new int[frameSize];
                        outputBitmap.getPixels(argb, 0, outputBitmap.getWidth(), 0, 0, outputBitmap.getWidth(), outputBitmap.getHeight());

                        // NV21 uses 1.5 bytes per pixel: the Y plane followed by interleaved V/U
                        // at quarter resolution.
                        nv21 = new byte[frameSize * 3 / 2];

                        int yIndex = 0;
                        int uvIndex = frameSize;

                        int index = 0;
                        for (int j = 0; j < outputBitmap.getHeight(); j++) {
                            for (int i = 0; i < outputBitmap.getWidth(); i++) {

                                int R = (argb[index] & 0xff0000) >> 16;
                                int G = (argb[index] & 0xff00) >> 8;
                                int B = (argb[index] & 0xff);

                                //well known RGB to YUV algorithm
                                int Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                                int U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                                int V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                                //nv21 has an array of Y values of end, and then paired V and U values
                                //U and V are also 1/4 the size of Y. because each U and V is the "quarter"
                                //that corresponds to four Y's.
                                //so, for each Y, we're sampling alternating U's and V's, one for each Y.
                                nv21[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));

                                // index is a running pixel count, so on odd-width rows its parity
                                // shifts relative to the column.
                                if (j % 2 == 0 && index % 2 == 0) {
                                    nv21[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                                    nv21[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                                }

                                index++;
                            }
                        }
                    }
                    IDnowImageBuffer nv21Frame = new IDnowImageBuffer(nv21, height, width, Type.NV21, 0);

                    byte[] rotatedNV21GrayArray = nv21;
                    // The gray frame shares the full NV21 array and is typed NV21, unlike the
                    // camera path, which uses a Y-only grayscale copy.
                    IDnowImageBuffer grayFrame = new IDnowImageBuffer(rotatedNV21GrayArray, height, width, Type.NV21, 0);

                    previewCallback.onFramesReady(nv21Frame, grayFrame);
                }
            }
        }
    }


    public class ManualCaptureCallback extends ImageCapture.OnImageCapturedCallback {
        @Override
        public void onCaptureSuccess(@NonNull ImageProxy imageProxy) {
            super.onCaptureSuccess(imageProxy);
            try {
                processFrameAndNotify(imageProxy);
            } catch (Exception e) {
                // Only the cause is passed on, and it may be null. The proxy is still closed in
                // finally.
                previewCallback.onManualCaptureFailed( new ImageCaptureException( 0, "Exception thrown while processing image", e.getCause() ) );
            } finally {
                imageProxy.close();
            }

        }

        @Override
        public void onError(@NonNull ImageCaptureException error) {
            super.onError(error);
            previewCallback.onManualCaptureFailed(error);
        }
    }
}
