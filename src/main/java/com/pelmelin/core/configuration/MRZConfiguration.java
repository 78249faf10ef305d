package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configuration parameters of the ReadID library and UI for the MRZ scanner activity.
 *
 */
@Keep
public class MRZConfiguration implements Serializable {
    /**
     * Lists of desired document types.
     */
    private List<DocumentType> documentTypeButtons;
    private List<DocumentType> allowedDocumentTypes;

    /**
     * MRZ result mode.
     */
    private MRZResultMode      mrzResultMode           = MRZResultMode.ALL;

    /**
     * MRZ correctness mode.
     */
    private MRZCorrectnessMode mrzCorrectnessMode      = MRZCorrectnessMode.ALL;

    /**
     * Flags to enable or disable different UI parts or assumptions.
     */
    private boolean            showMRZFieldImagesEnabled = false;
    private boolean            showMRZTextEnabled        = false;
    private boolean            showMRZImageEnabled       = false;
    private boolean            showVIZImageEnabled       = false;
    private boolean            showOCRScanTimeEnabled    = false;
    private boolean            touchToFocusEnabled       = true;
    private boolean            manualInputEnabled        = false;
    private long               ocrTimeout                = 0;
    private boolean            checkMRZFieldScoresEnabled  = true;
    private boolean            checkMRZCheckDigitsEnabled = true;
    private boolean            checkMRZAssumptionsEnabled = true;

    public Diligence getDiligence() {
        return diligence;
    }

    public MRZConfiguration setDiligence(Diligence diligence) {
        this.diligence = diligence;
        return this;
    }

    /**
     * Declared after its accessors; field order does not matter here, and the default is MEDIUM.
     */
    private Diligence diligence = Diligence.MEDIUM;

    private boolean            commitSessionEnabled = false;

    /**
     * Create a new MRZConfiguration object.
     */
    public MRZConfiguration() {
        // Default value
        documentTypeButtons = new ArrayList<>();

        // By default buttons are shown for passport and ID card, while the allowed list starts
        // empty.
        documentTypeButtons.add(DocumentType.PASSPORT);
        documentTypeButtons.add(DocumentType.ID_CARD);

        allowedDocumentTypes = new ArrayList<>();
    }

    /**
     * Get the list of allowed document types, which is set using setAllowedDocumentTypes.
     *
     * @return All allowed document types
     */
    public List<DocumentType> getAllowedDocumentTypes() {
        // The field can be null after a setter got null or a list holding null; callers then get a
        // fresh empty list instead.
        return allowedDocumentTypes == null ? new ArrayList<>() : allowedDocumentTypes;
    }

    /**
     * Get the list of shown document type buttons, which is set using
     * setShownDocumentTypeButtons.
     *
     * @return All document types for which a button is shown
     */
    public List<DocumentType> getShownDocumentTypeButtons() {
        // Same null handling as for allowed types, so callers never receive null.
        return documentTypeButtons == null ? new ArrayList<>() : documentTypeButtons;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set a list of allowed document types for which the library can make
     * assumptions.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code DocumentType...}<br>
     * <b>Value:</b> DocumentType enumeration
     *
     * @param value The given list
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setAllowedDocumentTypes(DocumentType... value) {
        List<DocumentType> tmpList = null;

        if (value != null) {
            // Arrays.asList keeps a fixed-size view backed by the varargs array; the list is
            // stored as is, not copied.
            tmpList = Arrays.asList(value);
        }

        // Null varargs become a null list, which the list overload then stores as null.
        return setAllowedDocumentTypes(tmpList);
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set a list of document types for which the button(s) will be visible.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code DocumentType...}<br>
     * <b>Value:</b> DocumentType enumeration (not {@code null})
     *
     * @param value The given list
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setShownDocumentTypeButtons(DocumentType... value) {
        List<DocumentType> tmpList = null;

        if (value != null) {
            tmpList = Arrays.asList(value);
        }

        // Null varargs become a null list, which the list overload then stores as null.
        return setShownDocumentTypeButtons(tmpList);
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set a list of allowed document types for which the library can make
     * assumptions.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code List<DocumentType>}<br>
     * <b>Value:</b> DocumentType enumeration (not {@code null})
     *
     * @param value The given list
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setAllowedDocumentTypes(List<DocumentType> value) {
        // A list containing any null element is thrown away entirely rather than filtered; the
        // getter then reports an empty list.
        if (value == null || value.contains(null)) {
            allowedDocumentTypes = null;
        } else {
            // The caller's list is stored by reference, so later changes the caller makes to it
            // show up here.
            allowedDocumentTypes = value;
        }

        return this;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set a list of document types for which the button(s) will be visible.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code List<DocumentType>}<br>
     * <b>Value:</b> DocumentType enumeration (not {@code null})
     *
     * @param value The given list
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setShownDocumentTypeButtons(List<DocumentType> value) {
        // A list containing any null element is thrown away entirely rather than filtered; the
        // getter then reports no buttons.
        if (value == null || value.contains(null)) {
            documentTypeButtons = null;
        } else {
            // The caller's list is stored by reference, so later changes the caller makes to it
            // show up here.
            documentTypeButtons = value;
        }

        return this;
    }

    /**
     * Get the MRZ result mode, which is set using setMRZResultMode.
     *
     * @return The MRZ result mode
     */
    public MRZResultMode getMRZResultMode() {
        return mrzResultMode;
    }

    /**
     * Get the MRZ correctness mode, which is set using setMRZCorrectnessMode.
     *
     * @return The MRZ correctness mode
     */
    public MRZCorrectnessMode getMRZCorrectnessMode() {
        return mrzCorrectnessMode;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set the result mode for the MRZ.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code MRZResultMode}<br>
     * <b>Value:</b> MRZResultMode enumeration
     *
     * @param mode The desired result mode which defaults to MRZResultMode.ALL
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setMRZResultMode(MRZResultMode mode) {
        mrzResultMode = mode;

        return this;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set the correctness mode for the MRZ correctness.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code MRZCorrectnessMode}<br>
     * <b>Value:</b> MRZCorrectnessMode enumeration
     *
     * @param mode The desired correctness mode which defaults to MRZCorrectnessMode.ALL
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setMRZCorrectnessMode(MRZCorrectnessMode  mode) {
        mrzCorrectnessMode = mode;

        return this;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Flag to enable the MRZ field images in the result.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} to enable it, {@code false} (default) to disable it.
     *
     * @param show Whether to show them or not
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setShowMRZFieldImagesEnabled(boolean show) {
        showMRZFieldImagesEnabled = show;

        return this;
    }

    /**
     * Check whether to show the MRZ field images or not, which can be set using
     * setShowMRZFieldImagesEnabled.
     *
     * @return Flag indicating whether to show the images
     */
    public boolean isShowMRZFieldImagesEnabled() {
        return showMRZFieldImagesEnabled;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Flag to enable the MRZ text in the result.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} to enable it, {@code false} (default) to disable it.
     *
     * @param show Whether to show the MRZ text or not
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setShowMRZTextEnabled(boolean show) {
        showMRZTextEnabled = show;

        return this;
    }

    /**
     * Check whether to show the MRZ text or not, which can be set using
     * setShowMRZTextEnabled.
     *
     * @return Flag indicating whether to show the MRZ text
     */
    public boolean isShowMRZTextEnabled() {
        return showMRZTextEnabled;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Flag to enable the MRZ image in the result.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} to enable it, {@code false} (default) to disable it.
     *
     * @param show Whether to show the MRZ image or not
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setShowMRZImageEnabled(boolean show) {
        showMRZImageEnabled = show;

        return this;
    }

    /**
     * Check whether to show the MRZ image or not, which can be set using setShowMRZImageEnabled.
     *
     * @return Flag indicating whether to show the MRZ image
     */
    public boolean isShowMRZImageEnabled() {
        return showMRZImageEnabled;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Flag to enable the VIZ image in the result.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} to enable it. {@code false} (default) to disable it.
     *
     * @param show Whether to show the VIZ image or not
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setShowVIZImageEnabled(boolean show) {
        showVIZImageEnabled = show;

        return this;
    }

    /**
     * Check whether to show the VIZ image or not, which can be set using setShowVIZImageEnabled.
     *
     * @return Flag indicating whether to show the VIZ image
     */
    public boolean isShowVIZImageEnabled() {
        return showVIZImageEnabled;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Flag to enable the scan time of the OCR processing and the frame fps in the result.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} to enable it, {@code false} (default) to disable it.
     *
     * @param show Whether to show the various times or not
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setShowOCRScanTimeEnabled(boolean show) {
        showOCRScanTimeEnabled = show;

        return this;
    }

    /**
     * Check whether to show the OCR scan time and frame fps or not, which can
     * be set using setShowOCRScanTimeEnabled.
     *
     * @return Flag indicating whether to show the OCR scan time
     */
    public boolean isShowOCRScanTimeEnabled() {
        return showOCRScanTimeEnabled;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Flag to enable the touch to focus feature.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} (default) to enable the feature, {@code false} to disable it.
     *
     * @param enabled Whether touch to focus is enabled or not
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setTouchToFocusEnabled(boolean enabled) {
        touchToFocusEnabled = enabled;

        return this;
    }

    /**
     * Check whether to touch to focus is enabled or not, which can be set using
     * setTouchToFocusEnabled.
     *
     * @return Flag indicating whether touch to focus is enabled or not
     */
    public boolean isTouchToFocusEnabled() {
        return touchToFocusEnabled;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set if the scores of the field results must be checked.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} (default) to check the scores, {@code false} if not.
     *
     * @param enabled Whether to check the scores or not
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setCheckMRZFieldScoresEnabled(boolean enabled) {
        checkMRZFieldScoresEnabled= enabled;

        return this;
    }

    /**
     * Check whether the scores of the fields are checked or not,
     * which can be set using setCheckMRZFieldScoresEnabled.
     *
     * @return Flag indicating whether the scores are checked
     */
    public boolean isCheckMRZFieldScoresEnabled() {
        return checkMRZFieldScoresEnabled;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set if the check digits of the MRZ must be checked.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} (default) to check the check digits, {@code false} if not.
     *
     * @param checking The given boolean
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setCheckMRZCheckDigitsEnabled(boolean checking) {
        checkMRZCheckDigitsEnabled= checking;

        return this;
    }

    /**
     * Check whether the check digits of the MRZ are checked or not,
     * which can be set using setCheckMRZCheckDigitsEnabled.
     *
     * @return Flag indicating whether the check digits are checked
     */
    public boolean isCheckMRZCheckDigitsEnabled() {
        return checkMRZCheckDigitsEnabled;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set if the result has to be checked based on international or national
     * assumptions.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} (default) to include checking, {@code false} if not.
     *
     * @param checking The given boolean
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setCheckMRZAssumptionsEnabled(boolean checking) {
        checkMRZAssumptionsEnabled= checking;

        return this;
    }

    /**
     * Check whether the result must be checked using assumptions or not, which
     * can be set using setCheckMRZAssumptionsEnabled.
     *
     * @return Flag indicating whether the result is checked using assumptions
     */
    public boolean isCheckMRZAssumptionsEnabled() {
        return checkMRZAssumptionsEnabled;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set if a manual input can be given to the user.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} to allow, {@code false} (default) to not allow.
     *
     * @param allow  Whether to allow it or not
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setManualInputEnabled(boolean allow) {
        manualInputEnabled = allow;

        return this;
    }

    /**
     * Check whether a manual input needs to be allowed or not, which can be set
     * using setManualInputEnabled.
     *
     * @return Flag indicating whether a manual input is allowed
     */
    public boolean isManualInputEnabled() {
        return manualInputEnabled;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set the timeout for the OCR scanner.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code long}<br>
     * <b>Value:</b> The value in milliseconds, e.g. 3000L for 3 seconds; {@code 0} by default.
     *
     * @param milliseconds The timeout in milliseconds
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setOCRTimeout(long milliseconds) {
        // Any long is stored unchanged; the default is 0.
        ocrTimeout = milliseconds;

        return this;
    }

    /**
     * Get the set OCR timeout, which can be set using setOCRTimeout.
     *
     * @return  The number of milliseconds of the timeout
     */
    public long getOCRTimeout() {
        return ocrTimeout;
    }

    /**
     * <b>MRZ scanner activity:</b><br>
     * Set a flag to commit the session to the back-end.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code false} (default) to not commit, {@code true} to commit the session.
     *
     * @param commit Whether commit the session to the back-end or not
     * @return The new configuration object
     */
    @NonNull
    public MRZConfiguration setCommitSessionEnabled(boolean commit) {
        commitSessionEnabled = commit;

        return this;
    }

    /**
     * Check whether the session must be committed or not, which can be set using setCommitSessionEnabled.
     *
     * @return Flag indicating whether the session is committed
     */
    public boolean isCommitSessionEnabled() {
        return commitSessionEnabled;
    }
}
