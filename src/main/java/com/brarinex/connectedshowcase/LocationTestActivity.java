/*
 * Test screen with a latitude field, a longitude field and a button; each click parses both fields
 * and passes the numbers to a fresh LocationHelper.
 */
package com.brarinex.connectedshowcase;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.brarinex.connectedshowcase.util.DebugLog;
import com.brarinex.connectedshowcase.util.LocationHelper;

public class LocationTestActivity extends AppCompatActivity {

    private EditText latitudeInput;
    private EditText longitudeInput;
    private Button setLocationButton;

    /**
     * Makes a new LocationHelper on every click. Empty or non-numeric text such as "" or "12,5"
     * sets no location and is logged.
     */
    private void setLocation(){
        LocationHelper locationHelper = new LocationHelper(this, true);
        try {
            // Double.valueOf accepts forms such as "52.37", "-4" or "1e2" and throws
            // NumberFormatException otherwise; if latitude fails to parse, longitude is never
            // read.
            Double latitude = Double.valueOf(latitudeInput.getText().toString());
            Double longitude = Double.valueOf(longitudeInput.getText().toString());
            locationHelper.setLocation(latitude, longitude);
        } catch (NumberFormatException e) {
            DebugLog.logError("Not possible to set location: " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_test);
        latitudeInput = findViewById(R.id.editTextLatitude);
        longitudeInput = findViewById(R.id.editTextLongitude);
        // The click listener is attached only after both inputs are bound, so setLocation never
        // reads an unset field.
        setLocationButton = findViewById(R.id.buttonSetLocation);
        setLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLocation();
            }
        });
    }
}
