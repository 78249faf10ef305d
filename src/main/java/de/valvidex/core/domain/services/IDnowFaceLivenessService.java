/*
 * Sends the latest selfie camera frame for a look-left or look-right face verification step.
 * onStart reads the state: FACE_LOOKLEFT_IMAGE_VERIFICATION sends the left request, and any other
 * state, including null, sends the right one. The frame comes from the data center and is decoded
 * from YUV, halved in each dimension and encoded as JPEG at quality 100. Results are handled by
 * IdnowAbstractService.
 */
package de.valvidex.core.domain.services;

import de.valvidex.ai.websocket.LivenessDetectionResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowDataCenter;

import app.idnow.support.BitmapProcessor;
import app.idnow.support.RenderListener;

public class IDnowFaceLivenessService  extends IdnowAbstractService<LivenessDetectionResponse> {

    private RenderListener imageProcessor;
    private IDnowDataCenter dataCenter;
    /**
     * This field holds the most recently encoded frame and is only written by
     * getSelfieLastFrameAsJpeg.
     */
    private byte[] lastImage;

    public IDnowFaceLivenessService(IDnowSenderInterface sender,
                                    IDnowDataCenter dataCenter,
                                    RenderListener imageProcessor) {
        super(sender);
        this.dataCenter=dataCenter;
        this.imageProcessor=imageProcessor;
    }

    private byte[] getSelfieLastFrameAsJpeg() {

        byte[] jpegLastBytes=null;

        // The data center is asked for its last image with the argument false.
        IDnowImageBuffer frameBuffer = dataCenter.getLastImage(false);
        if (frameBuffer!=null) {
            int w = frameBuffer.getWidth();
            int h = frameBuffer.getHeight();
            IDnowBitmap frameBmp = ((BitmapProcessor) imageProcessor).decodeYuv(frameBuffer.bytes(), w, h);
            // scale down to half size
            frameBmp = ((BitmapProcessor) imageProcessor).scale(frameBmp, w/2, h/2);
            // return the encoded bitmap
            jpegLastBytes = ((BitmapProcessor) imageProcessor).toJpeg(frameBmp, 100);
            lastImage = jpegLastBytes;
        }
        // This returns null when the data center has no frame; both send methods then skip the
        // request.
        return jpegLastBytes;
    }

    private void sendFaceLeft(byte[] image) {
        if (image!=null) {
            sender.sendLookLeftFaceImageVerificationRequest(currentState, image, sender.getNextRequestID());
        }
    }

    private void sendFaceRight(byte[] image) {
        if (image!=null) {
            sender.sendLookRightFaceImageVerificationRequest(currentState, image, sender.getNextRequestID());
        }
    }

    @Override
    public void onStart(IDnowStartStateData data) {
        currentState = data.getState();
        if (currentState != null && currentState.equals(SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION)) {
            sendFaceLeft(getSelfieLastFrameAsJpeg());
        }
        else {
            sendFaceRight(getSelfieLastFrameAsJpeg());
        }
    }
}
