/*
 * Declares three Retrofit GET calls against the service's base URL; each returns a Call that must
 * be executed or enqueued before any request is sent.
 */
package welneren.com.sdk.webservice;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Class which hold the different web service being called.
 */
public interface WTPService {

    /**
     * Every map entry becomes a query parameter on "results".
     */
    @GET("results")
    Call<WTPResponse> sendLocation(@QueryMap Map<String, String> options);

    /**
     * The access key goes in the "accesskey" query parameter.
     */
    @GET("appkey")
    Call<WTPAccessKeyResponse> accessKey(@Query("accesskey") String accesskey);

    /**
     * Sends the app key as the "appkey" query parameter.
     */
    @GET("appsurveyurl")
    Call<WTPSurveyURL> surveyURL(@Query("appkey") String appKey);
}
