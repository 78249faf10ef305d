/*
 * Runs the manual document classification step and turns its answer into the stored front image
 * information. onStart keeps the start data and sends a request with the country code and document
 * type it carries, plus an orientation taken from the stored front image. onResult combines the
 * single returned classification with the segmentation service's result and looks up the original
 * image and plane by the segmented image's ID. It then saves them as the front image information
 * in the data center.
 */
package de.valvidex.core.domain.services;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.DocumentOrientation;
import de.valvidex.ai.websocket.ManualClassificationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowClassificationResultData;
import de.valvidex.core.data.dto.socket.IDnowManualClassificationStartData;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.data.model.IDnowImageInformation;
import de.valvidex.core.domain.IDnowService;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowDataCenter;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;

import java.util.ArrayList;
import java.util.List;

import app.idnow.support.InsightsTracker;

public class IDnowManualClassificationService implements IDnowService {

    private SessionState currentState;
    /**
     * Kept from onStart and read by sendManualClassification, so it must be set before a request
     * is built.
     */
    private IDnowManualClassificationStartData manualClassificationStartStateData;
    private IDnowSenderInterface webSocketClient;

    @NonNull
    private IDnowDataCenter mDataCenter;

    @NonNull
    private IDnowSegmentationService mSegmentationService;

    public IDnowManualClassificationService(@NonNull IDnowSenderInterface webSocketClient,
                                            @NonNull IDnowDataCenter dataCenter,
                                            @NonNull IDnowSegmentationService segmentationService
    ) {
        this.webSocketClient = webSocketClient;
        this.mDataCenter = dataCenter;
        this.mSegmentationService = segmentationService;
    }

    private void sendManualClassification() {
        IDnowImageBuffer imageFront = IDnowDataStorageManager.getInstance().getImageFront();
        DocumentOrientation documentOrientation = DocumentOrientation.UP;
        // Only a rotation of exactly 90 gives DOWN; a missing front image or any other rotation,
        // such as 0 or 270, keeps UP.
        if (imageFront != null && imageFront.getRotation() == 90) {
            documentOrientation = DocumentOrientation.DOWN;
        }
        // The request always names FRONT_MANUAL_CLASSIFICATION, whatever state the start data
        // carried.
        webSocketClient.sendManualClassificationRequest(SessionState.FRONT_MANUAL_CLASSIFICATION, webSocketClient.getNextRequestID(), manualClassificationStartStateData.getData().getCountryCode(), manualClassificationStartStateData.getData().getType(), documentOrientation);
    }

    @Override
    public IDnowResponseWrapper onResult(WebSocketResponse result) {
        InsightsTracker.recordEvent2("Manual Classification finished*");
        this.stop();
        // The cast assumes a ManualClassificationResponse; any other response type throws
        // ClassCastException.
        ManualClassificationResponse manualClassificationResult = (ManualClassificationResponse) result;
        List<ClassificationResult> classifications = new ArrayList<>();
        // The list gets exactly one entry, and that entry's probability becomes the overall
        // probability.
        ClassificationResult documentClassification = manualClassificationResult.getData().getClassification();
        classifications.add(documentClassification);
        IDnowClassificationResultData iDnowClassificationResultData = new IDnowClassificationResultData();
        iDnowClassificationResultData.mClassification = classifications;
        iDnowClassificationResultData.mSegmentationResult = mSegmentationService.getResult();
        iDnowClassificationResultData.mProbability = documentClassification.getProbability();

        // Both lookups use the segmentation result's original image ID, so the segmentation
        // service must already hold a result.
        IDnowImageBuffer imageBuffer = mDataCenter.getImageById(iDnowClassificationResultData.mSegmentationResult.mOriginalImageId);
        IDnowImageBuffer planeImageBuffer = mDataCenter.getPlaneById(iDnowClassificationResultData.mSegmentationResult.mOriginalImageId);
        IDnowImageInformation imageInformation = new IDnowImageInformation(iDnowClassificationResultData, imageBuffer, planeImageBuffer);
        mDataCenter.setFrontImageInformation(imageInformation);
        return new IDnowResponseWrapper(currentState, result);
    }

    @Override
    public void onStart(IDnowStartStateData startData) {
        InsightsTracker.recordEvent2("Manual Classification started*");
        // Start data of another type throws ClassCastException here, before any request is sent.
        this.manualClassificationStartStateData = (IDnowManualClassificationStartData) startData;
        currentState = startData.getState();
        sendManualClassification();
    }

    public void stop() {
    }

    public void reset() {
    }
}
