package com.brarinex.connectadsdk.apicall;

import com.brarinex.connectadsdk.interfaces.ApiInterface;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {
    private static Retrofit retrofit;

    /**
     * Each call builds a new Retrofit with Gson conversion and overwrites the shared static field.
     * baseUrl must be a valid URL whose path ends in "/", or Retrofit's builder throws.
     */
    public static ApiInterface getClient(String baseUrl) {

        //Creating object for our interface
        ApiInterface api;
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(ApiInterface.class);
        return api; // return the APIInterface object
    }

    /**
     * Same as getClient but with the ad server's base URL. It also replaces the shared retrofit.
     */
    public static ApiInterface getInitClient() {

        // The "connectad.server" system property points the SDK at another server.
        String url = System.getProperty("connectad.server", "https://203.0.113.10/");

        //Creating object for our interface
        ApiInterface api;
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(ApiInterface.class);
        return api; // return the APIInterface object
    }
}
