/*
 * Public entry point of the SDK. A lazily created singleton passes initialize on to the
 * orchestrator. startIdent checks the transaction number, writes it into the orchestrator's static
 * config and requests client info, whose reply IDnowClientInfoCallback handles. The binding key
 * and unified token are static strings read elsewhere: the binding key is added to the start
 * request, and the unified token changes how handleAbort behaves.
 */
package de.valvidex.core;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.idnow.support.InsightsTracker;
import app.idnow.support.StringUtils;

import de.valvidex.core.domain.network.IDnowRestRequestFramework;
import de.valvidex.core.util.IDnowCommonUtils;

public class IDnowSDK {

  public static volatile IDnowSDK instance;

  /**
   * Both default to empty, which counts as unset for isUnifiedIdent and for the binding-key check
   * in the client-info callback.
   */
  public static String bindingKey = "", unifiedToken = "";

  @Keep
  public static String getBindingKey() {
    return bindingKey;
  }

  @Keep
  public static String getUnifiedToken() {
    return unifiedToken;
  }

  @Keep
  public static boolean isUnifiedIdent() {

    return !TextUtils.isEmpty(unifiedToken);
  }

  @Keep
  public static void setBindingKey(@NonNull String bindingKey) {
    IDnowSDK.bindingKey = bindingKey;
  }

  @Keep
  public static void setUnifiedToken(@NonNull String token) {
    unifiedToken = token;
  }

  /**
   * Callback interface for reporting results of an ident session.
   */
  @Keep
  public interface IDnowResultListener {

    /**
     * Called on a finished or failed ident session.
     *
     * @param result {@link IDnowResult} object containing the result status.
     */
    void onIdentResult(IDnowResult result);
  }

  private IDnowSDK() {
    if (StringUtils.isNotNull(instance)) {
      throw new RuntimeException("Use the getInstance method to get the instance of SDK");
    }

    try {
      // A missing native library is ignored, so construction still succeeds.
      System.loadLibrary("idnow_tracking");
    } catch (UnsatisfiedLinkError error) {
      // ignored
    }
  }

  @Keep
  public static IDnowSDK getInstance() {
    if (instance == null) {
      synchronized (IDnowSDK.class) {
        if (instance == null) {
          instance = new IDnowSDK();
        }
      }
    }

    return instance;
  }


  @Keep
  public void initialize(@NonNull Activity activity, @NonNull IDnowConfig config) {
    IDnowOrchestrator.getInstance().initialize(activity, config);
  }

  @Keep
  public void startIdent(@NonNull String token, @NonNull IDnowResultListener listener ) {
    // The public overload always starts a non-routed session.
    startIdent(token, Boolean.FALSE, listener);
  }

  @Keep
  private void startIdent(@NonNull String transactionNumber, @NonNull Boolean routedSession,
      @NonNull IDnowResultListener resultListener) {

    IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
    // The listener is stored before validation, so an E100 error still reaches it.
    orchestrator.resultListener = resultListener;

    if (IDnowCommonUtils.transactionNumberInvalid(transactionNumber)) {
      // Without an application context, an invalid number gets no E100; getAppContext has already
      // posted E180 instead.
      if (IDnowOrchestrator.getAppContext() != null) {
        IDnowResult result = new IDnowResult(IDnowResult.ResultType.ERROR, "E100");
        InsightsTracker.logError("IDnow SDK Error - " + result.getStatusCode());
        orchestrator.postResult(null, result);
      }

      return;
    }

    // Requires initialize to have set the static config first, since the token and routed flag are
    // written into it here.
    IDnowOrchestrator.config.token = transactionNumber;
    IDnowOrchestrator.config.routed = routedSession;

    IDnowRestRequestFramework.getInfo(transactionNumber, new IDnowClientInfoCallback(orchestrator));
  }
}
