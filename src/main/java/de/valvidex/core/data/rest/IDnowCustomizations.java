package de.valvidex.core.data.rest;

import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Class to deal with IDnow customizations
 */
@JsonAdapter(IDnowCustomizationsDeserializer.class)
public class IDnowCustomizations {
    /**
     * Holds only the keys that are neither cancel-reason lists nor the platform components entry,
     * and only those whose values are not JSON null.
     */
    private Map<String, String> stringMap;
    /**
     * Each list stays null unless its key appeared in the response; callers must handle null
     * rather than an empty list.
     */
    private ArrayList<IDnowCancelReason> banktransferCancelReasons;
    private ArrayList<IDnowCancelReason> contextualCancelReasons;
    private ArrayList<IDnowCancelReason> esigningCancelReasons;
    private ArrayList<IDnowCancelReason> genericCancelReasons;
    private ArrayList<IDnowCancelReason> livenessCancelReasons;
    private ArrayList<IDnowCancelReason> nfcCancelReasons;
    private ArrayList<IDnowCancelReason> ocrCancelReasons;
    private ArrayList<IDnowCancelReason> otpauthCancelReasons;
    private ArrayList<IDnowCancelReason> securityCancelReasons;
    private ArrayList<IDnowCancelReason> utilitybillCancelReasons;

    /**
     * Gets the cancel reasons of the BankTransfer
     *
     * @return Array of IDnowCancelReason
     */
    public ArrayList<IDnowCancelReason> getBanktransferCancelReasons() {
        // Null when the response had no BANKTRANSFER reasons key.
        return banktransferCancelReasons;
    }

    /**
     * Gets the cancel reasons of the Contextual
     *
     * @return Array of IDnowCancelReason
     */
    public ArrayList<IDnowCancelReason> getContextualCancelReasons() {
        // Null when the response had no CONTEXTUAL reasons key.
        return contextualCancelReasons;
    }

    /**
     * Gets the cancel reasons of the ESigning
     *
     * @return Array of IDnowCancelReason
     */
    public ArrayList<IDnowCancelReason> getEsigningCancelReasons() {
        // Null when the response had no ESIGNING reasons key.
        return esigningCancelReasons;
    }

    /**
     * Gets the cancel reasons of the Generic
     *
     * @return Array of IDnowCancelReason
     */
    public ArrayList<IDnowCancelReason> getGenericCancelReasons() {
        // Null when the response had no GENERIC reasons key.
        return genericCancelReasons;
    }

    /**
     * Gets the cancel reasons of the Liveness
     *
     * @return Array of IDnowCancelReason
     */
    public ArrayList<IDnowCancelReason> getLivenessCancelReasons() {
        // Null when the response had no LIVENESS reasons key.
        return livenessCancelReasons;
    }

    /**
     * Gets the cancel reasons of the NFC
     *
     * @return Array of IDnowCancelReason
     */
    public ArrayList<IDnowCancelReason> getNfcCancelReasons() {
        // Null when the response had no NFC reasons key.
        return nfcCancelReasons;
    }

    /**
     * Gets the cancel reasons of the OCR
     *
     * @return Array of IDnowCancelReason
     */
    public ArrayList<IDnowCancelReason> getOcrCancelReasons() {
        // Null when the response had no OCR reasons key.
        return ocrCancelReasons;
    }

    /**
     * Gets the cancel reasons of the OTP Auth
     *
     * @return Array of IDnowCancelReason
     */
    public ArrayList<IDnowCancelReason> getOtpauthCancelReasons() {
        // Null when the response had no OTP_AUTH reasons key.
        return otpauthCancelReasons;
    }

    /**
     * Gets the cancel reasons of the Security
     *
     * @return Array of IDnowCancelReason
     */
    public ArrayList<IDnowCancelReason> getSecurityCancelReasons() {
        // Null when the response had no SECURITY_FEATURE reasons key.
        return securityCancelReasons;
    }

    /**
     * Gets all customizations
     *
     * @return Map with all the customizations
     */
    public Map<String, String> getStringMap() {
        // Never null after deserialization, since an empty map is set even when no keys remain.
        return stringMap;
    }

    /**
     * Gets the cancel reasons of the Utility Bill
     *
     * @return Array of IDnowCancelReason
     */
    public ArrayList<IDnowCancelReason> getUtilitybillCancelReasons() {
        // Null when the response had no UTILITY_BILL reasons key.
        return utilitybillCancelReasons;
    }

    /**
     * Sets the cancel reasons of the BankTransfer
     *
     * @param banktransferCancelReasons New cancel reasons for BankTransfer
     */
    public void setBanktransferCancelReasons(ArrayList<IDnowCancelReason> banktransferCancelReasons) {
        // Replaces the list reference itself; no copy is made.
        this.banktransferCancelReasons = banktransferCancelReasons;
    }

    /**
     * Sets the cancel reasons of the Contextual
     *
     * @param contextualCancelReasons New cancel reasons for Contextual
     */
    public void setContextualCancelReasons(ArrayList<IDnowCancelReason> contextualCancelReasons) {
        this.contextualCancelReasons = contextualCancelReasons;
    }

    /**
     * Sets the cancel reasons of the ESigning
     *
     * @param esigningCancelReasons New cancel reasons for ESigning
     */
    public void setEsigningCancelReasons(ArrayList<IDnowCancelReason> esigningCancelReasons) {
        this.esigningCancelReasons = esigningCancelReasons;
    }

    /**
     * Sets the cancel reasons of the Generic
     *
     * @param genericCancelReasons New cancel reasons for Generic
     */
    public void setGenericCancelReasons(ArrayList<IDnowCancelReason> genericCancelReasons) {
        this.genericCancelReasons = genericCancelReasons;
    }

    /**
     * Sets the cancel reasons of the Liveness
     *
     * @param livenessCancelReasons New cancel reasons for Liveness
     */
    public void setLivenessCancelReasons(ArrayList<IDnowCancelReason> livenessCancelReasons) {
        this.livenessCancelReasons = livenessCancelReasons;
    }

    /**
     * Sets the cancel reasons of the NFC
     *
     * @param nfcCancelReasons New cancel reasons for NFC
     */
    public void setNfcCancelReasons(ArrayList<IDnowCancelReason> nfcCancelReasons) {
        this.nfcCancelReasons = nfcCancelReasons;
    }

    /**
     * Sets the cancel reasons of the OCR
     *
     * @param ocrCancelReasons New cancel reasons for OCR
     */
    public void setOcrCancelReasons(ArrayList<IDnowCancelReason> ocrCancelReasons) {
        this.ocrCancelReasons = ocrCancelReasons;
    }

    /**
     * Sets the cancel reasons of the OTP Auth
     *
     * @param otpauthCancelReasons New cancel reasons for OTP Auth
     */
    public void setOtpauthCancelReasons(ArrayList<IDnowCancelReason> otpauthCancelReasons) {
        this.otpauthCancelReasons = otpauthCancelReasons;
    }

    /**
     * Sets the cancel reasons of the Security
     *
     * @param securityCancelReasons New cancel reasons for Security
     */
    public void setSecurityCancelReasons(ArrayList<IDnowCancelReason> securityCancelReasons) {
        this.securityCancelReasons = securityCancelReasons;
    }

    /**
     * Sets all customizations
     *
     * @param stringMap map with all the customizations
     */
    public void setStringMap(Map<String, String> stringMap) {
        // The IDnowResources constructor calls this directly with its customizations map, which
        // bypasses the deserializer.
        this.stringMap = stringMap;
    }

    /**
     * Sets the cancel reasons of the Utility Bill
     *
     * @param utilitybillCancelReasons New cancel reasons for Utility Bill
     */
    public void setUtilitybillCancelReasons(ArrayList<IDnowCancelReason> utilitybillCancelReasons) {
        this.utilitybillCancelReasons = utilitybillCancelReasons;
    }
}
