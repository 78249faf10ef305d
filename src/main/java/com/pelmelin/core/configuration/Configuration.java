package com.pelmelin.core.configuration;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmelin.core.events.ReadIDTracker;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Configuration parameters of the ReadID library and UI for the REST API.
 *
 *
 */
@Keep
public class Configuration implements Serializable {
    /** Tag for logging. */
    private static final String TAG = "Configuration";

    /**
     * The default ends with a slash, matching what setBaseUrl guarantees for any URL it accepts.
     */
    private String           baseUrl = "https://saas.vendor.example:443/odata/v1/ODataServlet/";
    private String           opaqueId;
    private boolean          pinningEnabled = true;
    private boolean          showInstructionsEnabled = true;
    private int              instructionsReplays = 2;
    private boolean          showInstructionsAlwaysEnabled = false;

    private boolean          showInstructionButtonEnabled = true;
    private boolean          maskPersonalDataEnabled = false;
    private boolean          allowScreenShotsEnabled = false;

    private DateFormat dateFormat = DateFormat.YYMMDD;
    private DateSeparator dateSeparator = DateSeparator.HYPHENS;

    /**
     * Set in the constructor to 15 minutes, 15 * 60 * 1000 = 900000 milliseconds.
     */
    private long             backgroundTimeout;

    private boolean          debugEnabled = false;
    private String           debugEmailAddress = null;

    private String                 accessKey;
    private String                 oAuthToken;

    /**
     * Transient, so a serialized copy comes back without a tracker and getReadIDTracker then
     * returns null.
     */
    private transient ReadIDTracker readIDTracker = null;

    private Language language = null;

    /**
     * Create a new Configuration object.
     */
    public Configuration() {
        // Default value
        backgroundTimeout = 15 * 60 * 1000;
    }

    /**
     * Check the URL for use in the REST API.
     *
     * @param url The intended URL
     */
    private void urlSanityCheck(String url) {
        // TextUtils.isEmpty covers both null and "", so neither reaches the URL parser.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url should not be null or empty!");
        }

        try {
            // Only a parseable URL gets this far; parse failures turn into
            // IllegalArgumentException below, so callers see one exception type.
            URL inputUrl = new URL(url);

            // The protocol must be exactly "https"; "http" or "ftp" URLs are rejected even if well
            // formed.
            if (!inputUrl.getProtocol().equals("https")) {
                throw new IllegalArgumentException("Only HTTPS is allowed!");
            }
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException("The given URL is malformed!");
        }
    }

    /**
     * <b>All:</b><br>
     * Set the base URL of the REST API back-end.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code String}<br>
     * <b>Value:</b> HTTPS URL of the REST API server; a trailing slash is added when missing.
     *
     * @param baseUrl The given URL for the REST API server
     * @return The new configuration object
     */
    @NonNull
    public Configuration setBaseUrl(String baseUrl) {
        // The check runs before the field is touched, so a rejected URL leaves the previous base
        // URL in place.
        urlSanityCheck(baseUrl);

        this.baseUrl = baseUrl;

        // Callers may pass the URL with or without a trailing slash; for example
        // ".../ODataServlet" becomes ".../ODataServlet/".
        if (!baseUrl.endsWith("/")) {
            this.baseUrl = this.baseUrl + "/";
        }

        return this;
    }

    /**
     * <b>All:</b><br>
     * Opaque ID of the user.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code String}<br>
     * <b>Value:</b> Unique string of at most 255 characters to identify the user of the REST API to
     * whom the session belongs.
     *
     * @param opaqueId Opaque ID to digitally fingerprint the results
     * @return The new configuration object
     */
    @NonNull
    public Configuration setOpaqueId(String opaqueId) {
        // Null passes and clears the ID; a string of exactly 255 characters is still accepted.
        if (opaqueId != null && opaqueId.length() > 255) {
            throw new IllegalArgumentException(
                    "Opaque ID cannot be longer than 255 characters!"
            );
        }

        this.opaqueId = opaqueId;

        return this;
    }

    /**
     * Get the base URL of the REST API back-end which is set using setBaseUrl.
     *
     * @return The given URL or default one
     */
    @Nullable
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Get the opaque ID of the user which is set using setOpaqueId.
     *
     * @return The opaque ID or {@code null}
     */
    @Nullable
    public String getOpaqueId() {
        return opaqueId;
    }

    /**
     * <b>All:</b><br>
     * Can be used to disable public-key pinning.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} (default) to enable the pinning, {@code false} to disable it.
     *
     * @param enabled Whether to enable pinning (recommended)
     * @return The new configuration object
     */
    @NonNull
    public Configuration setPinningEnabled(boolean enabled) {
        pinningEnabled = enabled;

        return this;
    }

    /**
     * Check whether public key pinning is enabled or not, which can be set using setPinningEnabled.
     *
     * @return Flag indicating whether pinning is enabled or not
     */
    public boolean isPinningEnabled() {
        return pinningEnabled;
    }

    /**
     * <b>All:</b><br>
     * Flag indicating whether instructions should be always shown.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} to always show the instructions, {@code false} (default) otherwise.
     *
     * @param enabled Whether instructions should always be shown
     * @return The new configuration object
     */
    @NonNull
    public Configuration setShowInstructionsAlwaysEnabled(boolean enabled) {
        showInstructionsAlwaysEnabled = enabled;

        return this;
    }

    /**
     * Check whether instructions should be always shown, which can be set using
     * setShowInstructionsAlwaysEnabled.
     *
     * @return Flag indicating whether instructions should always be shown
     */
    public boolean isShowInstructionsAlwaysEnabled() {
        return showInstructionsAlwaysEnabled;
    }

    /**
     * <b>All:</b><br>
     * Can be used to disable the instructions.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} (default) to show the instruction, {@code false} otherwise.
     *
     * @param enabled Whether to show instructions
     * @return The new configuration object
     */
    @NonNull
    public Configuration setShowInstructionsEnabled(boolean enabled) {
        showInstructionsEnabled = enabled;

        return this;
    }

    /**
     * Check whether instructions should be displayed, which can be set using
     * setShowInstructionsEnabled.
     *
     * @return Flag indicating whether instructions are enabled
     */
    public boolean isShowInstructionsEnabled() {
        return showInstructionsEnabled;
    }

    /**
     * <b>All:</b><br>
     * Set the amount of times the instructions should be replayed.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code int}<br>
     * <b>Value:</b> Number of times to repeat the instructions with a default of 2.
     *
     * @param replays The number of times to replay
     * @return The new configuration object
     */
    @NonNull
    public Configuration setInstructionsReplays(int replays) {
        // Any int is stored as given, including zero or negative values.
        instructionsReplays = replays;

        return this;
    }

    /**
     * Get the number of times instructions should be replayed.
     *
     * @return  Number of replays
     */
    public int getInstructionsReplays() {
        return instructionsReplays;
    }

    /**
     * <b>All:</b><br>
     * Can be used to disable the instruction button.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} (default) to show instruction button, {@code false} if not.
     *
     * @param enabled Whether to show the instruction button or not
     * @return The new configuration object
     */
    @NonNull
    public Configuration setShowInstructionButtonEnabled(boolean enabled) {
        showInstructionButtonEnabled = enabled;

        return this;
    }

    /**
     * Check whether the instruction button is enabled, which can be set using
     * setShowInstructionButtonEnabled.
     *
     * @return Flag indicating whether the instruction button can be shown
     */
    public boolean isShowInstructionButtonEnabled() {
        return showInstructionButtonEnabled;
    }

    /**
     * <b>All:</b><br>
     * Can be used to mask particular personal data.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} to mask personal data, {@code false} (default) to disable it.
     *
     * @param enabled Whether to enable the option or not
     * @return The new configuration object
     */
    @NonNull
    public Configuration setMaskPersonalDataEnabled(boolean enabled) {
        maskPersonalDataEnabled = enabled;

        return this;
    }

    /**
     * Check whether the masking is enabled, which can be set using setMaskPersonalDataEnabled.
     *
     * @return Flag indicating whether personal data are masked
     */
    public boolean isMaskPersonalDataEnabled() {
        return maskPersonalDataEnabled;
    }

    /**
     * <b>All:</b><br>
     * Can be used to set the allow screen shots enabled flag.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} to enable screenshots, {@code false} (default) to disable it.
     *
     * @param enabled Whether it is allowed to take screen shots or not
     * @return The new configuration object
     */
    @NonNull
    public Configuration setAllowScreenshotsEnabled(boolean enabled) {
        allowScreenShotsEnabled = enabled;

        return this;
    }

    /**
     * Check whether the screen shots are allowed, which can be set using
     * setAllowScreenshotsEnabled.
     *
     * @return Flag indicating whether screen shots are enabled
     */
    public boolean isAllowScreenShotsEnabled() {
        return allowScreenShotsEnabled;
    }

    /**
     * <b>All:</b><br>
     * Can be used to set the date format to be used for several strings.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code DateFormat}<br>
     * <b>Value:</b> A DateFormat value, DateFormat.YYMMDD by default.
     *
     * @param dateFormat The format for the date of birth result
     * @return The new configuration object
     */
    @NonNull
    public Configuration setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;

        return this;
    }

    /**
     * Get the date format, which is set using setDateFormat.
     *
     * @return The format of the date
     */
    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * <b>All:</b><br>
     * Can be used to set the date separator to be used for several strings.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code DateSeparator}<br>
     * <b>Value:</b> A DateSeparator value, DateSeparator.HYPHENS by default.
     *
     * @param dateSeparator The separator to be used for date strings
     * @return The new configuration object
     */
    @NonNull
    public Configuration setDateSeparator(DateSeparator dateSeparator) {
        this.dateSeparator = dateSeparator;

        return this;
    }

    /**
     * Get the date separator, which is set using setDateSeparator.
     *
     * @return The separator of the date
     */
    public DateSeparator getDateSeparator() {
        return dateSeparator;
    }

    /**
     * <b>All:</b><br>
     * Can be used to set the timeout in milliseconds for the activity to go in
     * background.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code long}<br>
     * <b>Value:</b> Default is 15 minutes (15 * 60 * 1000), but any value can be used.
     *
     * @param time The time in milliseconds
     * @return The new configuration object
     */
    @NonNull
    public Configuration setBackgroundTimeout(long time) {
        // Any long is stored as given, including zero or negative values.
        backgroundTimeout = time;

        return this;
    }

    /**
     * Get the background timeout, which is set using setBackgroundTimeout.
     *
     * @return The number of milliseconds before timeout
     */
    public long getBackgroundTimeout() {
        return backgroundTimeout;
    }

    /**
     * <b>All:</b><br>
     * Can be used to enable the debugging features.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code boolean}<br>
     * <b>Value:</b> {@code true} to enable it, {@code false} (default) to disable it.
     *
     * @param debug Whether to enable debugging
     * @return The new configuration object
     */
    @NonNull
    public Configuration setDebugEnabled(boolean debug) {
        debugEnabled = debug;

        return this;
    }

    /**
     * Check whether debugging is enabled, which can be set using setDebugEnabled.
     *
     * @return Flag indicating whether debugging is enabled
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * <b>All:</b><br>
     * Set the email address used for debugging.<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code String}<br>
     * <b>Value:</b> Email address of the receiver.
     *
     * @param emailAddress An email address
     * @return The new configuration object
     */
    @NonNull
    public Configuration setDebugEmailAddress(String emailAddress) {
        debugEmailAddress = emailAddress;

        return this;
    }

    /**
     * Get the debug email address, which is set using setDebugEmailAddress.
     *
     * @return The given email address
     */
    public String getDebugEmailAddress() {
        return debugEmailAddress;
    }

    /**
     * <b>All:</b><br>
     * Set the access key for the REST API back-end.<br>
     * <b>Required:</b> Yes<br>
     * <b>Type:</b> {@code String}<br>
     * <b>Value:</b> Access key in the form of a string.
     *
     * @param accessKey The given access key
     * @return The new configuration object
     */
    @NonNull
    public Configuration setAccessKey(String accessKey) {
        this.accessKey = accessKey;

        return this;
    }

    /**
     * Get the access key, which is set using setAccessKey.
     *
     * @return The given access key
     */
    public String getAccessKey() {
        return accessKey;
    }

    /**
     * <b>All:</b><br>
     * Set the OAuth2 token for the REST API back-end in the form "[type]
     * [token]" (possible when a server is set up that way).<br>
     * <b>Required:</b> No<br>
     * <b>Type:</b> {@code String}<br>
     * <b>Examples:</b> "Bearer eyJPbmx5IGZvciBleF...", "OAuth 12345678-1234-1234-1234".
     *
     * @param oAuthToken The given OAuth token
     * @return The new configuration object
     */
    @NonNull
    public Configuration setOAuthToken(String oAuthToken) {
        this.oAuthToken = oAuthToken;

        return this;
    }

    /**
     * Get the OAuth token, which is set using setOAuthToken.
     *
     * @return The given OAuth token
     */
    public String getOAuthToken() {
        return oAuthToken;
    }

    /**
     * Set the language to be used in the ReadID UI.
     *
     * @param language One of the supported languages
     * @return The new configuration object
     */
    @NonNull
    public Configuration setLanguage(Language language) {
        this.language = language;

        return this;
    }

    /**
     * Get the language of the ReadID UI.
     *
     * @return The language that is set that will be used in the UI
     */
    @Nullable
    public Language getLanguage() {
        return language;
    }

    /**
     * Set the ReadID tracker object which will receive the different tracking events.
     *
     * @param readIDTracker ReadIDTracker object - {@code null} is ignored
     * @return The new configuration object
     */
    @SuppressWarnings("unused")
    @NonNull
    public Configuration setReadIDTracker(@Nullable ReadIDTracker readIDTracker) {
        // A null argument leaves the current tracker unchanged, so once set, a tracker cannot be
        // cleared through this method.
        if (readIDTracker != null) {
            this.readIDTracker = readIDTracker;
        }

        return this;
    }

    /**
     * Get the ReadID tracker object where events are tracked.
     *
     * @return ReadIDTracker object
     */
    @Nullable
    public ReadIDTracker getReadIDTracker() {
        return readIDTracker;
    }
}
