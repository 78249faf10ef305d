/*
 * Sends one selfie image for frontal face verification each time a start arrives. onStart takes
 * the session state and, for manual-selfie start data, the manual flag; it then builds a JPEG from
 * either the stored selfie bytes or the newest camera frame in the data center. It sends that JPEG
 * through the inherited sender with a fresh request ID. If no image is available, nothing is sent.
 * onResult records an insights event and leaves response handling to the superclass.
 */
package de.valvidex.core.domain.services;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.FrontalFaceImageVerificationResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowManualSelfieStartData;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowDataCenter;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;

import app.idnow.support.RenderListener;
import app.idnow.support.InsightsTracker;
import app.idnow.support.BitmapProcessor;

public class IDnowFrontalImageVerificationService extends IdnowAbstractService<FrontalFaceImageVerificationResponse>  {

    @NonNull
    private IDnowDataCenter dataCenter;

    @NonNull
    private RenderListener imageProcessor;

    /**
     * Holds the image most recently loaded or built by getSelfieLastFrameAsJpeg; when the camera
     * path finds no frame, the field keeps its earlier value.
     */
    private byte[] lastImage;
    /**
     * Set only from manual-selfie start data; plain start data leaves it as it was, and it picks
     * the image source for the next call.
     */
    private boolean isManualSelfie;
    public IDnowFrontalImageVerificationService(IDnowSenderInterface sender, @NonNull IDnowDataCenter dataCenter,@NonNull RenderListener imageProcessor) {
        super(sender);
        this.dataCenter = dataCenter;
        this.imageProcessor = imageProcessor;
    }

    /**
     * Returns null when the camera path finds no frame; the manual path returns whatever the
     * storage manager holds, which may also be null.
     */
    private byte[] getSelfieLastFrameAsJpeg() {
        if (isManualSelfie) {
            lastImage = IDnowDataStorageManager.getInstance().getSelfieImageBytes();
        } else {
            IDnowImageBuffer last = dataCenter.getLastImage(false);
            int w = 0;
            int h = 0;
            if (last != null) {
                w = last.getWidth();
                h = last.getHeight();
                // The casts require the injected RenderListener to also be a BitmapProcessor. The
                // frame is decoded, halved on both sides and encoded at quality 100, so a 1280x720
                // frame becomes a 640x360 JPEG.
                IDnowBitmap bm = ((BitmapProcessor) imageProcessor).decodeYuv(last.bytes(), w, h);
                IDnowBitmap resized = ((BitmapProcessor) imageProcessor).scale(bm, w / 2, h / 2);
                lastImage = ((BitmapProcessor) imageProcessor).toJpeg(resized, 100);
            } else {
                return null;
            }
        }
        return lastImage;
    }

    private void sendCenterSelfie(byte[] image) {
        // A null image is dropped, so no request is sent and no request ID is taken.
        if (image != null) {
            sender.sendFrontalFaceImageVerificationRequest(currentState, image, sender.getNextRequestID());
        }
    }

    @Override
    public IDnowResponseWrapper<FrontalFaceImageVerificationResponse> onResult(WebSocketResponse response) {
        InsightsTracker.recordEvent2("Frontal Image Verification finished*");
        return super.onResult(response);
    }

    @Override
    public void onStart(IDnowStartStateData startData) {
        InsightsTracker.recordEvent2("Frontal Image Verification started*");
        if (startData instanceof IDnowManualSelfieStartData) {
            IDnowManualSelfieStartData manualData = (IDnowManualSelfieStartData) startData;
            this.currentState = manualData.getState();
            isManualSelfie = manualData.getData().isManualSelfie();
        } else {
            this.currentState = startData.getState();
        }
        byte[] image = getSelfieLastFrameAsJpeg();
        sendCenterSelfie(image);
    }
}
