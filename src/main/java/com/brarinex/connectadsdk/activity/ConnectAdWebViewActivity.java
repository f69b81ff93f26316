/*
 * Builds its layout in code: a full-size WebView with JavaScript on, showing the wrapper's HTML,
 * and a close button in the top end corner. Lifting a finger from the page reports a click.
 * onDestroy reports the close, so leaving by the button, by back or by any other finish reaches
 * the listener.
 */
package com.brarinex.connectadsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brarinex.connectadsdk.ConnectAdInterfaceWrapper;
import com.brarinex.connectadsdk.ConnectAdInterstitial;

/**
 * Shows the HTML of the server's own interstitial ad, handed in as the "interface" extra. A tap on
 * the ad is reported as a click and leaving the screen as the close, both through
 * ConnectAdInterstitial.connectAdOnWebViewListener.
 */
public class ConnectAdWebViewActivity extends Activity {

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        ConnectAdInterfaceWrapper wrapper = (ConnectAdInterfaceWrapper) getIntent().getSerializableExtra("interface");
        // Without the extra, the page stays blank but the screen still opens.
        if (wrapper != null) {
            webView.loadData(wrapper.getHtmlString(), "text/html", "UTF-8");
        }
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger's release counts, so one tap gives one click; a drag that ends
                // on the page also counts as one.
                if (event.getAction() == MotionEvent.ACTION_UP && ConnectAdInterstitial.connectAdOnWebViewListener != null) {
                    ConnectAdInterstitial.connectAdOnWebViewListener.onWebViewListenerClicked();
                }
                // Returning false leaves the touch to the WebView, so the page can still scroll
                // and handle its own links.
                return false;
            }
        });
        layout.addView(webView);

        Button closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish leads to onDestroy, which reports the close.
                finish();
            }
        });
        layout.addView(closeButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ConnectAdInterstitial.connectAdOnWebViewListener != null) {
            ConnectAdInterstitial.connectAdOnWebViewListener.onWebViewListenerClosed();
        }
    }
}
