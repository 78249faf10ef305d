/*
 * Holds one process-wide set of customer settings for an identification flow, built from a
 * string-to-string map and read through getters that fall back to fixed defaults.
 * importConfigurations first calls resetConfigs, then copies each recognised key into a nullable
 * field, parsing booleans with Boolean.valueOf and numbers with Integer.valueOf. Getters turn a
 * null field into a default, so callers never see null except from getBelleraRecordingQuality and
 * the URL getters. The URL getters resolve a transaction number placeholder at read time through
 * IDnowDataStorageManager. Because the import resets documentNumber, setDocumentNumber must be
 * called after importConfigurations or its value is lost.
 */
package de.valvidex.core.domain.storage;

import android.text.TextUtils;

import de.valvidex.ai.websocket.DeviceFeature;

import java.util.List;
import java.util.Map;

import app.idnow.support.StringUtils;

public class IDnowCustomerConfig {
    /**
     * Lazily created by getInstance and never replaced, so every caller shares the same field
     * values.
     */
    private static IDnowCustomerConfig INSTANCE;

    /**
     * Boolean fields are nullable so that "key absent" can be told apart from an explicit false;
     * each is-getter below decides what null means.
     */
    private Boolean isRatingAfterSuccess;
    private Boolean isShowConsentScreen;
    private Boolean isShowIntroScreen;
    private Boolean isShowFinishScreen;
    private Boolean showFinishScreenButton;
    private Boolean isFullFrameForSecurityFeature;
    private Boolean isFullFrameForSecurityFeatureNoTracking;
    private Boolean isManualSelfie;
    private Boolean isManualOCR;
    private Boolean isAbortChooseReason;
    private Boolean isAbortChooseReasonMandatory;
    private Boolean isDisableFlashLight;
    private Boolean isShowNameConfirmScreen;
    private Boolean autoHideInstruction;
    private Boolean isUseTensorFlow;
    private Boolean disableQesPhoneNoInput;

    /**
     * Integer fields stay null until a matching key is imported, and the getters supply a default
     * while they are null; resetConfigs does not clear them, so a value from an earlier import
     * survives a later map that lacks the key.
     */
    private Integer ratingWaitingTime;
    private Integer autoHideInstructionDelay;
    private Integer turningFaceWaitingTime;
    private Integer imageQuality;
    private Integer selfieDelay;
    private Integer appInBackgroundTimeout;
    private Integer delayBeforeAutoCapture;
    private Integer delayBeforeUrlAutoRedirect;
    private Integer borderButtonRadius;
    private Integer wsReconnectTimeout;
    /**
     * Number of documents needed for identification
     */
    private int documentNumber;
    /**
     * Only read by isOtpFeatureAvailable, which looks for an exact enum-name string in it; it is
     * set by setIdentComponents and left alone by importConfigurations.
     */
    private List<String> identComponents;
    private String redirectLink;
    private String successUrl;
    private String failureUrl;
    private String enabledRatingMode;
    private String serviceRatingUrl;
    /**
     * Static and never cleared by resetConfigs, so once any import sets it, it keeps that value
     * until another import supplies the key again.
     */
    private static String enabledRatingAppPackageName;
    private Integer readIdNfcRetryCount;
    /**
     * Both default in their getters, to 5000 and 7000 respectively, while null.
     */
    private Integer tensorFlowNoDetectionTimeout, tensorFlowQualityCheckTimeout;
    private Integer belleraRecordingDuration;
    private String belleraRecordingQuality;
    private Boolean removeSigningApprovalPhrasesCheckboxes;

    private IDnowCustomerConfig() {
    }

    /**
     * The class lock makes concurrent first calls agree on a single instance; later calls just
     * return the existing one.
     */
    public static IDnowCustomerConfig getInstance() {
        synchronized (IDnowCustomerConfig.class) {
            if (INSTANCE == null) {
                INSTANCE = new IDnowCustomerConfig();
            }
        }
        return INSTANCE;
    }

    /**
     * Restores only the fields assigned here; the numeric fields, identComponents,
     * readIdNfcRetryCount, the TensorFlow timeouts, removeSigningApprovalPhrasesCheckboxes and the
     * static package name are not touched. Note that documentNumber goes back to 0 here, which is
     * why any call to setDocumentNumber has to follow the import.
     */
    private void resetConfigs() {
        isRatingAfterSuccess = false;
        isShowConsentScreen = false;
        // Finish and intro screens, abort reasons and the name confirmation screen start enabled,
        // so they stay on unless the map explicitly turns them off.
        isShowFinishScreen = true;
        isShowIntroScreen = true;
        isFullFrameForSecurityFeature = false;
        isFullFrameForSecurityFeatureNoTracking = false;
        isManualSelfie = false;
        isManualOCR = false;
        isAbortChooseReason = true;
        isAbortChooseReasonMandatory = true;
        isDisableFlashLight = false;
        documentNumber = 0;
        redirectLink = null;
        successUrl = null;
        failureUrl = null;
        enabledRatingMode = null;
        serviceRatingUrl = null;
        autoHideInstruction = false;
        isShowNameConfirmScreen = true;
        isUseTensorFlow = false;
        showFinishScreenButton = false;
        disableQesPhoneNoInput = false;
        belleraRecordingDuration = null;
        belleraRecordingQuality = null;
    }

    public int getAutoHideInstructionDelay() {
        return autoHideInstructionDelay == null ? 2000 : autoHideInstructionDelay;
    }

    /**
     * Returns a boxed Integer, but it is never null because 25 replaces an unset value.
     */
    public Integer getBorderButtonRadius() {
        return borderButtonRadius == null ? 25 : borderButtonRadius;
    }

    public int getDelayBeforeAutoCapture() {
        return delayBeforeAutoCapture == null ? 3000 : delayBeforeAutoCapture;
    }

    public int getDelayBeforeUrlAutoRedirect() {
        return delayBeforeUrlAutoRedirect == null ? 3000 : delayBeforeUrlAutoRedirect;
    }

    public int getDocumentNumber() {
        return documentNumber;
    }

    public String getEnabledRatingAppPackageName() {
        // An empty stored string is treated the same as null, so callers only need to check for
        // "".
        return TextUtils.isEmpty(enabledRatingAppPackageName) ? "" : enabledRatingAppPackageName;
    }

    public String getEnabledRatingMode() {
        // With no imported mode the rating mode is "APP".
        return enabledRatingMode == null ? "APP" : enabledRatingMode;
    }

    public String getFailureUrl() {
        // May return null when no failure URL was imported; see applyTransactionNumber for
        // placeholder handling.
        return applyTransactionNumber(failureUrl);
    }

    public Integer getImageQuality() {
        return imageQuality == null ? 70 : imageQuality;
    }

    /**
     * Backed by turningFaceWaitingTime; 3000 when no waiting time was imported.
     */
    public int getLivenessTurningFaceWaitingTime() {
        return turningFaceWaitingTime == null ? 3000 : turningFaceWaitingTime;
    }

    public int getRatingWaitingTime() {
        return ratingWaitingTime == null ? 1000 : ratingWaitingTime;
    }

    /**
     * Two retries when the map did not provide a count.
     */
    public int getReadidNfcRetryCount() {
        return readIdNfcRetryCount == null ? 2 : readIdNfcRetryCount;
    }

    public String getRedirectLink() {
        return applyTransactionNumber(redirectLink);
    }

    public int getSelfieDelay() {
        return selfieDelay == null ? 3000 : selfieDelay;
    }

    public String getServiceRatingUrl() {
        return serviceRatingUrl == null ? "" : serviceRatingUrl;
    }

    public boolean getShowFinishScreenButton() {
        // Null and false both yield false; resetConfigs sets false, so only an imported "true"
        // enables the button.
        return showFinishScreenButton != null && showFinishScreenButton;
    }

    public boolean getShowIntroScreen() {
        // resetConfigs sets this to true, so in practice it is true after any import unless the
        // key is present with a value other than "true".
        return isShowIntroScreen != null && isShowIntroScreen;
    }

    public String getSuccessUrl() {
        return applyTransactionNumber(successUrl);
    }

    public int getTensorFlowNoDetectionTimeout() {
        return tensorFlowNoDetectionTimeout == null ? 5000 : tensorFlowNoDetectionTimeout;
    }

    public int getTensorQualityCheckTimeout() {
        return tensorFlowQualityCheckTimeout == null ? 7000 : tensorFlowQualityCheckTimeout;
    }

    public int getBelleraRecordingDuration() {
        return belleraRecordingDuration == null ? 3000 : belleraRecordingDuration;
    }

    /**
     * Unlike the other getters this has no fallback and returns null when the key was absent,
     * because resetConfigs clears it.
     */
    public String getBelleraRecordingQuality() {
        return belleraRecordingQuality;
    }

    public int getWsReconnectTimeout() {
        return wsReconnectTimeout == null ? 30000 : wsReconnectTimeout;
    }

    /**
     * Expects a non-null map; a missing key leaves the field as resetConfigs or an earlier import
     * left it. Boolean.valueOf yields true only for "true" in any letter case, so any other text,
     * including "1" or "yes", becomes false. Integer.valueOf throws NumberFormatException on
     * non-numeric text, which aborts the import midway with the keys handled before it already
     * applied.
     */
    public void importConfigurations(Map<String, String> configurations) {
        resetConfigs();
        // The generic key wins: the Android-specific key is consulted only when the generic one is
        // absent, so with generic "false" and Android "true" the result is false.
        if (configurations.get("public.idnow.platform.ratingAfterSuccess") != null) {
            isRatingAfterSuccess = Boolean.valueOf(configurations.get("public.idnow.platform.ratingAfterSuccess"));
        } else if (configurations.get("public.idnow.platform.android.ratingAfterSuccess") != null) {
            isRatingAfterSuccess = Boolean.valueOf(configurations.get("public.idnow.platform.android.ratingAfterSuccess"));
        }
        if (configurations.get("public.idnow.platform.consentScreen") != null) {
            isShowConsentScreen = Boolean.valueOf(configurations.get("public.idnow.platform.consentScreen"));
        }
        if (configurations.get("public.idnow.platform.rating.waitingtime") != null) {
            ratingWaitingTime = Integer.valueOf(configurations.get("public.idnow.platform.rating.waitingtime"));
        }
        if (configurations.get("public.idnow.platform.liveness.turningface.waitingtime") != null) {
            turningFaceWaitingTime = Integer.valueOf(configurations.get("public.idnow.platform.liveness.turningface.waitingtime"));
        }
        if (configurations.get("public.idnow.platform.autoident.app.showFinishScreen") != null) {
            isShowFinishScreen = Boolean.valueOf(configurations.get("public.idnow.platform.autoident.app.showFinishScreen"));
        }
        if (configurations.get("public.idnow.platform.imageQuality") != null) {
            imageQuality = Integer.valueOf(configurations.get("public.idnow.platform.imageQuality"));
        }
        // Stored in appInBackgroundTimeout, which has no getter in this class.
        if (configurations.get("public.idnow.platform.session.timeout") != null) {
            appInBackgroundTimeout = Integer.valueOf(configurations.get("public.idnow.platform.session.timeout"));
        }
        if (configurations.get("public.idnow.platform.button.corner.radius") != null) {
            borderButtonRadius = Integer.valueOf(configurations.get("public.idnow.platform.button.corner.radius"));
        }
        if (configurations.get("public.idnow.platform.enableIntroScreen") != null) {
            isShowIntroScreen = Boolean.valueOf(configurations.get("public.idnow.platform.enableIntroScreen"));
        }
        if (configurations.get("public.idnow.platform.isFullFrameForSecurityFeature") != null) {
            isFullFrameForSecurityFeature = Boolean.valueOf(configurations.get("public.idnow.platform.isFullFrameForSecurityFeature"));
        }
        if (configurations.get("public.idnow.platform.isFullFrameForSecurityFeatureNoCorners") != null) {
            isFullFrameForSecurityFeatureNoTracking = Boolean.valueOf(configurations.get("public.idnow.platform.isFullFrameForSecurityFeatureNoCorners"));
        }
        if (configurations.get("public.idnow.platform.facecomparison.first.image.delay") != null) {
            selfieDelay = Integer.valueOf(configurations.get("public.idnow.platform.facecomparison.first.image.delay"));
        }
        if (configurations.get("public.idnow.platform.shouldSelfieSelectByUser") != null) {
            isManualSelfie = Boolean.valueOf(configurations.get("public.idnow.platform.shouldSelfieSelectByUser"));
        }
        if (configurations.get("public.idnow.platform.enableManualCaptureApp") != null) {
            isManualOCR = Boolean.valueOf(configurations.get("public.idnow.platform.enableManualCaptureApp"));
        }
        if (configurations.get("public.idnow.platform.userAbort.reasons.visible") != null) {
            isAbortChooseReason = Boolean.valueOf(configurations.get("public.idnow.platform.userAbort.reasons.visible"));
        }
        if (configurations.get("public.idnow.platform.userAbort.reasons.mandatory") != null) {
            isAbortChooseReasonMandatory = Boolean.valueOf(configurations.get("public.idnow.platform.userAbort.reasons.mandatory"));
        }
        if (configurations.get("public.idnow.platform.security.feature.disable.flashlight") != null) {
            isDisableFlashLight = Boolean.valueOf(configurations.get("public.idnow.platform.security.feature.disable.flashlight"));
        }
        // Assigns the static field, so the value is visible through any reference to the class and
        // outlives the reset at the start of the next import.
        if (configurations.get("public.idnow.platform.android.enabledRatingApp") != null) {
            enabledRatingAppPackageName = configurations.get("public.idnow.platform.android.enabledRatingApp");
        }
        if (configurations.get("public.idnow.platform.delayBeforeAutoCaptureApp") != null) {
            delayBeforeAutoCapture = Integer.valueOf(configurations.get("public.idnow.platform.delayBeforeAutoCaptureApp"));
        }
        if (configurations.get("public.idnow.platform.redirectLink") != null) {
            redirectLink = configurations.get("public.idnow.platform.redirectLink");
        }
        if (configurations.get("public.idnow.platform.app.finishScreenButtonvisible") != null) {
            showFinishScreenButton = Boolean.valueOf(configurations.get("public.idnow.platform.app.finishScreenButtonvisible"));
        }
        // Success and failure URLs are stored raw; the placeholder is replaced later by the
        // getters so the current transaction number is used at read time.
        if (configurations.get("public.android.successURL") != null) {
            successUrl = configurations.get("public.android.successURL");
        }
        if (configurations.get("public.android.failureURL") != null) {
            failureUrl = configurations.get("public.android.failureURL");
        }
        if (configurations.get("public.idnow.platform.app.delayBeforeUrlAutoRedirect") != null) {
            delayBeforeUrlAutoRedirect = Integer.valueOf(configurations.get("public.idnow.platform.app.delayBeforeUrlAutoRedirect"));
        }
        if (configurations.get("public.idnow.platform.app.reconnectTimeout") != null) {
            wsReconnectTimeout = Integer.valueOf(configurations.get("public.idnow.platform.app.reconnectTimeout"));
        }
        if (configurations.get("public.idnow.platform.app.nfcRetryCount") != null) {
            readIdNfcRetryCount = Integer.valueOf(configurations.get("public.idnow.platform.app.nfcRetryCount"));
        }
        if (configurations.get("public.idnow.platform.app.NameConfirmScreen") != null) {
            isShowNameConfirmScreen = Boolean.valueOf(configurations.get("public.idnow.platform.app.NameConfirmScreen"));
        }
        if (configurations.get("public.idnow.platform.app.autoHideInstruction") != null) {
            autoHideInstruction = Boolean.valueOf(configurations.get("public.idnow.platform.app.autoHideInstruction"));
        }

        // Feeds getAutoHideInstructionDelay, which falls back to 2000 while this is unset.
        if (configurations.get("public.idnow.platform.app.instructionShowTime") != null) {
            autoHideInstructionDelay = Integer.valueOf(configurations.get("public.idnow.platform.app.instructionShowTime"));
        }
        if (configurations.get("public.idnow.platform.android.enabledRatingMode") != null) {
            enabledRatingMode = configurations.get("public.idnow.platform.android.enabledRatingMode");
        }
        if (configurations.get("public.idnow.platform.android.serviceRatingURL") != null) {
            serviceRatingUrl = configurations.get("public.idnow.platform.android.serviceRatingURL");
        }
        if (configurations.get("public.idnow.platform.android.tensorflow.detectionTimeout") != null) {
            tensorFlowNoDetectionTimeout = Integer.valueOf(configurations.get("public.idnow.platform.android.tensorflow.detectionTimeout"));
        }
        if (configurations.get("public.idnow.platform.tensorflow.qualityCheckTimeout") != null) {
            tensorFlowQualityCheckTimeout = Integer.valueOf(configurations.get("public.idnow.platform.tensorflow.qualityCheckTimeout"));
        }
        if (configurations.get("public.idnow.platform.android.tensorflow.enabled") != null) {
            isUseTensorFlow = Boolean.valueOf(configurations.get("public.idnow.platform.android.tensorflow.enabled"));
        }
        if (configurations.get("public.idnow.platform.disableQESphonenumberinput") != null) {
            disableQesPhoneNoInput = Boolean.valueOf(configurations.get("public.idnow.platform.disableQESphonenumberinput"));
        }
        if (configurations.get("public.idnow.platform.app.bellera.recordingDuration") != null) {
            belleraRecordingDuration = Integer.valueOf(configurations.get("public.idnow.platform.app.bellera.recordingDuration"));
        }
        if (configurations.get("public.idnow.platform.app.bellera.recordingQuality") != null) {
            belleraRecordingQuality = configurations.get("public.idnow.platform.app.bellera.recordingQuality");
        }
        // Not reset beforehand, so a previously imported value persists when this key is missing;
        // its getter treats null as true.
        if(configurations.get("public.idnow.platform.removeSigningApprovalPhrasesCheckboxes") != null){
            removeSigningApprovalPhrasesCheckboxes = Boolean.valueOf(configurations.get("public.idnow.platform.removeSigningApprovalPhrasesCheckboxes"));
        }
    }

    public boolean isAbortChooseReason() {
        return isAbortChooseReason != null && isAbortChooseReason;
    }

    public boolean isAbortChooseReasonMandatory() {
        return isAbortChooseReasonMandatory != null && isAbortChooseReasonMandatory;
    }

    public boolean isAutoHideInstruction() {
        return autoHideInstruction != null && autoHideInstruction;
    }

    public boolean isDisableFlashLight() {
        return isDisableFlashLight != null && isDisableFlashLight;
    }

    public boolean isDisableQesPhoneNoInput() {
        return disableQesPhoneNoInput != null && disableQesPhoneNoInput;
    }

    public boolean isFullFrameForSecurityFeature() {
        return isFullFrameForSecurityFeature != null && isFullFrameForSecurityFeature;
    }

    public boolean isFullFrameForSecurityFeatureNoTracking() {
        return isFullFrameForSecurityFeatureNoTracking != null && isFullFrameForSecurityFeatureNoTracking;
    }

    public boolean isManualOCR() {
        return isManualOCR != null && isManualOCR;
    }

    public boolean isManualSelfie() {
        return isManualSelfie != null && isManualSelfie;
    }

    public boolean isOtpFeatureAvailable() {
        // Matches the exact name of DeviceFeature.OTP_AUTH; a null list or one without that entry
        // gives false.
        return identComponents != null && identComponents.contains(DeviceFeature.OTP_AUTH.name());
    }

    public boolean isRatingAfterSuccess() {
        return isRatingAfterSuccess != null && isRatingAfterSuccess;
    }

    public boolean isRemoveSigningApprovalPhrasesCheckboxes() {
        // Unlike most flags, an unset value means true; only an imported non-"true" string makes
        // this false.
        return removeSigningApprovalPhrasesCheckboxes == null || removeSigningApprovalPhrasesCheckboxes;
    }

    public boolean isShowConsentScreen() {
        return isShowConsentScreen != null && isShowConsentScreen;
    }

    public boolean isShowFinishScreen() {
        return isShowFinishScreen != null && isShowFinishScreen;
    }

    public boolean isShowNameConfirmScreen() {
        // Defaults to true when null, matching the true that resetConfigs assigns.
        return isShowNameConfirmScreen == null || isShowNameConfirmScreen;
    }

    public boolean isUseTensorFlow() {
        return isUseTensorFlow != null && isUseTensorFlow;
    }

    /**
     * Overwritten with 0 by the next importConfigurations call.
     */
    public void setDocumentNumber(int documentNumber) {
        this.documentNumber = documentNumber;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show up in isOtpFeatureAvailable.
     */
    public void setIdentComponents(List<String> identComponents) {
        this.identComponents = identComponents;
    }

    /**
     * Returns null unchanged and leaves URLs without the placeholder untouched. Otherwise every
     * occurrence of ${transactionnumber} is replaced by the stored token, for example a URL ending
     * in ?tx=${transactionnumber} with token ABC becomes ?tx=ABC. An empty or missing token
     * removes the placeholder and leaves ?tx= behind.
     */
    private String applyTransactionNumber(String url) {
        if (url != null && url.contains("${transactionnumber}")) {
            // Read on each call rather than cached, so a token stored after the import is still
            // picked up.
            String transactionNumber = IDnowDataStorageManager.getInstance().getTransactionNumberToken();
            url = url.replace("${transactionnumber}", StringUtils.isEmpty(transactionNumber) ? "" : transactionNumber);
        }
        return url;
    }

}
