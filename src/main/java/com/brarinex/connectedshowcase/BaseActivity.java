package com.brarinex.connectedshowcase;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.brarinex.connectedshowcase.util.DebugLog;

import app.connect.push.DeepLinkCallback;

/**
 * A screen that opens deep links: its handler shows the link under the screen's title.
 */
public class BaseActivity extends AppCompatActivity {
    protected DeepLinkCallback getDeepLinkHandler() {
        return new DeepLinkCallback() {
            @Override
            public void resolvedLinkCallback(Uri link) {
                DebugLog.log("Deep link opened: " + link, true);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setSubtitle(String.valueOf(link));
                }
            }
        };
    }
}
