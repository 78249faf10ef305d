/*
 * Static entry points that each pick the REST or customization client, build a Call and hand it to
 * execute. execute sends the call asynchronously and maps the outcome onto one of the three
 * DataCallBack methods. Every request gets a freshly built client, so the base URL follows the
 * token configured at call time.
 */
package de.valvidex.core.domain.network;

import android.content.Context;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.dto.api.IDnowBaseResponse;
import de.valvidex.core.data.dto.api.IDnowCancelRequest;
import de.valvidex.core.data.dto.api.IDnowClientInfo;
import de.valvidex.core.data.dto.api.IDnowOriginalData;
import de.valvidex.core.data.dto.api.IDnowResources;
import de.valvidex.core.data.dto.api.IDnowResourcesRequest;
import de.valvidex.core.data.dto.api.IDnowStartBodyRequest;
import de.valvidex.core.data.dto.api.IDnowStartResponse;
import de.valvidex.core.util.IDnowCommonUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public abstract class IDnowRestRequestFramework {

  private static final String TAG = IDnowRestRequestFramework.class.getSimpleName();

  public static void cancelIdent(String token, String shortname, IDnowCancelRequest requestData, DataCallBack<IDnowBaseResponse> callback) {
    Call<IDnowBaseResponse> call = IDnowEndpoint.getIDnowRestClientAPI().cancelIdent(requestData, token, shortname);
    execute(call, callback);
  }

  public static void getInfo(String shortname, DataCallBack<IDnowClientInfo> callback) {
    Call<IDnowClientInfo> call = IDnowEndpoint.getIDnowRestClientAPI().getInfo(shortname);
    execute(call, callback);
  }

  public static void getQesOriginalData(String sessionId, DataCallBack<IDnowOriginalData> callback) {
    Call<IDnowOriginalData> call = IDnowEndpoint.getIDnowRestClientAI().getQesOriginalData(sessionId);
    execute(call, callback);
  }

  public static void getResources(IDnowResourcesRequest requestData, DataCallBack<IDnowResources> callback) {
    Call<IDnowResources> call = IDnowEndpoint.getIDnowRestClientAI().getResources(requestData);
    execute(call, callback);
  }

  public static void startIdent(String token, String shortname, IDnowStartBodyRequest requestData, DataCallBack<IDnowStartResponse> callback) {
    Call<IDnowStartResponse> call = IDnowEndpoint.getIDnowRestClientAPI().startIdent(requestData, token, shortname);
    execute(call, callback);
  }

  public static void uploadVideoRecording(String sessionId, String token, MultipartBody.Part file, String component, DataCallBack<ResponseBody> callback) {
    Call<ResponseBody> call = IDnowEndpoint.getIDnowRestClientAI().uploadVideoRecording(sessionId, token, file, component);
    execute(call, callback);
  }

  public static void getFont(String sessionKey, String fontType, DataCallBack<ResponseBody> callback) {
    Call<ResponseBody> call = IDnowEndpoint.getIDnowRestClientAI().getFont(sessionKey, fontType);
    execute(call, callback);
  }

  /**
   * Outcomes: a 2xx status gives onResponse with the parsed body, and any other status gives
   * onFailed with that status, e.g. 404. An I/O failure such as a timeout gives onNetworkError.
   * Any other throwable gives onFailed(0), so a code of 0 means no HTTP status was received.
   */
  private static <T> void execute(Call<T> call, DataCallBack<T> callback) {
    Context context = IDnowOrchestrator.getAppContext();
    // Without an app context the call is never sent and no callback method runs, so a caller
    // waiting on the callback gets no signal.
    if (context == null) return;
    // Checked before enqueue so that an offline device fails at once with onNetworkError instead
    // of waiting for the 30-second connect timeout.
    if (!IDnowCommonUtils.isNetworkConnected(context)) {
      callback.onNetworkError();
      return;
    }
    call.enqueue(new Callback<T>() {
      @Override
      public void onResponse(Call<T> call, Response<T> response) {
        // A missing response is reported as a failure with code 0, the same code used for
        // non-network errors.
        if (response == null) {
          callback.onFailed(0);
          return;
        }
        if (response.isSuccessful()) {
          callback.onResponse(response.body());
        } else {
          callback.onFailed(response.code());
        }
      }

      @Override
      public void onFailure(Call<T> call, Throwable t) {
        // IOException covers connection errors and timeouts; any other throwable, such as a
        // failure to convert the body, counts as a failed request.
        if (t instanceof IOException) {
          callback.onNetworkError();
        } else {
          callback.onFailed(0);
        }
      }
    });
  }

  /**
   * For each executed request, exactly one of these methods is called, unless no app context
   * exists, in which case none is called.
   */
  public interface DataCallBack<T> {
    void onResponse(T data);

    void onFailed(int code);

    void onNetworkError();
  }
}
