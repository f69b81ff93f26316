/*
 * Declares three GET queries. Each call merges the common params map with its named query values
 * into one query string.
 */
package com.brarinex.connectedshowcase.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The tracking server's queries for the showcase.
 */
public interface ShowcaseApi {
    @GET("showcase/custom-events")
    Call<ApiTestResponse> getCustomEvents(@QueryMap Map<String, String> params, @Query("app_id") String appId,
                                          @Query("event_name") String eventName, @Query("tracking_id") String trackingId);

    @GET("showcase/custom-events/count")
    Call<CountResponse> getCustomEventCount(@QueryMap Map<String, String> params, @Query("app_id") String appId,
                                            @Query("event_name") String eventName, @Query("tracking_id") String trackingId);

    /**
     * use_deep_link is sent as text, exactly as the caller gives it.
     */
    @GET("showcase/push")
    Call<PushResponse> sendPush(@QueryMap Map<String, String> params, @Query("app_id") String appId,
                                @Query("campaign_id") String campaignId, @Query("advertising_id") String advertisingId,
                                @Query("use_deep_link") String useDeepLink);
}
