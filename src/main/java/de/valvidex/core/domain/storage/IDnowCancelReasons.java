package de.valvidex.core.domain.storage;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.dto.api.IDnowCancelReason;
import de.valvidex.core.data.dto.api.IDnowCustomizations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cancel reasons of the customizations, grouped by the part of the ident they belong to. The
 * reasons offered on abort are those of the current step's part followed by the generic ones.
 */
public final class IDnowCancelReasons {

    /**
     * Each list is the reference the customizations returned, possibly null. Every reader below
     * checks for null.
     */
    private static ArrayList<IDnowCancelReason> genericReasons;
    private static ArrayList<IDnowCancelReason> ocrReasons;
    private static ArrayList<IDnowCancelReason> securityReasons;
    private static ArrayList<IDnowCancelReason> livenessReasons;
    private static ArrayList<IDnowCancelReason> documentReasons;
    private static ArrayList<IDnowCancelReason> nfcReasons;
    private static ArrayList<IDnowCancelReason> esigningReasons;
    private static ArrayList<IDnowCancelReason> bankTransferReasons;
    private static ArrayList<IDnowCancelReason> otpReasons;
    private static ArrayList<IDnowCancelReason> contextualReasons;

    private IDnowCancelReasons() {
    }

    /**
     * Replaces every list at once and keeps the references as given, without copying. Not
     * synchronized.
     */
    public static void storeReasons(IDnowCustomizations customizations) {
        genericReasons = customizations.getGenericCancelReasons();
        ocrReasons = customizations.getOcrCancelReasons();
        securityReasons = customizations.getSecurityCancelReasons();
        livenessReasons = customizations.getLivenessCancelReasons();
        // The document part uses the utility bill reasons.
        documentReasons = customizations.getUtilitybillCancelReasons();
        nfcReasons = customizations.getNfcCancelReasons();
        esigningReasons = customizations.getEsigningCancelReasons();
        bankTransferReasons = customizations.getBanktransferCancelReasons();
        otpReasons = customizations.getOtpauthCancelReasons();
        contextualReasons = customizations.getContextualCancelReasons();
    }

    /**
     * A fresh list each call: the reasons of the state's part, then the generic reasons. With no
     * state only the generic reasons are given.
     */
    public static ArrayList<IDnowCancelReason> getReasons(SessionState state) {
        // Part reasons come first, then the generic ones. Example: 2 OCR reasons and 3 generic
        // reasons give 5 entries, OCR first.
        ArrayList<IDnowCancelReason> reasons = new ArrayList<>();
        // A switch on a null enum throws NullPointerException, hence this check.
        if (state != null) {
            addAll(reasons, reasonsOf(state));
        }
        addAll(reasons, genericReasons);
        return reasons;
    }

    /**
     * Returns null for states without a part of their own; the caller then adds nothing for the
     * part.
     */
    private static ArrayList<IDnowCancelReason> reasonsOf(SessionState state) {
        switch (state) {
            case FRONT_SEGMENTATION:
            case SHOW_BACK_OCR_INSTRUCTION:
            case SHOW_FRONT_OCR_INSTRUCTION:
            case FRONT_CLASSIFICATION:
            case FRONT_SUB_CLASSIFICATION:
            case FRONT_MANUAL_CLASSIFICATION:
            case FRONT_TRACKING_CONFIRMATION:
            case FRONT_DOCUMENT_IMAGE_CAPTURE:
            case FRONT_OCR:
            case BACK_SEGMENTATION:
            case BACK_CLASSIFICATION:
            case BACK_SUB_CLASSIFICATION:
            case BACK_DOCUMENT_IMAGE_CAPTURE:
            case BACK_TRACKING_CONFIRMATION:
            case BACK_OCR:
            case OCR_CONFIRMATION:
                return ocrReasons;
            case SHOW_FRONT_SECURITY_INSTRUCTION:
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                return securityReasons;
            case SHOW_LIVENESS_INSTRUCTION:
            case SHOW_FACETEC_INSTRUCTION:
            case SHOW_BELLERA_INSTRUCTION:
            case FACE_LIVENESS:
            case FACETEC_LIVENESS:
            case BELLERA_LIVENESS:
            case FACE_FRONTAL_IMAGE_VERIFICATION:
            case FACE_COMPARISON:
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
            case SHOW_FACE_COMPARISON_INSTRUCTION:
                return livenessReasons;
            case SHOW_DOCUMENT_INSTRUCTION:
            case START_DOCUMENT_COMPONENT:
            case SHOW_DOCUMENT_DATA_INPUT:
            case SUBMIT_DOCUMENT_DATA_INPUT:
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
            case DOCUMENT_IMAGE_CONFIRMATION:
            case FINISH_DOCUMENT_COMPONENT:
                return documentReasons;
            case START_NFC_COMPONENT:
            case NFC_MRZ_SCANNING:
            case DOCUMENT_SUPPORTS_NFC:
            case NFC_DATA_VERIFICATION:
            case GENERATE_OAUTH_TOKEN:
            case START_EMIRATES_NFC_COMPONENT:
            case EMIRATES_NFC_DATA_PROCESS:
                return nfcReasons;
            case ESIGNING_INPUT_MOBILE_NUMBER:
            case ESIGNING_GET_APPROVAL_PHRASES:
            case ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS:
            case ESIGNING_ENTER_OTP:
            case ESIGNING_SIGNING_SUBMITTED:
                return esigningReasons;
            case BANKTRANSFER_START:
            case BANKTRANSFER_END:
                return bankTransferReasons;
            case ENTER_OTP:
                return otpReasons;
            // Any state not listed, including ones added to SessionState later, gets only the
            // generic reasons.
            default:
                return null;
        }
    }

    /**
     * Only the contextual list is searched. A null code or a null list gives null.
     */
    public static IDnowCancelReason getReasonFromContextual(String code) {
        return find(code, contextualReasons);
    }

    public static IDnowCancelReason getReasonFromAll(String code) {
        // Contextual first, then generic, then the parts. The first list holding the code wins, so
        // a code found in two lists resolves to the earlier one.
        for (List<IDnowCancelReason> list : Arrays.asList(contextualReasons, genericReasons, ocrReasons,
                securityReasons, livenessReasons, documentReasons, nfcReasons, esigningReasons,
                bankTransferReasons, otpReasons)) {
            IDnowCancelReason reason = find(code, list);
            if (reason != null) {
                return reason;
            }
        }
        return null;
    }

    private static IDnowCancelReason find(String code, List<IDnowCancelReason> reasons) {
        if (code == null || reasons == null) {
            return null;
        }
        for (IDnowCancelReason reason : reasons) {
            // Calling equals on the code means a reason with a null code never matches and never
            // throws.
            if (code.equals(reason.getCode())) {
                return reason;
            }
        }
        return null;
    }

    private static void addAll(List<IDnowCancelReason> target, List<IDnowCancelReason> source) {
        if (source != null) {
            target.addAll(source);
        }
    }
}
