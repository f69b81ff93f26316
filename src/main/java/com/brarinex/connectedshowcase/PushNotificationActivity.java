package com.brarinex.connectedshowcase;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarinex.connectedshowcase.f.ApiRequestParams;
import com.brarinex.connectedshowcase.f.ApiService;
import com.brarinex.connectedshowcase.f.PushResponse;
import com.brarinex.connectedshowcase.g.AdvertisingIdProvider;
import com.brarinex.connectedshowcase.g.DebugLog;

import i.b_2;
import i.d_2;
import i.l;

public class PushNotificationActivity extends AppCompatActivity {

    private TextView statusView;
    private Button callButton;

    /**
     * Builds the push request and queues it asynchronously; the result is shown in statusView from
     * the callback.
     */
    private void callPushApi() {
        try {
            ApiService apiService = ApiClient.getClient().a(ApiService.class);
            // Without extras the flag defaults to false; it is sent as the string "true" or
            // "false".
            boolean useDeepLink = getIntent().getExtras() != null ? getIntent().getExtras().getBoolean("use_deep_link") : false;
            b_2<PushResponse> call = apiService.sendPush(ApiRequestParams.create(), "50", "11", AdvertisingIdProvider.getAdvertisingId(this), String.valueOf(useDeepLink));
            callButton.setText("Calling API");
            DebugLog.log("PushNotificationActivity - AdvertisingId: " + AdvertisingIdProvider.getAdvertisingId(this), true);
            call.a(new d_2<PushResponse>() {
                @Override
                public void onResponse(b_2<PushResponse> call, l<PushResponse> response) {
                    // A null body falls back to the raw response text below; any exception there
                    // is swallowed and the status stays unchanged.
                    if (response.a() != null) {
                        // A null messages list yields empty text rather than "null".
                        String text = response.a().messages != null ? TextUtils.join(",", response.a().messages) : "";
                        String message = "Success calling API: " + response.a().status + " - " + text;
                        DebugLog.log(message, true);
                        statusView.setText(message);
                        statusView.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            String responseMessage = "Success calling body null API: " + response.b().i();
                            DebugLog.log(responseMessage, true);
                            statusView.setText(responseMessage);
                            statusView.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            /* noop */
                        }
                    }
                }

                @Override
                public void onFailure(b_2<PushResponse> call, Throwable t) {
                    // A null throwable leaves the message suffix empty.
                    String responseMessage = "Success error calling API: " + (t != null ? t.getMessage() : "");
                    DebugLog.logError(responseMessage);
                    statusView.setText(responseMessage);
                }
            });
        } catch (Exception ex) {
            // Only exceptions from building or queuing the call reach here; callback outcomes are
            // handled above.
            statusView.setText("Exception: " + ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification);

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
