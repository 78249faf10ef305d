package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.pelmelin.core.configuration.DateFormat;
import com.pelmelin.core.configuration.DateSeparator;
import com.pelmelin.core.configuration.ScreenOrientation;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.events.ReadIDTracker;

import java.util.List;
import java.util.UUID;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Settings shared by every flow the reader runs: server, session, tracking, UI and instruction
 * behaviour. The flow kinds add their own settings through the flow interfaces.
 */
@Keep
public abstract class Flow {

    /**
     * Random for each Flow object and fixed for its lifetime. A new flow built with the same
     * settings gets a new ID.
     */
    private final UUID instanceId = UUID.randomUUID();

    /**
     * Session and tracker start null until set.
     */
    private ReadIDSession readIDSession;
    private ReadIDTracker readIDTracker;
    /**
     * Each flow gets its own UIResources, so changes to one flow's resources don't reach another.
     */
    private UIResources uiResources = new UIResources();
    /**
     * Defaults: portrait only, pinning on, screenshots off, data unmasked, commits allowed, debug
     * off.
     */
    private ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT_ONLY;
    private String language;
    private String opaqueID;
    private String accessKey;
    private String oAuthToken;
    private String baseURL = "https://saas.vendor.example:443/odata/v1/ODataServlet/";
    private List<String> tlsPins;
    private List<String> applicationLevelEncryptionPins;
    private boolean usePinning = true;
    private boolean allowScreenshots = false;
    private boolean maskPersonalData = false;
    private boolean preventSessionCommit = false;
    private boolean debugEnabled = false;
    /**
     * 0 is the default, which the getter's rule reads as never ending the flow.
     */
    private long backgroundTimeout = 0;
    private DateFormat dateFormat = DateFormat.YYMMDD;
    private DateSeparator dateSeparator = DateSeparator.HYPHENS;
    private boolean onlyShowInstructionsOnFirstUse = false;
    /**
     * Plays each instruction twice unless changed; see the getter for 0 and -1.
     */
    private int instructionsPlayCount = 2;
    private boolean showStatusBarInLandscapeMode = false;

    /** Identifies one run of this flow in the analytics events. */
    public UUID getInstanceId() { return instanceId; }

    /**
     * Null when no session was set.
     */
    @Nullable public ReadIDSession getReadIDSession() { return readIDSession; }
    public void setReadIDSession(@Nullable ReadIDSession readIDSession) { this.readIDSession = readIDSession; }

    @Nullable public ReadIDTracker getReadIDTracker() { return readIDTracker; }
    public void setReadIDTracker(@Nullable ReadIDTracker readIDTracker) { this.readIDTracker = readIDTracker; }

    public UIResources getUIResources() { return uiResources; }
    public void setUIResources(UIResources uiResources) { this.uiResources = uiResources; }

    public ScreenOrientation getScreenOrientation() { return screenOrientation; }
    public void setScreenOrientation(ScreenOrientation screenOrientation) { this.screenOrientation = screenOrientation; }

    /** Language tag such as "nl" or "en_GB"; null keeps the device language. */
    @Nullable public String getLanguage() { return language; }
    public void setLanguage(@Nullable String language) { this.language = language; }

    @Nullable public String getOpaqueID() { return opaqueID; }
    public void setOpaqueID(@Nullable String opaqueID) { this.opaqueID = opaqueID; }

    @Nullable public String getAccessKey() { return accessKey; }
    public void setAccessKey(@Nullable String accessKey) { this.accessKey = accessKey; }

    @Nullable public String getOAuthToken() { return oAuthToken; }
    public void setOAuthToken(@Nullable String oAuthToken) { this.oAuthToken = oAuthToken; }

    public String getBaseURL() { return baseURL; }
    /**
     * Replaces the default server URL whole; the value is not checked here.
     */
    public void setBaseURL(String baseURL) { this.baseURL = baseURL; }

    /** Pins for the session server; null uses the pins from the resources. */
    @Nullable public List<String> getTlsPins() { return tlsPins; }
    public void setTlsPins(@Nullable List<String> tlsPins) { this.tlsPins = tlsPins; }

    @Nullable public List<String> getApplicationLevelEncryptionPins() { return applicationLevelEncryptionPins; }
    public void setApplicationLevelEncryptionPins(@Nullable List<String> pins) { this.applicationLevelEncryptionPins = pins; }

    /**
     * Named without get or is, so Kotlin calls this as a method, not a property.
     */
    public boolean shouldUsePinning() { return usePinning; }
    public void setShouldUsePinning(boolean usePinning) { this.usePinning = usePinning; }

    public boolean shouldAllowScreenshots() { return allowScreenshots; }
    public void setShouldAllowScreenshots(boolean allowScreenshots) { this.allowScreenshots = allowScreenshots; }

    public boolean shouldMaskPersonalData() { return maskPersonalData; }
    public void setShouldMaskPersonalData(boolean maskPersonalData) { this.maskPersonalData = maskPersonalData; }

    /**
     * Unlike the other flags this getter has no should prefix; callers use this exact name.
     */
    public boolean preventSessionCommit() { return preventSessionCommit; }
    public void setPreventSessionCommit(boolean preventSessionCommit) { this.preventSessionCommit = preventSessionCommit; }

    /**
     * The is prefix lets Kotlin read this as the property isDebugEnabled.
     */
    public boolean isDebugEnabled() { return debugEnabled; }
    public void setDebugEnabled(boolean debugEnabled) { this.debugEnabled = debugEnabled; }

    /** Milliseconds in the background after which the flow ends; 0 or less never ends it. */
    public long getBackgroundTimeout() { return backgroundTimeout; }
    public void setBackgroundTimeout(long backgroundTimeout) { this.backgroundTimeout = backgroundTimeout; }

    public DateFormat getDateFormat() { return dateFormat; }
    public void setDateFormat(DateFormat dateFormat) { this.dateFormat = dateFormat; }

    public DateSeparator getDateSeparator() { return dateSeparator; }
    public void setDateSeparator(DateSeparator dateSeparator) { this.dateSeparator = dateSeparator; }

    public boolean shouldOnlyShowInstructionsOnFirstUse() { return onlyShowInstructionsOnFirstUse; }
    public void setShouldOnlyShowInstructionsOnFirstUse(boolean value) { this.onlyShowInstructionsOnFirstUse = value; }

    /** How often an instruction animation plays; 0 shows no instructions, -1 loops. */
    public int getInstructionsPlayCount() { return instructionsPlayCount; }
    public void setInstructionsPlayCount(int instructionsPlayCount) { this.instructionsPlayCount = instructionsPlayCount; }

    /**
     * The get prefix makes Kotlin see the property shouldShowStatusBarInLandscapeMode, settable
     * through the matching setter.
     */
    public boolean getShouldShowStatusBarInLandscapeMode() { return showStatusBarInLandscapeMode; }
    public void setShouldShowStatusBarInLandscapeMode(boolean value) { this.showStatusBarInLandscapeMode = value; }
}
