/*
 * Builds a Retrofit implementation of IDnowRestInterface bound to one base URL. The constructor
 * first fills the two version header fields from the app's package info. It then resolves the base
 * URL from the configured token and the requested Type, and builds an OkHttp client whose
 * interceptor adds headers to every request. The interceptor reads the header fields each time a
 * request runs.
 */
package de.valvidex.core.domain.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.valvidex.core.IDnowOrchestrator;

import okhttp3.logging.HttpLoggingInterceptor;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class IDnowRestClient {

  private IDnowRestInterface iDnowRestInterface;
  private final String BLUE_APP = "blueapp";
  private final String APP_PACKAGE_AI = ".ai.android-";
  private final String SDK_PACKAGE_AI = ".ai.androidsdk-";
  /**
   * Both fields stay null when there is no app context or the package lookup fails, and the
   * interceptor then leaves out the matching header.
   */
  String hostAppClientHeader = null;
  String sdkClientHeader = null;

  public IDnowRestClient(IDnowEndpoint.Type type) {
    prepareClientHeaders();
    // The base URL is fixed for this instance, so a later token change only affects clients built
    // afterwards.
    String endPoint = IDnowEndpoint.endpointFor(IDnowOrchestrator.config.token, type);
    OkHttpClient okHttpClient = buildClient();
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(endPoint)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build();
    iDnowRestInterface = retrofit.create(IDnowRestInterface.class);
  }

  private OkHttpClient buildClient() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> {
              Request.Builder newRequest = chain.request().newBuilder();
              newRequest.addHeader("Accept", "application/json");
              if (hostAppClientHeader != null)
                newRequest.addHeader("X-Client-Version", hostAppClientHeader);
              if (sdkClientHeader != null)
                newRequest.addHeader("X-Client-SDK-Version", sdkClientHeader);
              newRequest.addHeader("X-Client-Secret", "");
              // Sends the device language with English as a second choice, e.g. de,en under a
              // German locale.
              newRequest.addHeader("Accept-Language", Locale.getDefault().getLanguage() + ",en");
              return chain.proceed(newRequest.build());
            });

    // Added after the header interceptor, so logged requests show the added headers; the BODY
    // level logs full request and response bodies.
    if (IDnowOrchestrator.config.loggingEnabled) {
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      builder.addInterceptor(loggingInterceptor);
    }

    return builder.build();
  }

  private void prepareClientHeaders() {
    Context context = IDnowOrchestrator.getAppContext();
    if (context != null) {
      try {
        String packageName = context.getPackageName();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(packageName, 0);
        String versionName = info.versionName;
        // Two fixed package names are reported under BLUE_APP instead of their own name. Any other
        // app gets headers such as com.example.app.ai.android-2.1 and a matching .ai.androidsdk-
        // value.
        if (packageName.equals("io.idnow.autoident") || packageName.equals("de.valvidex.androidaidemo")) {
          hostAppClientHeader = BLUE_APP + APP_PACKAGE_AI + versionName;
          sdkClientHeader = BLUE_APP + SDK_PACKAGE_AI + "5.22.0";
        } else {
          hostAppClientHeader = packageName + APP_PACKAGE_AI + versionName;
          sdkClientHeader = packageName + SDK_PACKAGE_AI + "5.22.0";
        }
      } catch (PackageManager.NameNotFoundException e) {
        //do nothing
      }
    }
  }

  public IDnowRestInterface getiDnowRestInterface() {
    return iDnowRestInterface;
  }
}
