/*
 * Screen that, once created, asks the showcase API for this app's custom events and shows the
 * whole reply as JSON text. onCreate binds resultView before loadApiResponse runs, because the
 * async callback writes into that view. The tracking id comes from AdvertisingIdProvider unless
 * the launching intent carries a tracking_id extra. A failed request is only logged, so the screen
 * shows nothing new.
 */
package com.brarinex.connectedshowcase;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brarinex.connectedshowcase.api.ApiRequestParams;
import com.brarinex.connectedshowcase.api.ApiTestResponse;
import com.brarinex.connectedshowcase.api.ShowcaseApi;
import com.brarinex.connectedshowcase.util.AdvertisingIdProvider;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomEventApiTestActivity extends AppCompatActivity {

    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        resultView = findViewById(R.id.textViewApiResult);
        loadApiResponse();
    }

    private void loadApiResponse() {
        Log.d("ConnectSdk", "ApiTestActivity - Will load apiResponse: ");
        ShowcaseApi api = ApiClient.getRetrofit().create(ShowcaseApi.class);
        String trackingId = AdvertisingIdProvider.getTrackingId(CustomEventApiTestActivity.this);
        Bundle extras = getIntent().getExtras();
        // A tracking_id extra wins over the provider value; if that key holds a non-string value,
        // getString yields null and null is sent.
        if(extras != null && extras.containsKey("tracking_id")) {
            trackingId = extras.getString("tracking_id");
        }

        Log.d("ConnectSdk", "ApiTestActivity - Tracking Id: " + trackingId);

        Call<ApiTestResponse> resultCall = api.getCustomEvents(ApiRequestParams.build(), ShowcaseApplication.APP_ID, null, trackingId);
        // enqueue runs the request off the calling thread, and Retrofit on Android delivers
        // onResponse and onFailure on the main thread, so the callback may touch resultView.
        resultCall.enqueue(new Callback<ApiTestResponse>() {
            @Override
            public void onResponse(Call<ApiTestResponse> call, Response<ApiTestResponse> response) {
                try {
                    // body() is null for a non-2xx HTTP reply, and Gson then turns it into the
                    // text null.
                    ApiTestResponse body = response.body();
                    String fullBody = new Gson().toJson(body);
                    resultView.setVisibility(View.VISIBLE);
                    Log.d("ConnectSdk", "Full body: " + fullBody);
                    resultView.setText(fullBody);
                } catch (Exception e){
                    // a response that cannot be shown is ignored
                }
            }

            @Override
            public void onFailure(Call<ApiTestResponse> call, Throwable t) {
                Log.d("ConnectSdk", "ApiTestActivity: retrofit error");
            }
        });
    }
}
