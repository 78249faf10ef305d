/*
 * Holds one process-wide store of identification-session data that other components write during
 * capture and read later: document corners, image buffers and raw bytes per document side, NFC
 * reading results, signing (qes) fields, tokens and recording settings. Most members store and
 * return a reference unchanged; the rest derive a value. Image getters either return a stored
 * buffer or wrap stored manual-capture bytes with the camera orientation held by the orchestrator
 * singleton. The rotation-taking getManualCaptureImageBytes decodes a stored YUV buffer to a JPEG
 * through the orchestrator's BitmapProcessor. Several methods route by SessionState to a front
 * slot, a back slot or a catch-all slot, so a value must be stored under a matching state before
 * it can be read back. clearInstance drops all of it at once.
 */
package de.valvidex.core.domain.storage;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.IdDocument;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.dto.api.IDnowClientInfo;
import de.valvidex.core.data.dto.api.IDnowCustomLogData;
import de.valvidex.core.data.dto.api.IDnowIntroItemData;
import de.valvidex.core.data.dto.api.IDnowQesApprovalPhrase;
import de.valvidex.core.data.dto.api.IDnowRecording;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowCorners;
import de.valvidex.core.data.model.IDnowDocumentToSign;
import de.valvidex.core.data.model.IDnowImageBuffer;

import java.util.List;

import app.idnow.support.BitmapProcessor;

public class IDnowDataStorageManager {
    /**
     * Guards only the creation and clearing of the shared instance; every instance field below is
     * read and written without this lock.
     */
    private static final Object mLock = new Object();
    /**
     * Null until the first getInstance call, and null again after clearInstance until the next
     * one.
     */
    private static IDnowDataStorageManager mInstance;

    private IDnowClientInfo clientInfo;
    private IDnowCustomLogData logData;
    private IDnowCorners cornersBack;
    private IDnowCorners cornersFront;
    private IDnowImageBuffer planeFront;
    private IDnowImageBuffer planeBack;
    /**
     * Filled by storeManualCaptureImageBuffer: front and back from the matching SEGMENTATION
     * state, selfie from FACE_FRONTAL_IMAGE_VERIFICATION, addition from any other state.
     */
    private IDnowImageBuffer frontSideImageBuffer;
    private IDnowImageBuffer backSideImageBuffer;
    private IDnowImageBuffer selfieImageBuffer;
    private IDnowImageBuffer additionImageBuffer;
    /**
     * Returned by getImageFront and getImageBack only when they do not build a buffer from the raw
     * manual-capture bytes.
     */
    private IDnowImageBuffer imageFront;
    private IDnowImageBuffer imageBack;
    private IDnowRecording recording;
    private List<IDnowIntroItemData> introItemDatas;
    private List<UserInputField> userInputFields;

    private String belleraIAD;
    private String belleraMetadata;
    private String belleraVideoPath;
    private String transactionNumberToken;

    private String faceTecSessionToken;
    private String faceTecFaceMapBase64;
    /**
     * Arrays are kept as the same reference the caller passed, so later changes to the caller's
     * array show up here.
     */
    private String[] faceTecAuditTrailBase64;
    private String[] faceTecLowQualityAuditTrailBase64;

    /**
     * The NFC strings start as "" so their getters return empty text rather than null until a
     * setter runs; a setter can still store null.
     */
    private String nfcDocumentType = "";
    private String nfcDocumentNumber = "";
    private String nfcDocumentExpiryDate = "";
    private String nfcDocumentCode = "";
    private String nfcDocumentCountry = "";
    private String nfcBirthday = "";
    private String nfcMrzOauthToken = "";
    private String nfcOauthToken = "";
    private Object nfcAccessKey;
    private String nfcSessionId = "";
    private String addtionDocumentType;

    // For qes
    private String qesOtpCode = "";
    private boolean qesBankTransferSuccessful = false;
    private IDnowQesApprovalPhrase[] qesApprovalPhrases;
    private String qesApprovalPrivacyLink;
    private String qesApprovalTermsLink;
    private String qesName;
    private String qesEmail;
    private String qesInitialMobile;
    private String qesSigningFlow;
    private String qesMobileNumber;
    private String qesMobilePrefix;
    private String qesCountryCode;
    private String serverWebsocketVersion;
    private String consentProtocolVersion = "";
    private int additionImageId;
    /**
     * Starts as an empty array so getDocumentsToSignAsHtmlText yields "" before setDocumentsToSign
     * is called.
     */
    private IDnowDocumentToSign[] documentsToSign = new IDnowDocumentToSign[0];

    /**
     * Raw frames written by storeManualCaptureImageBytes; getImageFront and getImageBack wrap the
     * front and back ones as NV21 buffers.
     */
    private byte[] selfieImageBytes;
    private byte[] frontSideImageBytes;
    private byte[] backSideImageBytes;
    private byte[] additionImageBytes;
    private IDnowBitmap pickedImage;
    /**
     * One width and height pair serves every side: each storeManualCaptureImageBytes call
     * overwrites it. If the front is stored at 1920x1080 and then a selfie at 640x480,
     * getImageFront wraps the front bytes with 640x480.
     */
    private int manualCaptureImageWidth, manualCaptureImageHeight;
    private boolean nfcChipSupport = false;
    /**
     * Zero means not set; getSecurityFeatureTimeout then reports 15 instead.
     */
    private int securityFeatureTimeout;
    /**
     * Public flag that getImageBack checks; when true, the back image is built from raw bytes even
     * without manual OCR.
     */
    public boolean isCapturePassportSignaturePage = false;
    public IdDocument userFeedbackDocument = null;

    private IDnowDataStorageManager() {
    }

    /**
     * After this, the next getInstance creates a fresh object with every field back at its initial
     * value; code still holding the old reference keeps reading the old data.
     */
    public static void clearInstance() {
        synchronized (mLock) {
            mInstance = null;
        }
    }

    /**
     * Lazy creation under the lock, so two threads calling at the same time cannot each create
     * their own instance.
     */
    public static IDnowDataStorageManager getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new IDnowDataStorageManager();
            }
            return mInstance;
        }
    }

    public void cacheIntroDataItems(List<IDnowIntroItemData> introItemDatas) {
        this.introItemDatas = introItemDatas;
    }

    public void cacheUserInputFields(final List<UserInputField> userInputFields){
        this.userInputFields = userInputFields;
    }

    public int getAdditionImageId(){
        return additionImageId;
    }

    public String getAddtionDocumentType() {
        return addtionDocumentType;
    }

    public IDnowClientInfo getClientInfo(){
        return this.clientInfo;
    }

    /**
     * Null-safe unwrap: returns the inner Corners of whichever wrapper is passed, or null for a
     * null argument.
     */
    public Corners getCorners(final IDnowCorners cornersParam) {
        if (cornersParam != null) {
            return cornersParam.corners();
        }
        return null;
    }

    public IDnowCorners getCornersBack() {
        return this.cornersBack;
    }

    /**
     * Only FRONT_OCR and FRONT_DOCUMENT_IMAGE_CAPTURE pick the front corners; every other state
     * picks the back ones. For example FRONT_SEGMENTATION is not listed, so it returns the back
     * corners.
     */
    public Corners getCornersByState(SessionState sessionState) {
        if (sessionState == null) {
            return null;
        }
        switch (sessionState) {
            case FRONT_OCR:
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
                if (this.cornersFront != null) {
                    return this.cornersFront.corners();
                }
                return null;
            default: // all other sessionStates (return back-corners)
                if (this.cornersBack != null) {
                    return this.cornersBack.corners();
                }
                return null;
        }

    }

    public IDnowCorners getCornersFront() {
        return this.cornersFront;
    }

    public IDnowDocumentToSign[] getDocumentsToSign() {
        return documentsToSign;
    }

    /**
     * Joins each document's href link with ", ". Three documents give "a, b, c", one gives "a"
     * with no separator, and an empty array gives "".
     */
    public String getDocumentsToSignAsHtmlText(){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < documentsToSign.length; i++) {
            builder.append(documentsToSign[i].getHrefLink());
            // Skips the separator after the last element so the text does not end in ", ".
            if (i != documentsToSign.length - 1){
                builder.append(", ");
            }
        }

        return builder.toString();
    }

    public String[] getFaceTecAuditTrail() {
        return this.faceTecAuditTrailBase64;
    }

    public String getFaceTecFaceMap() {
        return this.faceTecFaceMapBase64;
    }

    public String[] getFaceTecLowQualityAuditTrailBase64() {
        return this.faceTecLowQualityAuditTrailBase64;
    }

    public String getFaceTecSessionToken() {
        return this.faceTecSessionToken;
    }

    /**
     * Same state mapping as getCornersByState, but returns the stored wrapper itself instead of
     * its inner Corners.
     */
    public IDnowCorners getIDnowCornersByState(SessionState sessionState) {
        if (sessionState == null) {
            return null;
        }
        switch (sessionState) {
            case FRONT_OCR:
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
                return this.cornersFront;
            default: // all other sessionStates (return back-corners)
                return this.cornersBack;
        }

    }

    public IDnowImageBuffer getImageBack() {
        // With manual OCR configured or the passport signature page flag set, builds a new NV21
        // buffer from backSideImageBytes and the shared capture size; otherwise returns whatever
        // setImageBack stored.
        if (IDnowCustomerConfig.getInstance().isManualOCR() || isCapturePassportSignaturePage) {
            int orientation;
            // Without camera data on the orchestrator, the orientation falls back to 0.
            if(IDnowOrchestrator.getInstance().cameraData == null) {
                orientation = 0;
            } else {
                orientation = IDnowOrchestrator.getInstance().cameraData.orientation;
            }
            // A new buffer object is made on each call, so callers do not share one instance
            // between calls.
            return new IDnowImageBuffer(this.backSideImageBytes,
                    this.manualCaptureImageWidth, this.manualCaptureImageHeight,
                    IDnowImageBuffer.Type.NV21, orientation);
        } else {
            return this.imageBack;
        }
    }

    public IDnowImageBuffer getImageFront() {
        // Unlike getImageBack, only the manual OCR setting is checked here; the passport signature
        // page flag has no effect on the front image.
        if (IDnowCustomerConfig.getInstance().isManualOCR()) {
            int orientation;
            if(IDnowOrchestrator.getInstance().cameraData == null) {
                orientation = 0;
            } else {
                orientation = IDnowOrchestrator.getInstance().cameraData.orientation;
            }
            return new IDnowImageBuffer(this.frontSideImageBytes,
                    this.manualCaptureImageWidth, this.manualCaptureImageHeight,
                    IDnowImageBuffer.Type.NV21, orientation);
        } else {
            return this.imageFront;
        }
    }

    public List<IDnowIntroItemData> getIntroItemDatas() {
        return this.introItemDatas;
    }

    public IDnowCustomLogData getLogData() {
        return this.logData;
    }

    public IDnowImageBuffer getManualCaptureImageBuffer(SessionState deprecatedBuffer) {
        // A switch on a null enum throws NullPointerException, so a null state fails here.
        // FACE_FRONTAL_IMAGE_VERIFICATION falls to the default and returns the addition buffer,
        // not the selfie one; getSelfieImageBuffer returns that.
        switch (deprecatedBuffer) {
            case FRONT_SEGMENTATION:
            case FRONT_CLASSIFICATION:
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case FRONT_OCR:
                return this.frontSideImageBuffer;
            case BACK_SEGMENTATION:
            case BACK_CLASSIFICATION:
            case BACK_DOCUMENT_IMAGE_CAPTURE:
            case BACK_OCR:
                return this.backSideImageBuffer;
            default:
                return additionImageBuffer;
        }
    }

    // Converts the stored manual capture buffer to a bitmap and returns it as rotated bytes
    public byte[] getManualCaptureImageBytes(SessionState deprecatedBuffer, int rotation) {
        // The BitmapProcessor is read from the orchestrator before the switch. Each branch decodes
        // the YUV bytes at the buffer's own width and height, then encodes a JPEG rotated by the
        // given rotation.
        final BitmapProcessor syncState = IDnowOrchestrator.getInstance().syncState;
        switch (deprecatedBuffer) {
            case FRONT_SEGMENTATION:
            case FRONT_CLASSIFICATION:
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case FRONT_OCR:
            // The SECURITY_FEATURE states are routed to a side here, unlike in the other routing
            // methods, where they fall to the addition slot.
            case FRONT_SECURITY_FEATURE:
                // Returns null when nothing has been stored for this side, so there is no decoding
                // of empty data.
                if (this.frontSideImageBuffer == null) {
                    return null;
                }

                return syncState.toJpeg(
                        syncState.decodeYuv(
                                this.frontSideImageBuffer.bytes(),
                                this.frontSideImageBuffer.getWidth(),
                                this.frontSideImageBuffer.getHeight()
                        ),
                        rotation
                );
            case BACK_SEGMENTATION:
            case BACK_CLASSIFICATION:
            case BACK_DOCUMENT_IMAGE_CAPTURE:
            case BACK_OCR:
            case BACK_SECURITY_FEATURE:
                if (this.backSideImageBuffer == null) {
                    return null;
                }

                return syncState.toJpeg(
                        syncState.decodeYuv(
                                this.backSideImageBuffer.bytes(),
                                this.backSideImageBuffer.getWidth(),
                                this.backSideImageBuffer.getHeight()
                        ),
                        rotation
                );
            // Any state not listed above, including FACE_FRONTAL_IMAGE_VERIFICATION, uses the
            // addition buffer.
            default:
                if (this.additionImageBuffer == null) {
                    return null;
                }

                return syncState.toJpeg(
                        syncState.decodeYuv(
                                this.additionImageBuffer.bytes(),
                                this.additionImageBuffer.getWidth(),
                                this.additionImageBuffer.getHeight()
                        ),
                        rotation
                );
        }
    }

    public byte[] getManualCaptureImageBytes(SessionState activityState){
        // Returns the stored raw bytes with no conversion. Here FRONT_SECURITY_FEATURE and
        // BACK_SECURITY_FEATURE fall to the default and return additionImageBytes. A null state
        // throws NullPointerException.
        switch (activityState){
            case FRONT_SEGMENTATION:
            case FRONT_CLASSIFICATION:
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case FRONT_OCR:
                return frontSideImageBytes;
            case BACK_SEGMENTATION:
            case BACK_CLASSIFICATION:
            case BACK_DOCUMENT_IMAGE_CAPTURE:
            case BACK_OCR:
                return backSideImageBytes;
            default:
                return additionImageBytes;
        }
    }

    public Object getNfcAccessKey() {
        return this.nfcAccessKey;
    }

    public String getNfcBirthday() {
        return this.nfcBirthday;
    }

    public boolean getNfcChipSupport() {
        return this.nfcChipSupport;
    }

    public String getNfcDocumentCode() {
        return this.nfcDocumentCode;
    }

    public String getNfcDocumentCountry() {
        return this.nfcDocumentCountry;
    }

    public String getNfcDocumentExpiryDate() {
        return this.nfcDocumentExpiryDate;
    }

    public String getNfcDocumentNumber() {
        return this.nfcDocumentNumber;
    }

    public String getNfcDocumentType() {
        return this.nfcDocumentType;
    }

    public String getNfcMrzOauthToken() {
        return this.nfcMrzOauthToken;
    }

    public String getNfcOauthToken() {
        return this.nfcOauthToken;
    }

    public String getNfcSessionId(){
        return this.nfcSessionId;
    }

    public byte[] getPickedImage(int rotation) {
        // Null when no bitmap has been stored; otherwise the stored bitmap is encoded to JPEG at
        // the given rotation on every call.
        if (this.pickedImage == null) {
            return null;
        }

        return IDnowOrchestrator.getInstance().syncState.toJpeg(
                this.pickedImage,
                rotation
        );
    }

    public IDnowImageBuffer getPlaneBack() {
        return this.planeBack;
    }

    public IDnowImageBuffer getPlaneFront() {
        return this.planeFront;
    }

    public IDnowQesApprovalPhrase[] getQesApprovalPhrases() {
        return this.qesApprovalPhrases;
    }

    public String getQesApprovalPrivacyLink() {
        return this.qesApprovalPrivacyLink;
    }

    public String getQesApprovalTermsLink() {
        return this.qesApprovalTermsLink;
    }

    public boolean getQesBankTransferSuccessful() {
        return this.qesBankTransferSuccessful;
    }

    public String getQesCountryCode() {
        return qesCountryCode;
    }

    public String getQesFullMobileNumber() {
        // Plain string concatenation: prefix "+1" and number "5550100" give "+15550100". If either
        // part is unset, Java inserts the text "null", so a null number gives "+1null".
        return qesMobilePrefix + qesMobileNumber;
    }

    public String getQesInitialMobile() {
        return qesInitialMobile;
    }

    public String getQesMobileNumber() {
        return qesMobileNumber;
    }

    public String getQesMobilePrefix() {
        return qesMobilePrefix;
    }

    public String getQesName() {
        return this.qesName;
    }

    public String getQesOtpCode() {
        return this.qesOtpCode;
    }

    public String getQesSigningFlow(){
        return this.qesSigningFlow;
    }

    public IDnowRecording getRecording() {
        return this.recording;
    }

    public int getSecurityFeatureTimeout() {
        // Only exactly zero falls back to 15; a negative stored value is returned as it is.
        return this.securityFeatureTimeout != 0 ? this.securityFeatureTimeout : 15;
    }

    public IDnowImageBuffer getSelfieImageBuffer() {
        return this.selfieImageBuffer;
    }

    public byte[] getSelfieImageBytes(){
        return selfieImageBytes;
    }

    public String getServerWebsocketVersion() {
        return this.serverWebsocketVersion;
    }

    public String getTransactionNumberToken() {
        return this.transactionNumberToken;
    }

    public String getBelleraIAD() {
        return this.belleraIAD;
    }

    public String getBelleraMetadata() {
        return this.belleraMetadata;
    }

    public String getBelleraVideoPath() {
        return this.belleraVideoPath;
    }

    public List<UserInputField> getUserInputFields(){
        return userInputFields;
    }

    public boolean isIDnowQtspFlow() {
        // True only for that exact string; the null check guards against
        // setConsentProtocolVersion(null), and the initial "" gives false.
        return this.consentProtocolVersion != null && this.consentProtocolVersion.equals("native-idnow-tsp");
    }

    public boolean isLivenessRecordingEnabled() {
        // False when no recording has been stored, so callers need no separate null check.
        return recording != null && this.recording.getLivenessEnabled();
    }

    public void saveQesApprovalPhrases(IDnowQesApprovalPhrase[] qesApprovalPhrases) {
        this.qesApprovalPhrases = qesApprovalPhrases;
    }

    public void setAdditionImageId(int additionImageId) {
        this.additionImageId = additionImageId;
    }

    public void setAddtionDocumentType(String type){
        this.addtionDocumentType = type;
    }

    public void setClientInfo(IDnowClientInfo clientInfo){
        this.clientInfo = clientInfo;
    }

    public void setConsentProtocolVersion(String consentProtocolVersion) {
        this.consentProtocolVersion = consentProtocolVersion;
    }

    public void setCornersBack(IDnowCorners corners) {
        this.cornersBack = corners;
    }

    public void setCornersFront(IDnowCorners corners) {
        this.cornersFront = corners;
    }

    public void setDocumentsToSign(IDnowDocumentToSign[] documentsToSign) {
        this.documentsToSign = documentsToSign;
    }

    public void setFaceTecAuditTrail(String[] auditTrail) {
        this.faceTecAuditTrailBase64 = auditTrail;
    }

    public void setFaceTecFaceMap(String faceMap) {
        this.faceTecFaceMapBase64 = faceMap;
    }

    public void setFaceTecLowQualityAuditTrailBase64(String[] lowQualityAuditTrailBase64){
    this.faceTecLowQualityAuditTrailBase64 = lowQualityAuditTrailBase64;
    }

    public void setFaceTecSessionToken(String sessionToken) {
        this.faceTecSessionToken = sessionToken;
    }

    public void setImageBack(IDnowImageBuffer imageBack) {
        this.imageBack = imageBack;
    }

    public void setImageFront(IDnowImageBuffer imageFront) {
        this.imageFront = imageFront;
    }

    public void setLogData(IDnowCustomLogData logData) {
        this.logData = logData;
    }

    public void setNfcAccessKey(Object nfcAccessKey) {
        this.nfcAccessKey = nfcAccessKey;
    }

    public void setNfcBirthday(String nfcBirthday) {
        this.nfcBirthday = nfcBirthday;
    }

    public void setNfcChipSupport(boolean nfcChipSupport) {
        this.nfcChipSupport = nfcChipSupport;
    }

    public void setNfcDocumentCode(String nfcCode) {
        this.nfcDocumentCode = nfcCode;
    }

    public void setNfcDocumentCountry(String nfcCountry) {
        this.nfcDocumentCountry = nfcCountry;
    }

    public void setNfcDocumentExpiryDate(String nfcDocumentExpiryDate) {
        this.nfcDocumentExpiryDate = nfcDocumentExpiryDate;
    }

    public void setNfcDocumentNumber(String nfcDocumentNumber) {
        this.nfcDocumentNumber = nfcDocumentNumber;
    }

    public void setNfcDocumentType(String nfcDocumentType) {
        this.nfcDocumentType = nfcDocumentType;
    }

    public void setNfcMrzOauthToken(String nfcMrzOauthToken) {
        this.nfcMrzOauthToken = nfcMrzOauthToken;
    }

    public void setNfcOauthToken(String nfcOauthToken) {
        this.nfcOauthToken = nfcOauthToken;
    }

    public void setNfcSessionId(String sessionId){
        this.nfcSessionId = sessionId;
    }

    public void setPlaneBack(IDnowImageBuffer planeBack){
        this.planeBack = planeBack;
    }

    public void setPlaneBuffer(SessionState state, IDnowImageBuffer cropRect){
        // Only FRONT_SEGMENTATION and BACK_SEGMENTATION store the buffer. A null state or any
        // other state is ignored without an error, so the buffer is dropped.
        if(state != null){
            switch(state){
                case FRONT_SEGMENTATION:
                    this.planeFront = cropRect;
                    return;

                case BACK_SEGMENTATION:
                    this.planeBack = cropRect;
                    return;
            }
        }
    }

    public void setPlaneFront(IDnowImageBuffer planeFront){
        this.planeFront = planeFront;
    }

    public void setQesApprovalPrivacyLink(String qesApprovalPrivacyLink) {
        this.qesApprovalPrivacyLink = qesApprovalPrivacyLink;
    }

    public void setQesApprovalTermsLink(String qesApprovalTermsLink) {
        this.qesApprovalTermsLink = qesApprovalTermsLink;
    }

    public void setQesBankTransferSuccessful(boolean qesBankTransferSuccessful) {
        this.qesBankTransferSuccessful = qesBankTransferSuccessful;
    }

    public void setQesCountryCode(String qesCountryCode) {
        this.qesCountryCode = qesCountryCode;
    }

    public void setQesEmail(String qesEmail) {
        this.qesEmail = qesEmail;
    }

    public void setQesInitialMobile(String qesInitialMobile) {
        this.qesInitialMobile = qesInitialMobile;
    }

    public void setQesMobileNumber(String qesMobileNumber) {
        this.qesMobileNumber = qesMobileNumber;
    }

    public void setQesMobilePrefix(String qesMobilePrefix) {
        this.qesMobilePrefix = qesMobilePrefix;
    }

    public void setQesName(String qesName) {
        this.qesName = qesName;
    }

    public void setQesOtpCode(String qesOtpCode) {
        this.qesOtpCode = qesOtpCode;
    }

    public void setQesSigningFlow(String signingFlow){
        this.qesSigningFlow = signingFlow;
    }

    public void setRecording(IDnowRecording recording) {
        this.recording = recording;
    }

    public void setSecurityFeatureTimeout(int id_timeout) {
        this.securityFeatureTimeout = id_timeout;
    }

    public void setServerWebsocketVersion(String serverWebsocketVersion) {
        this.serverWebsocketVersion = serverWebsocketVersion;
    }

    public void setTransactionNumberToken(String token) {
        this.transactionNumberToken = token;
    }

    public void setBelleraIAD(String belleraIAD) {
        this.belleraIAD = belleraIAD;
    }

    public void setBelleraMetadata(String belleraMetadata) {
        this.belleraMetadata = belleraMetadata;
    }

    public void setBelleraVideoPath(String belleraVideoPath) {
        this.belleraVideoPath = belleraVideoPath;
    }

    public void storeManualCaptureImageBuffer(SessionState storageState, IDnowImageBuffer buffer){
        // A null state is ignored here, unlike storeManualCaptureImageBytes, which has no such
        // check.
        if(storageState == null){
            return;
        }

        // The read side accepts more states for each slot than this write side:
        // getManualCaptureImageBuffer(FRONT_OCR) reads the front slot, but only FRONT_SEGMENTATION
        // writes it.
        switch(storageState){
            case FRONT_SEGMENTATION:
                this.frontSideImageBuffer = buffer;
                return;
            case BACK_SEGMENTATION:
                this.backSideImageBuffer = buffer;
                return;
            case FACE_FRONTAL_IMAGE_VERIFICATION:
                this.selfieImageBuffer = buffer;
                return;
            default:
                // Every state not matched above overwrites the one addition slot, so two extra
                // captures stored under different states replace each other.
                additionImageBuffer = buffer;
        }
    }

    public void storeManualCaptureImageBytes(SessionState storageState, byte[] bytes, int imageWidth, int imageHeight){
        // The shared width and height are written before the switch for every side, selfie
        // included, and even when a null state then throws NullPointerException in the switch.
        this.manualCaptureImageHeight = imageHeight;
        this.manualCaptureImageWidth = imageWidth;
        switch(storageState){
            case FRONT_SEGMENTATION:
                this.frontSideImageBytes = bytes;
                return;
            case BACK_SEGMENTATION:
                this.backSideImageBytes = bytes;
                return;
            case FACE_FRONTAL_IMAGE_VERIFICATION:
                this.selfieImageBytes = bytes;
                return;
            default:
                // The same catch-all slot as the buffer variant: any unmatched state replaces the
                // previous additionImageBytes.
                additionImageBytes = bytes;
        }
    }

    public void storePickedImage(final IDnowBitmap bitmap) {
        // Keeps only the reference; getPickedImage encodes it later, so the bitmap must still be
        // usable when that runs.
        this.pickedImage = bitmap;
    }
}
