/*
 * Retrofit service interface for the identification REST backend. Each method returns an
 * unexecuted Call that the caller runs with execute() or enqueue(). Paths are relative to the
 * Retrofit base URL, and each {name} placeholder is filled from the @Path argument with that name,
 * not by position.
 */
package de.valvidex.core.network;

import de.valvidex.core.data.rest.IDnowBaseResponse;
import de.valvidex.core.data.rest.IDnowCancelRequest;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowOriginalData;
import de.valvidex.core.data.rest.IDnowResources;
import de.valvidex.core.data.rest.IDnowResourcesRequest;
import de.valvidex.core.data.rest.IDnowStartResponse;
import de.valvidex.core.data.rest.StartBodyRequest;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Interface containing methods needed for communicating with the identification REST backend
 */
public interface IDnowRestInterface {

     @GET("api/v1/{identID}")
     Call<IDnowClientInfo> getInfo(@Path("identID") String identID);

     /**
      * Arguments are ordered body, token, shortname while the URL reads shortname then token;
      * binding by name keeps the URL right, so reordering the parameters does not change it.
      */
     @POST("api/v1/{shortname}/identifications/{token}/start")
     Call<IDnowStartResponse> startIdent(@Body StartBodyRequest body,
                                         @Path("token") String token,
                                         @Path("shortname") String shortname);

     @POST("api/v1/{shortname}/identifications/{token}/canceled")
     Call<IDnowBaseResponse> cancelIdent(@Body IDnowCancelRequest body,
                                         @Path("token") String token,
                                         @Path("shortname") String shortname
     );

     /**
      * The session id travels in an X-SessionId request header rather than in the path.
      */
     @GET("api/v1/originalData")
     Call<IDnowOriginalData> getQesOriginalData(@Header("X-SessionId") String xSessionId);

     @POST("api/v2/resources")
     Call<IDnowResources> getResources(@Body IDnowResourcesRequest body);

     /**
      * Sends the file part and the component string as separate parts of one multipart request;
      * the String part is turned into a body by the converters registered with Retrofit.
      */
     @Multipart
     @POST("api/v1/saveRecording")
     Call<ResponseBody> uploadVideoRecording(@Header("X-SessionId") String sessionID,
                                   @Header("X-MDCIdentToken") String identToken,
                                   @Part MultipartBody.Part body,
                                   @Part("component") String component);

     /**
      * The sessionID parameter fills the {sessionKey} placeholder; the raw ResponseBody is
      * returned for the caller to read.
      */
     @GET("api/v1/resources/{sessionKey}/font/{fontType}")
     Call<ResponseBody> getFont(@Path("sessionKey") String sessionID,
                           @Path("fontType") String fontType);

     @GET("api/v1/resources/{sessionKey}/emiratesnfc/{configName}")
     Call<ResponseBody> getEmiratesConfig(@Path("sessionKey") String sessionID,
                              @Path("configName") String configName);

}
