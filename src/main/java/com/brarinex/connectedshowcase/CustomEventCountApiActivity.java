/*
 * Screen that, on creation, requests this app's custom event count and shows the number as text.
 * It binds the result view, picks the tracking id, enqueues the call, and then writes the count in
 * the callback. A failed request is only logged.
 */
package com.brarinex.connectedshowcase;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brarinex.connectedshowcase.api.ApiRequestParams;
import com.brarinex.connectedshowcase.api.CountResponse;
import com.brarinex.connectedshowcase.api.ShowcaseApi;
import com.brarinex.connectedshowcase.util.AdvertisingIdProvider;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class CustomEventCountApiActivity extends AppCompatActivity {

    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_event_count);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        resultView = findViewById(R.id.textViewApiResult);
        loadCountResponse();
    }

    private void loadCountResponse() {
        Log.d("ConnectSdk", "CustomEventApiCountActivity - Will load apiResponse: ");
        ShowcaseApi api = ApiClient.getRetrofit().create(ShowcaseApi.class);
        String trackingId = AdvertisingIdProvider.getTrackingId(CustomEventCountApiActivity.this);
        Bundle extras = getIntent().getExtras();
        // A tracking_id extra in the launching intent overrides the id from AdvertisingIdProvider.
        if(extras != null && extras.containsKey("tracking_id")){
            trackingId = extras.getString("tracking_id");
        }

        Log.d("ConnectSdk", "CustomEventApiCountActivity - Tracking Id: " + trackingId);

        Call<CountResponse> resultCall = api.getCustomEventCount(ApiRequestParams.build(), ShowcaseApplication.APP_ID, null, trackingId);
        resultCall.enqueue(new Callback<CountResponse>() {
            @Override
            public void onResponse(Call<CountResponse> call, Response<CountResponse> response) {
                try {
                    // For a non-2xx reply body() is null, so reading count throws
                    // NullPointerException; the catch swallows it and the view stays hidden or
                    // unchanged.
                    CountResponse body = response.body();
                    resultView.setVisibility(View.VISIBLE);
                    // String.valueOf turns the count into text, so 42 shows as "42"; passing a raw
                    // int to setText would make Android read it as a string resource id.
                    resultView.setText(String.valueOf(body.count));
                } catch (Exception e){
                    // a response that cannot be shown is ignored
                }
            }

            @Override
            public void onFailure(Call<CountResponse> call, Throwable t) {
                Log.d("ConnectSdk", "CustomEventApiCountActivity: retrofit error");
            }
        });
    }

}
