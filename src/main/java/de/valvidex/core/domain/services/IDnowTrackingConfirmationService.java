/*
 * Answers a front or back tracking-confirmation step with a true/false flag. onStart records a
 * start event and chooses the flag. Under manual OCR, when the payload's state is a capture or
 * classification state, the flag is true. Otherwise it is the result of evaluateTracking on the
 * stored image and corners for the side named by the step state. The flag is sent with the step
 * state and a fresh request ID. onResult records a finish event and wraps the step state with the
 * socket response.
 */
package de.valvidex.core.domain.services;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.dto.socket.IDnowTrackingConfirmStartData;
import de.valvidex.core.data.model.IDnowCorners;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.IDnowService;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.util.processing.IDnowTrackerInterface;

import java.util.concurrent.atomic.AtomicBoolean;

import app.idnow.support.InsightsTracker;

/**
 * Checks whether the captured document image can be tracked and reports the result.
 * */
public class IDnowTrackingConfirmationService implements IDnowService
{

	@NonNull
	private IDnowTrackerInterface tracker;
	@NonNull
	private IDnowSenderInterface sender;

	/**
	 * Singleton fetched once in the constructor; onStart reads each side's image and corners from
	 * it.
	 */
	private IDnowDataStorageManager storageManager;
	private SessionState currentState;


	public IDnowTrackingConfirmationService(@NonNull IDnowSenderInterface senderInterface, @NonNull IDnowTrackerInterface trackerInterface)
	{
		sender = senderInterface;
		tracker = trackerInterface;
		storageManager = IDnowDataStorageManager.getInstance();
	}

	/**
	 * Returns false if either input is null. Returns true without tracking when the storage flag
	 * isCapturePassportSignaturePage is set. Otherwise it returns tracker.setTarget's result, with
	 * the corners' width and height truncated to int, so 312.8 becomes 312.
	 */
	private boolean evaluateTracking(IDnowImageBuffer imageData, IDnowCorners corners)
	{
		if(imageData != null && corners != null) {
			IDnowCustomerConfig customerConfig = IDnowCustomerConfig.getInstance();
			customerConfig.isManualOCR();
			if (IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage){
				return true;
			}else {
                return tracker.setTarget(imageData, corners, (int) corners.getWidth(), (int) corners.getHeight());
            }
		} else
		{
			return false;
		}
	}

	@Override
	public IDnowResponseWrapper onResult(WebSocketResponse wr)
	{
		AtomicBoolean started = InsightsTracker.started;
		// Only the two tracking-confirmation states choose an event name; for any other state or
		// null, the default is recorded.
		String eventType = "";
		if(currentState!=null) {
			switch (currentState) {
				case FRONT_TRACKING_CONFIRMATION:
					eventType = "Front Tracking Confirm finished*";
					break;
				case BACK_TRACKING_CONFIRMATION:
					eventType = "Back Tracking Confirm finished*";
					break;
				default:
					break;
			}
		}
		InsightsTracker.recordEvent2(eventType);
		stop();
		return new IDnowResponseWrapper(currentState, wr);
	}


	@Override
	public void onStart(IDnowStartStateData stateData)
	{
		IDnowTrackingConfirmStartData data = (IDnowTrackingConfirmStartData) stateData;
		currentState = data.getState();
		AtomicBoolean started = InsightsTracker.started;
		String eventType = "";
		if(currentState!=null) {
			switch (currentState) {
				case FRONT_TRACKING_CONFIRMATION:
					eventType = "Front Tracking Confirm started*";
					break;
				case BACK_TRACKING_CONFIRMATION:
					eventType = "Back Tracking Confirm started*";
					break;
				default:
					break;
			}
		}
		InsightsTracker.recordEvent2(eventType);
		Boolean isTapped;
		// This local currentState, read from the payload, is distinct from the field
		// this.currentState. The manual-OCR test uses the local one, and the front/back choice
		// uses the field.
		SessionState currentState = ((IDnowTrackingConfirmStartData.Data) data.getData()).getCurrentState();
		IDnowCustomerConfig customerConfig = IDnowCustomerConfig.getInstance();
		if(customerConfig.isManualOCR() && (currentState == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE || currentState == SessionState.BACK_DOCUMENT_IMAGE_CAPTURE || currentState == SessionState.FRONT_CLASSIFICATION || currentState == SessionState.BACK_CLASSIFICATION)){
			isTapped = true;
		} else if (this.currentState != null && this.currentState == SessionState.FRONT_TRACKING_CONFIRMATION){
			isTapped = evaluateTracking(storageManager.getPlaneFront(), storageManager.getCornersFront());
		} else {
			isTapped = evaluateTracking(storageManager.getPlaneBack(), storageManager.getCornersBack());
		}
		isTapped.toString().toUpperCase();
		sender.sendTrackingConfirmationRequest(this.currentState, isTapped, sender.getNextRequestID());
	}

	public void stop() {}

}
