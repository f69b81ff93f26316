/*
 * Declares two Retrofit GET calls that take the full or relative address per call; Gson turns each
 * reply into its model.
 */
package com.brarinex.connectadsdk.interfaces;

import com.brarinex.connectadsdk.models.ApiResponse;
import com.brarinex.connectadsdk.models.InitApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiInterface {
    @GET
    Call<ApiResponse> getAdResponse(@Url String endpoint);
    @GET
    Call<InitApiResponse> getInitResponse(@Url String endpoint);
}
