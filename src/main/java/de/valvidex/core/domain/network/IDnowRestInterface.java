/*
 * Declares the HTTP calls as Retrofit methods. Retrofit fills each {name} placeholder from the
 * matching @Path argument and resolves the paths, which have no leading slash, against the
 * client's base URL. Which base URL applies depends on the client the caller picks:
 * IDnowRestRequestFramework sends cancel, info and start through the REST client and every other
 * call through the customization client.
 */
package de.valvidex.core.domain.network;

import de.valvidex.core.data.dto.api.IDnowBaseResponse;
import de.valvidex.core.data.dto.api.IDnowCancelRequest;
import de.valvidex.core.data.dto.api.IDnowClientInfo;
import de.valvidex.core.data.dto.api.IDnowOriginalData;
import de.valvidex.core.data.dto.api.IDnowResources;
import de.valvidex.core.data.dto.api.IDnowResourcesRequest;
import de.valvidex.core.data.dto.api.IDnowStartBodyRequest;
import de.valvidex.core.data.dto.api.IDnowStartResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public interface IDnowRestInterface {

  /**
   * The URL puts shortname before token, the reverse of the parameter order; callers must still
   * pass token first.
   */
  @POST("api/v1/{shortname}/identifications/{token}/canceled")
  Call<IDnowBaseResponse> cancelIdent(@Body IDnowCancelRequest cancelRequest,
                                      @Path("token") String token,
                                      @Path("shortname") String shortname);

  /**
   * IDnowRestRequestFramework passes a shortname here, and it becomes the single path segment
   * after api/v1/.
   */
  @GET("api/v1/{identID}")
  Call<IDnowClientInfo> getInfo(@Path("identID") String identID);

  /**
   * The session travels in a header rather than in the path.
   */
  @GET("api/v1/originalData")
  Call<IDnowOriginalData> getQesOriginalData(@Header("X-SessionId") String sessionId);

  @POST("api/v2/resources")
  Call<IDnowResources> getResources(@Body IDnowResourcesRequest request);

  @POST("api/v1/{shortname}/identifications/{token}/start")
  Call<IDnowStartResponse> startIdent(@Body IDnowStartBodyRequest startRequest,
                                      @Path("token") String token,
                                      @Path("shortname") String shortname);

  /**
   * A multipart request: file is sent as a pre-built part and component as a named text part,
   * while the session and ident token travel in headers.
   */
  @Multipart
  @POST("api/v1/saveRecording")
  Call<ResponseBody> uploadVideoRecording(@Header("X-SessionId") String sessionId,
                                  @Header("X-MDCIdentToken") String mdcToken,
                                  @Part MultipartBody.Part file, @Part("component") String component);

  /**
   * The session key and font type each fill one path segment.
   */
  @GET("api/v1/resources/{sessionKey}/font/{fontType}")
  Call<ResponseBody> getFont(@Path("sessionKey") String key, @Path("fontType") String fontType);
}
