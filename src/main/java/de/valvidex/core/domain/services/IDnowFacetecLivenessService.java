/*
 * Passes FaceTec liveness data left in storage on to the server. onStart records an event, saves
 * the state and calls sendFacetecData. That method reads the face map, up to six Base64
 * audit-trail images and the first low-quality audit-trail image, decodes them, and sends one
 * request when the face map is non-empty and the first audit image decoded. After sending it
 * clears all three stored values; onResult records the finishing event and defers to the base
 * class.
 */
package de.valvidex.core.domain.services;

import android.text.TextUtils;
import android.util.Base64;

import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;

import app.idnow.support.InsightsTracker;

public class IDnowFacetecLivenessService extends IdnowAbstractService<FaceComparisonResponse> {

  public IDnowFacetecLivenessService(IDnowSenderInterface sender) {
    super(sender);
  }

  private void sendFacetecData() {

    String mFaceMap = IDnowDataStorageManager.getInstance().getFaceTecFaceMap();
    String[] mAuditTrail = IDnowDataStorageManager.getInstance().getFaceTecAuditTrail();
    String[] mLowQualityAuditTrail =  IDnowDataStorageManager.getInstance().getFaceTecLowQualityAuditTrailBase64();

      // Slots beyond the array length stay null, and entries past the sixth are ignored.
      byte[] auditTrailImg_0 = null;
      byte[] auditTrailImg_1 = null;
      byte[] auditTrailImg_2 = null;
      byte[] auditTrailImg_3 = null;
      byte[] auditTrailImg_4 = null;
      byte[] auditTrailImg_5 = null;

      byte[] lowQualityAuditTrailImg = null;

      if (mAuditTrail != null){
          // All six decodes share one try, so a malformed entry at index k leaves it and every
          // later slot null while earlier slots keep their bytes. For example, a bad entry at
          // index 2 leaves slots 0 and 1 set and slots 2 to 5 null.
          try {
              auditTrailImg_0 = mAuditTrail.length > 0 ? Base64.decode(mAuditTrail[0], Base64.DEFAULT) : null;
              auditTrailImg_1 = mAuditTrail.length > 1 ? Base64.decode(mAuditTrail[1], Base64.DEFAULT) : null;
              auditTrailImg_2 = mAuditTrail.length > 2 ? Base64.decode(mAuditTrail[2], Base64.DEFAULT) : null;
              auditTrailImg_3 = mAuditTrail.length > 3 ? Base64.decode(mAuditTrail[3], Base64.DEFAULT) : null;
              auditTrailImg_4 = mAuditTrail.length > 4 ? Base64.decode(mAuditTrail[4], Base64.DEFAULT) : null;
              auditTrailImg_5 = mAuditTrail.length > 5 ? Base64.decode(mAuditTrail[5], Base64.DEFAULT) : null;
          } catch (IllegalArgumentException ill){
              ill.getMessage();
              ill.printStackTrace();
          }
      }

      // A separate try keeps a bad low-quality string from affecting the audit-trail images, and
      // only its first element is used.
      try {
          lowQualityAuditTrailImg = (mLowQualityAuditTrail != null && mLowQualityAuditTrail.length > 0) ? Base64.decode(mLowQualityAuditTrail[0], Base64.DEFAULT)
                  : null;
      } catch (IllegalArgumentException illLQ){
          illLQ.getMessage();
          illLQ.printStackTrace();
      }


    // Without a face map or a decodable first audit image nothing is sent, and the stored data
    // stays as it was.
    if (!TextUtils.isEmpty(mFaceMap) && auditTrailImg_0 != null) {
        sender.sendFacetecLivenessRequest(sender.getNextRequestID(), currentState, mFaceMap,
                auditTrailImg_0, auditTrailImg_1, auditTrailImg_2, auditTrailImg_3, auditTrailImg_4, auditTrailImg_5, lowQualityAuditTrailImg);
        // Clearing happens only after a send, so the same data is not sent again by a later start.
        IDnowDataStorageManager.getInstance().setFaceTecFaceMap(null);
        IDnowDataStorageManager.getInstance().setFaceTecAuditTrail(null);
        IDnowDataStorageManager.getInstance().setFaceTecLowQualityAuditTrailBase64(null);
    }
  }

  @Override
  public IDnowResponseWrapper<FaceComparisonResponse> onResult(WebSocketResponse data) {
    InsightsTracker.recordEvent("Face Tech finished*");
    return super.onResult(data);
  }

  @Override
  public void onStart(IDnowStartStateData startData) {
    InsightsTracker.recordEvent("Face Tech started*");
    currentState = startData.getState();
    sendFacetecData();
  }
}
