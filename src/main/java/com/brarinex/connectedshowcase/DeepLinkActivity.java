/*
 * Screen for deep links. When the intent has the mock_location flag, it builds a LocationHelper
 * and applies any location stored earlier in the static pending fields. It then hands the intent
 * to IntentUtils with the handler from getDeepLinkHandler.
 */
package com.brarinex.connectedshowcase;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.brarinex.connectedshowcase.util.LocationHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class DeepLinkActivity extends BaseActivity {

    private LocationHelper locationHelper;

    /**
     * Static so they can be set before this activity exists; all instances share them, and
     * onCreate reads them once.
     */
    public static double pendingLatitude;
    public static double pendingLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        if (IntentUtils.hasFlag("mock_location", getIntent())){
            // The second argument is true only when the mock_location_timeout flag is absent.
            locationHelper = new LocationHelper(this, IntentUtils.hasFlag("mock_location_timeout", getIntent()) == false);
            // apply a location that was stored before this activity was created
            if (pendingLatitude != 0 && pendingLongitude != 0) {
                locationHelper.setLocation(pendingLatitude, pendingLongitude);
                // Reset to 0 so a later instance does not apply the same location again; a value
                // of exactly 0 in either coordinate also counts as nothing pending.
                pendingLatitude = 0;
                pendingLongitude = 0;
            }
        }

        IntentUtils.handleDeepLink(this, getIntent(), getDeepLinkHandler());
    }
}
