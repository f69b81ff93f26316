/*
 * Screen with a single button that sends a push request to the showcase API and shows the outcome
 * in a status text view. Clicking the button builds a Retrofit call from shared request
 * parameters, the app id, the advertising id and a deep-link flag read from the launching intent.
 * It then enqueues the call asynchronously. The callbacks write the response status, the error
 * body or the failure message into the status view.
 */
package com.brarinex.connectedshowcase;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarinex.connectedshowcase.api.ApiRequestParams;
import com.brarinex.connectedshowcase.api.ShowcaseApi;
import com.brarinex.connectedshowcase.api.PushResponse;
import com.brarinex.connectedshowcase.util.AdvertisingIdProvider;
import com.brarinex.connectedshowcase.util.DebugLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushNotificationActivity extends AppCompatActivity {

    private TextView statusView;
    private Button callButton;

    private void callPushApi() {
        try {
            ShowcaseApi apiService = ApiClient.getRetrofit().create(ShowcaseApi.class);
            // A missing extras bundle or an absent "use_deep_link" key both yield false; the flag
            // is sent as the string "true" or "false".
            boolean useDeepLink = getIntent().getExtras() != null ? getIntent().getExtras().getBoolean("use_deep_link") : false;
            Call<PushResponse> call = apiService.sendPush(ApiRequestParams.build(), ShowcaseApplication.APP_ID, "11", AdvertisingIdProvider.getAdvertisingId(this), String.valueOf(useDeepLink));
            // The button label is changed here, and the callbacks below do not reset it.
            callButton.setText("Calling API");
            DebugLog.log("PushNotificationActivity - AdvertisingId: " + AdvertisingIdProvider.getAdvertisingId(this), true);
            call.enqueue(new Callback<PushResponse>() {
                @Override
                public void onResponse(Call<PushResponse> call, Response<PushResponse> response) {
                    if (response.body() != null) {
                        // Messages are joined with commas, so ["a","b"] becomes "a,b"; a null list
                        // becomes an empty string.
                        String text = response.body().messages != null ? TextUtils.join(",", response.body().messages) : "";
                        String message = "Success calling API: " + response.body().status + " - " + text;
                        DebugLog.log(message, true);
                        statusView.setText(message);
                        statusView.setVisibility(View.VISIBLE);
                    } else {
                        // A null body occurs when the call gets an unsuccessful response, so the
                        // error body is read instead. Any exception while reading it is swallowed
                        // and leaves the status view unchanged.
                        try {
                            String responseMessage = "Success calling body null API: " + response.errorBody().string();
                            DebugLog.log(responseMessage, true);
                            statusView.setText(responseMessage);
                            statusView.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            /* noop */
                        }
                    }
                }

                @Override
                public void onFailure(Call<PushResponse> call, Throwable t) {
                    // Reached for transport-level failures; only the text is set, and the view's
                    // visibility is not changed here.
                    String responseMessage = "Success error calling API: " + (t != null ? t.getMessage() : "");
                    DebugLog.logError(responseMessage);
                    statusView.setText(responseMessage);
                }
            });
        } catch (Exception ex) {
            // Catches exceptions thrown while creating or enqueueing the call, not errors reported
            // later through the callbacks.
            statusView.setText("Exception: " + ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification);

        // Both views must be looked up before the listener can fire, since callPushApi writes to
        // them.
        statusView = findViewById(R.id.textViewStatus);
        callButton = findViewById(R.id.buttonCallPushApi);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPushApi();
            }
        });
    }
}
