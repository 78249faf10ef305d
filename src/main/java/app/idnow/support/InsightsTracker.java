/*
 * Static facade over the Countly analytics SDK that records events, timed events, crash
 * breadcrumbs, handled errors and the session lifecycle. initInsights must succeed first: it
 * builds the Countly configuration from the stored log data and the global config, initializes the
 * shared instance and sets started. Every recording method checks started and does nothing before
 * that. Each call into Countly catches IllegalStateException so that an unavailable instance does
 * not crash the flow. screenName and cancelButtonLabel return fixed labels for SessionState
 * values, or an empty string when no label applies.
 */
package app.idnow.support;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.dto.api.IDnowCustomLogData;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.feature.IDnowActivity;
import ly.count.android.sdk.DeviceIdType;
import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Use class method to track insights for the whole sdk
 */
public abstract class InsightsTracker {

    /**
     * The gate read by every recording method; it is set only after Countly init returns.
     * AtomicBoolean makes the update visible to readers on other threads.
     */
    public static final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set alongside started after a successful init, so later calls to initInsights return without
     * reconfiguring.
     */
    public static boolean initialized;


    /**
     * Skipped until started, so an activity start before init never reaches an uninitialized
     * Countly instance.
     */
    public static void notifyActivityStart(IDnowBaseActivity activity) {
        if (started.get()) {
            try {
                Countly.sharedInstance().onStart(activity);
            } catch(IllegalStateException e){
                // Insights not accessible, nothing to do, just use this branch to prevent crash
            }
        }
    }

    public static void recordEvent2(String event) {
        // TextUtils.isEmpty treats both null and "" as empty, so such event names are dropped
        // silently.
        if (started.get() && !TextUtils.isEmpty(event)) {
            try {
                Countly.sharedInstance().events().recordEvent(event);
            } catch(IllegalStateException e){
                // Insights not accessible, nothing to do, just use this branch to prevent crash
            }
        }

    }

    /**
     * Same behavior as recordEvent2, including the started and empty-name checks.
     */
    public static void recordEvent(String event) {
        recordEvent2(event);
    }

    /**
     * Adds a breadcrumb that is sent with the next crash report.
     */
    public static void recordMessage(String message) {
        if (started.get() && !TextUtils.isEmpty(message)) {
            try {
                Countly.sharedInstance().crashes().addCrashBreadcrumb(message);
            } catch(IllegalStateException e){
                // Insights not accessible, nothing to do, just use this branch to prevent crash
            }
        }
    }

    /**
     * Reports an SDK error as a handled exception.
     */
    public static void logError(String error) {
        if (started.get() && !TextUtils.isEmpty(error)) {
            try {
                // The text is wrapped in a new Exception, so it is reported with a stack trace
                // taken at this call site.
                Countly.sharedInstance().crashes().recordHandledException(new Exception(error));
            } catch(IllegalStateException e){
                // Insights not accessible, nothing to do, just use this branch to prevent crash
            }
        }
    }

    /**
     * Closes the timed event that startEvent opened under the same name, so the two must be called
     * in that order with matching names.
     */
    public static void endEvent(String event) {
        if (started.get() && !TextUtils.isEmpty(event)) {
            try {
                Countly.sharedInstance().events().endEvent(event);
            } catch(IllegalStateException e){
                // Insights not accessible, nothing to do, just use this branch to prevent crash
            }
        }
    }

    /**
     * The message is sent as a single "message" segmentation entry; a null message is still put
     * into the map.
     */
    public static void recordEventWithMessage(String event, String message) {
        if (started.get() && !TextUtils.isEmpty(event)) {
            HashMap<String,Object> messageMap = new HashMap<>();
            messageMap.put("message", message);
            try {
                Countly.sharedInstance().events().recordEvent(event, messageMap);
            } catch(IllegalStateException e){
                // Insights not accessible, nothing to do, just use this branch to prevent crash
            }
        }

    }

    /**
     * The raw map is passed to Countly unchanged as segmentation.
     */
    public static void recordEventWithProperties(String event, Map properties) {
        if (started.get() && !TextUtils.isEmpty(event)) {
            try {
                Countly.sharedInstance().events().recordEvent(event, properties);
            } catch(IllegalStateException e){
                // Insights not accessible, nothing to do, just use this branch to prevent crash
            }
        }
    }

    public static void startEvent(String event) {
        if (started.get() && !TextUtils.isEmpty(event)) {
            try {
                Countly.sharedInstance().events().startEvent(event);
            } catch(IllegalStateException e){
                // Insights not accessible, nothing to do, just use this branch to prevent crash
            }
        }

    }


    /**
     * initialized is set only after Countly init succeeds. If the log data, app key, server URL or
     * config is missing, or setup throws, nothing is marked and a later call tries again.
     */
    public static void initInsights(Application application) {
        if(!initialized) {
            IDnowConfig config = IDnowOrchestrator.config;
            IDnowCustomLogData sessionLog = IDnowDataStorageManager.getInstance().getLogData();
            if (sessionLog != null && config != null && !TextUtils.isEmpty(sessionLog.getAppKey()) && !TextUtils.isEmpty(sessionLog.getServerURL())) {
                try {
                    CountlyConfig insightsConfig = new CountlyConfig(application,
                            sessionLog.getAppKey(), sessionLog.getServerURL());

                    // Set Logging to disable per default
                    insightsConfig.setLoggingEnabled(false);
                    // The device ID is the config's anonymousId, supplied by the developer, rather
                    // than one generated by Countly.
                    insightsConfig.setIdMode(DeviceIdType.DEVELOPER_SUPPLIED);
                    insightsConfig.setDeviceId(config.anonymousId);
                    insightsConfig.enableCrashReporting();
                    insightsConfig.setAutoTrackingExceptions(new Class[]{IDnowActivity.class}).
                            setTrackOrientationChanges(true).
                            setRecordAllThreadsWithCrash().
                            setViewTracking(true).
                            setAutoTrackingUseShortName(true);
                    // With manual session control, a session starts only through the explicit
                    // beginSession call below; the session update timer is set to a delay of 10.
                    insightsConfig.enableManualSessionControl();
                    insightsConfig.setUpdateSessionTimerDelay(10);
                    insightsConfig.setRecordAppStartTime(true);
                    try {
                        // Only the network country ISO is used as location, with the other
                        // location fields empty. Any failure here, such as a null telephony
                        // service, leaves location unset without aborting init.
                        TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                        String countryCode = telephonyManager.getNetworkCountryIso();
                        if(countryCode == null){
                            countryCode = "";
                        }
                        insightsConfig.setLocation(countryCode, "", "", "");
                    } catch (Exception e) {
                        // could not set location
                    }

                    // User properties are attached only when client info exists; OS_Version is the
                    // API level as text, for example "33" on Android 13.
                    if (IDnowDataStorageManager.getInstance().getClientInfo() != null) {
                        String sdkVer = String.valueOf(Build.VERSION.SDK_INT);
                        HashMap<String, Object> userProps = new HashMap<>();
                        userProps.put("OS_Version", sdkVer);
                        userProps.put("SDK", "5.22.0");
                        userProps.put("Shortname", IDnowDataStorageManager.getInstance().getClientInfo().getShortname());
                        userProps.put("name", config.anonymousId);

                        insightsConfig.setUserProperties(userProps);
                    }
                    // started becomes true only after init returns, so recording calls made before
                    // that point are skipped.
                    Countly.sharedInstance().init(insightsConfig);
                    started.set(true);
                    initialized = true;
                    if (started.get()) {
                        try {
                            Countly.sharedInstance().sessions().beginSession();
                        } catch(IllegalStateException e){
                            // Insights not accessible, nothing to do, just use this branch to prevent crash
                        }
                        try {
                            Countly.sharedInstance().sessions().updateSession();
                        } catch(IllegalStateException e){
                            // Insights not accessible, nothing to do, just use this branch to prevent crash
                        }
                    }
                    // Recorded after started is set, so this first event passes the gate.
                    InsightsTracker.recordEvent2("Ident Started");
                } catch (Exception e) {
                    // could not start insights
                }
            }
        }
    }

    /**
     * Neither started nor initialized is reset, so recording calls after stop still reach Countly.
     */
    public static void stopInsights() {
        if(started.get()) {
            try {
                Countly.sharedInstance().onStop();
            } catch(IllegalStateException e){
                // Insights not accessible, nothing to do, just use this branch to prevent crash
            }

        }
    }

    /**
     * Maps a state and a review-page request code to a screen label; a null state or an unmapped
     * state gives an empty string. For the segmentation states, code 0 gives the manual capture
     * label, 1 the image review label, 3 the security-feature results label, and any other code an
     * empty string. For example, (BACK_SEGMENTATION, 1) returns the image review label.
     */
    public static String screenName(SessionState currentState, int requestCodeForReviewPage) {
        if(currentState == null){
            return "";
        }
        switch(currentState){
            case DOCUMENT_IMAGE_CONFIRMATION :
                return "TS_Additional_Document_Image Preview  screen";

            case SHOW_DOCUMENT_INSTRUCTION :
                return "Additional_Document_Instruction screen shown";

            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE :
                return "TS_Additional_Document screen";

            case SHOW_FRONT_OCR_INSTRUCTION :
                return "TS_Front OCR instruction Screen";

            case FRONT_SECURITY_FEATURE :
            // The security-feature states have a label only for request code 3.
            case BACK_SECURITY_FEATURE : {
                if (requestCodeForReviewPage == 3) {
                    return "TS_Security feature verifying results screen";
                } else {
                    return "";
                }
            }

            case FRONT_SEGMENTATION :
            case BACK_SEGMENTATION:
                if(requestCodeForReviewPage == 0){
                    return "TS_Manual_OCR capture Screen";
                }
                else if(requestCodeForReviewPage == 1) {
                    return "TS_Manual_OCR Image review Screen";
                } else if (requestCodeForReviewPage == 3) {
                    return "TS_Security feature verifying results screen";
                } else {
                    return "";
                }

            case SHOW_BACK_OCR_INSTRUCTION :
                return "TS_Back OCR instruction Screen";

            case SHOW_FRONT_SECURITY_INSTRUCTION :
                return "TS_SF instruction Screen";

            default :
                return "";
        }
    }

    /**
     * Only the preview, capture and instruction states have cancel labels; the segmentation and
     * security-feature states fall to the empty default.
     */
    public static String cancelButtonLabel(SessionState currentState){
        if(currentState == null){
            return "";
        }
        switch(currentState){
            case DOCUMENT_IMAGE_CONFIRMATION :
                return "Additional_Document_Image_Preview _Cancel button";

            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE :
                return "Additional_Document_Cancel button";

            case SHOW_DOCUMENT_INSTRUCTION :
                return "Additional_Document_Instruction_Cancel button";

            case SHOW_FRONT_OCR_INSTRUCTION :
                return "Front_ocr_Cancel button";

            case SHOW_BACK_OCR_INSTRUCTION :
                return "Back_ocr_Cancel button";

            case SHOW_FRONT_SECURITY_INSTRUCTION :
                return "SF_Cancel button";

            default :
                return "";
        }
    }
}
