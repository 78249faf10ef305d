/*
 * Holds the per-step lists of user cancel reasons plus a flat map of string settings, filled in by
 * IDnowCustomizationsDeserializer rather than by Gson reflection. Each list matches one key of the
 * form public.idnow.platform.userAbort.reasons.list.X in the JSON object, and every other entry
 * with a non-null value lands in the string map. A list stays null when its key is absent, so
 * callers must check for null before iterating.
 */
package de.valvidex.core.data.dto.api;

import java.util.ArrayList;
import java.util.Map;

import com.google.gson.annotations.JsonAdapter;

/**
 * The adapter makes Gson hand the whole JSON object to the deserializer, so these field names are
 * not JSON keys and renaming them changes nothing on the wire.
 */
@JsonAdapter(value = IDnowCustomizationsDeserializer.class)
public class IDnowCustomizations {
    /**
     * Filled from the ESIGNING key; the lists below map in the same way to CONTEXTUAL, GENERIC,
     * LIVENESS, NFC, OCR, SECURITY_FEATURE, BANKTRANSFER, OTP_AUTH and UTILITY_BILL.
     */
    private ArrayList<IDnowCancelReason> esigningCancelReasons;
    private ArrayList<IDnowCancelReason> contextualCancelReasons;
    private ArrayList<IDnowCancelReason> genericCancelReasons;
    private ArrayList<IDnowCancelReason> livenessCancelReasons;
    private ArrayList<IDnowCancelReason> nfcCancelReasons;
    private ArrayList<IDnowCancelReason> ocrCancelReasons;
    private ArrayList<IDnowCancelReason> securityCancelReasons;
    private ArrayList<IDnowCancelReason> banktransferCancelReasons;
    private ArrayList<IDnowCancelReason> otpauthCancelReasons;
    private ArrayList<IDnowCancelReason> utilitybillCancelReasons;

    /**
     * Holds every customization entry that is neither a cancel-reason list nor the components
     * list, keyed by its full JSON key; the deserializer always sets it, even when it is empty.
     */
    private Map<String, String> stringMap;

    /**
     * No-arg constructor used by the deserializer and by IDnowResources; it leaves every field
     * null until a setter runs.
     */
    public IDnowCustomizations() {
    }

    public ArrayList<IDnowCancelReason> getBanktransferCancelReasons() {
        return banktransferCancelReasons;
    }

    public ArrayList<IDnowCancelReason> getContextualCancelReasons() {
        return contextualCancelReasons;
    }

    public ArrayList<IDnowCancelReason> getEsigningCancelReasons() {
        return esigningCancelReasons;
    }

    public ArrayList<IDnowCancelReason> getGenericCancelReasons() {
        return genericCancelReasons;
    }

    public ArrayList<IDnowCancelReason> getLivenessCancelReasons() {
        return livenessCancelReasons;
    }

    public ArrayList<IDnowCancelReason> getNfcCancelReasons() {
        return nfcCancelReasons;
    }

    public ArrayList<IDnowCancelReason> getOcrCancelReasons() {
        return ocrCancelReasons;
    }

    public ArrayList<IDnowCancelReason> getOtpauthCancelReasons() {
        return otpauthCancelReasons;
    }

    public ArrayList<IDnowCancelReason> getSecurityCancelReasons() {
        return securityCancelReasons;
    }

    public Map<String, String> getStringMap() {
        return stringMap;
    }

    public ArrayList<IDnowCancelReason> getUtilitybillCancelReasons() {
        return utilitybillCancelReasons;
    }

    /**
     * Each setter stores the given reference itself, so later changes to a passed list or map show
     * through the getters.
     */
    public void setBanktransferCancelReasons(ArrayList<IDnowCancelReason> banktransferCancelReasons) {
        this.banktransferCancelReasons = banktransferCancelReasons;
    }

    public void setContextualCancelReasons(ArrayList<IDnowCancelReason> contextualCancelReasons) {
        this.contextualCancelReasons = contextualCancelReasons;
    }

    public void setEsigningCancelReasons(ArrayList<IDnowCancelReason> esigningCancelReasons) {
        this.esigningCancelReasons = esigningCancelReasons;
    }

    public void setGenericCancelReasons(ArrayList<IDnowCancelReason> genericCancelReasons) {
        this.genericCancelReasons = genericCancelReasons;
    }

    public void setLivenessCancelReasons(ArrayList<IDnowCancelReason> livenessCancelReasons) {
        this.livenessCancelReasons = livenessCancelReasons;
    }

    public void setNfcCancelReasons(ArrayList<IDnowCancelReason> nfcCancelReasons) {
        this.nfcCancelReasons = nfcCancelReasons;
    }

    public void setOcrCancelReasons(ArrayList<IDnowCancelReason> ocrCancelReasons) {
        this.ocrCancelReasons = ocrCancelReasons;
    }

    public void setOtpauthCancelReasons(ArrayList<IDnowCancelReason> otpauthCancelReasons) {
        this.otpauthCancelReasons = otpauthCancelReasons;
    }

    public void setSecurityCancelReasons(ArrayList<IDnowCancelReason> securityCancelReasons) {
        this.securityCancelReasons = securityCancelReasons;
    }

    public void setStringMap(Map<String, String> stringMap) {
        this.stringMap = stringMap;
    }

    public void setUtilitybillCancelReasons(ArrayList<IDnowCancelReason> utilitybillCancelReasons) {
        this.utilitybillCancelReasons = utilitybillCancelReasons;
    }
}
