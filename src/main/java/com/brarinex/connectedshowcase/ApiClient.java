package com.brarinex.connectedshowcase;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the tracking server's showcase queries.
 */
public class ApiClient {
    /**
     * The "showcase.server" system property points the showcase at another server; the default is
     * the tracker's server.
     */
    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("showcase.server", "https://ads.tracker.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
