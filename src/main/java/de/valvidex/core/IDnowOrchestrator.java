/*
 * Process-wide singleton that holds one ident session's state plus the static config and
 * application context shared by the SDK classes. initialize must run before IDnowSDK.startIdent,
 * because startIdent writes the token into the config stored here. Errors, aborts and final
 * results all pass through postResult, which moves to the main thread and runs finishIdent.
 * finishIdent notifies the listener, deletes cached fonts, ends the Countly session and finishes
 * activities. releaseResources is separate and tears down the websocket, the tracker and the
 * services.
 */
package de.valvidex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.ident.ui.AbortFragmentCallback;
import app.ident.ui.CrashToastHandler;
import app.ident.ui.NameConfirmCallback;
import app.ident.ui.SecureFlagClearer;

import app.idnow.support.BitmapProcessor;
import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.StringUtils;
import app.idnow.support.UrlRedirector;

import de.valvidex.core.data.dto.api.IDnowClientInfo;
import de.valvidex.core.data.dto.api.IDnowResourcesRequest;
import de.valvidex.core.domain.IDnowServiceController;
import de.valvidex.core.domain.network.IDnowRestRequestFramework;
import de.valvidex.core.domain.network.IDnowWebSocketClient;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataCenter;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.capture.IDnowCameraData;
import de.valvidex.core.presentation.consent.IDnowPrivacyActivity;
import de.valvidex.core.presentation.feature.IDnowActivity;
import de.valvidex.core.presentation.feature.abort.IDnowIdentAbortedFragment;
import de.valvidex.core.util.processing.IDnowTrackerInterface;
import ly.count.android.sdk.Countly;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class IDnowOrchestrator {

  /**
   * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
   */
  public static volatile IDnowOrchestrator instance;
  public final CrashToastHandler
      lifecycleHelper =
      new CrashToastHandler();
  public final IDnowDataCenter dataCenter = new IDnowDataCenter();

  public int retryCount = 0;
  public String shortName;
  public IDnowWebSocketClient webSocketClient;
  public IDnowServiceController serviceController;
  /**
   * Typed as Object and cast to IDnowTrackerInterface only in releaseResources.
   */
  public Object tracker;
  public IDnowCameraData cameraData;

  public IDnowClientInfo clientInfo;
  public boolean autoIdent;

  public String transactionNumber;

  public IDnowSDK.IDnowResultListener resultListener;
  public IDnowActivity identActivity;
  public Activity activity;
  /**
   * Static, so every initialize call overwrites it; IDnowSDK.startIdent writes token and routed
   * into it, and the client-info callback reads them back.
   */
  public static IDnowConfig config;

  public int sessionMode;
  public static Context appContext;

  /**
   * Returns the cached application context. If it is null and an orchestrator exists, it posts an
   * E180 error as a side effect and still returns null. Callers such as reportError then skip
   * their own error, so a missing context shows up as E180 instead of the caller's code.
   */
  public static Context getAppContext() {
    if (StringUtils.isNotNull(appContext)) {
      return appContext;
    }

    if (instance != null) {
      IDnowResult result = new IDnowResult(IDnowResult.ResultType.ERROR, "E180");
      InsightsTracker.logError("IDnow SDK Error - " + result.getStatusCode());
      instance.postResult(null, result);
    }

    return appContext;
  }

  /**
   * Guards the one-time registration of application callbacks in initialize.
   */
  public final AtomicBoolean initialized = new AtomicBoolean(false);

  public final BitmapProcessor syncState = new BitmapProcessor();

  /**
   * Chooses the resource language by mode: 0 uses the configured language or else the device
   * language, 1 uses the device language, and 2 or any other value uses "en". Every branch uses
   * the same handler. Mode 0 needs config to be non-null.
   */
  public static void loadResources(IDnowOrchestrator orchestrator,int mode, String token) {
    orchestrator.sessionMode = mode;
    switch (mode) {
      case 1:
        // Both arms of this conditional make the same call, so mode 1 always resolves to the
        // device language.
        String lang = Locale.getDefault().getLanguage() != null ? Locale.getDefault()
            .getLanguage() : Locale.getDefault().getLanguage();
        IDnowRestRequestFramework.getResources(new IDnowResourcesRequest(token, lang),
            new ResourcesResponseHandler(orchestrator, token));
        break;
      case 0:
        lang = config.language != null ? config.language : Locale.getDefault().getLanguage();
        IDnowRestRequestFramework.getResources(new IDnowResourcesRequest(token, lang),
            new ResourcesResponseHandler(orchestrator, token));
        break;
      case 2:
      default:
        IDnowRestRequestFramework.getResources(new IDnowResourcesRequest(token, "en"),
            new ResourcesResponseHandler(orchestrator, token));
        break;
    }
  }

  /**
   * Throws once an instance exists. The first construction happens inside getInstance, before the
   * field is assigned, so that one succeeds.
   */
  public IDnowOrchestrator() {
    if (StringUtils.isNotNull(instance)) {
      throw new RuntimeException("Use the getInstance method to get the instance of Orchestrator");
    }
  }

  @Keep
  public static IDnowOrchestrator getInstance() {
    if (instance == null) {
      synchronized (IDnowOrchestrator.class) {
        if (instance == null) {
          instance = new IDnowOrchestrator();
        }
      }
    }

    return instance;
  }

  /**
   * No result is posted without an application context, apart from the E180 that getAppContext
   * posts itself.
   */
  public static void reportError(IDnowOrchestrator orchestrator, String sdkErrorCode) {
    if (IDnowOrchestrator.getAppContext() != null) {
      IDnowResult result = new IDnowResult(IDnowResult.ResultType.ERROR, sdkErrorCode);
      InsightsTracker.logError("IDnow SDK Error - " + result.getStatusCode());
      orchestrator.postResult(null, result);
    }
  }

  public final void reportError(String sdkErrorCode) {
    reportError(this, sdkErrorCode);
  }

  public final void postResult(Activity activity, IDnowResult result) {
    // Always queued on the main looper, so finishIdent runs later on the UI thread even when
    // called from a network callback.
    new Handler(Looper.getMainLooper()).post(() -> finishIdent(result, activity));
  }

  public final void finishIdent(IDnowResult result, Activity activity) {
    // For the alternative-method cancellation, the activity result is set to 7, with 7 also in the
    // response_code extra, before the listener hears of it; this happens only when an activity is
    // given.
    if (result.getStatusCode().equals("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD") && activity != null) {
      Intent resultIntent = new Intent();
      resultIntent.putExtra("response_code", 7);

      activity.setResult(7, resultIntent);
    }

    if (resultListener != null) {
      resultListener.onIdentResult(result);
    }

    FontCache.deleteFontFiles();

    // The flags are cleared before the Countly session ends, so a second finishIdent skips this
    // block; an IllegalStateException from Countly is swallowed.
    if (InsightsTracker.initialized) {
      InsightsTracker.initialized = false;
      InsightsTracker.started.set(false);

      try {
        Countly.sharedInstance().sessions().endSession();
        Countly.sharedInstance().sessions().updateSession();
      } catch (IllegalStateException ignoredErrorMSG) {
        // ignored
      }
    }

    if (activity != null) {
      activity.finish();
    }

    // The ident activity is finished separately only when the finished activity's simple class
    // name differs from it. If the names match, it was already finished above, and identActivity
    // is left set.
    if (identActivity != null && activity != null) {
      String activityName = activity.getClass().getSimpleName();

      if (!activityName.equals(identActivity.getClass().getSimpleName())) {
        identActivity.finish();

        identActivity = null;
      }
    }
  }

  public final void handleAbort(IDnowBaseActivity baseActivity, int responseCode, String notif,
      IDnowResult result) {
    // A unified-ident session cancelled for an alternative method skips both the redirect and the
    // abort screen.
    if (IDnowSDK.isUnifiedIdent() && result.getStatusCode()
        .equals("USER_CANCELLATION_TRY_ALTERNATIVE_METHOD")) {
      postResult(baseActivity, result);
      return;
    }

    // With the finish screen turned off, the redirect opens from the stored activity, not from
    // baseActivity, and the result is posted at once.
    if (!IDnowCustomerConfig.getInstance().isShowFinishScreen()) {
      UrlRedirector.openUrl(activity, IDnowCustomerConfig.getInstance().getRedirectLink());

      postResult(baseActivity, result);

      return;
    }

    Fragment fragment = IDnowIdentAbortedFragment.findMe(baseActivity);
    // Prevents stacking a second abort fragment while one is already visible.
    if (fragment != null && fragment.isVisible()) {
      return;
    }

    IDnowIdentAbortedFragment
        .showMe(baseActivity, responseCode, notif, new AbortFragmentCallback(this, baseActivity, result));
  }

  public final void startActivityFlow() {
    // Both paths start for a result with request code 0; the consent screen is shown instead of
    // IDnowActivity when the customer config asks for it.
    if (IDnowCustomerConfig.getInstance().isShowConsentScreen()) {
      Intent intent = new Intent(activity, IDnowPrivacyActivity.class);

      activity.startActivityForResult(intent, 0);
    } else {
      Intent intent = new Intent(activity, IDnowActivity.class);

      activity.startActivityForResult(intent, 0);
    }
  }

  public final void startQesFlow() {
    String signingFlow = IDnowDataStorageManager.getInstance().getQesSigningFlow();

    // A non-empty signing flow, as stored by the client-info callback, first fetches QES data for
    // transactionNumber; otherwise the normal activity flow starts at once.
    if (!TextUtils.isEmpty(signingFlow)) {
      IDnowRestRequestFramework
          .getQesOriginalData(transactionNumber, new NameConfirmCallback(this));
    } else {
      startActivityFlow();
    }
  }

  /**
   * Each resource is set to null after release, so a second call skips it.
   */
  public final void releaseResources() {
    if (webSocketClient != null) {
      webSocketClient.disconnect();

      webSocketClient = null;
    }

    if (tracker != null) {
      ((IDnowTrackerInterface) tracker).stopTracking();
      ((IDnowTrackerInterface) tracker).releaseListener();

      tracker = null;
    }

    if (serviceController != null) {
      serviceController.stopAllServices();

      serviceController = null;
    }
  }

  @Keep
  public void initialize(@NonNull Activity activity, @NonNull IDnowConfig config) {
    // @NonNull is only an annotation, so null is checked here explicitly.
    if (config == null || activity == null) {
      throw new RuntimeException("config/activity is NOT optional!!");
    }

    // The activity, config and context are replaced on every call; only the callback registration
    // below happens once.
    this.activity = activity;
    IDnowOrchestrator.config = config;
    appContext = activity.getApplicationContext();

    IDnowOrchestrator.config = config;

    // Registration happens on the first call only, so later calls with another activity do not add
    // duplicate lifecycle callbacks.
    if (initialized.get() == false) {
      initialized.set(true);

      lifecycleHelper.install(activity.getApplication());
      activity.getApplication()
          .registerActivityLifecycleCallbacks(new SecureFlagClearer());
    }
  }
}
