package com.brarinex.connectedshowcase.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Sets the device location through the location service's mock mode. With mock mode off the
 * location is refused, so a location request that follows gets none and times out.
 */
@SuppressLint("MissingPermission")
public class LocationHelper {
    private final FusedLocationProviderClient client;

    public LocationHelper(Context context, boolean mockMode) {
        client = LocationServices.getFusedLocationProviderClient(context);
        client.setMockMode(mockMode);
    }

    public void setLocation(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        DebugLog.log(String.format("Will set location: %s - %s", latitude, longitude), true);
        client.setMockLocation(location).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                DebugLog.logError("Not possible to set location: " + e.getMessage());
            }
        });
    }
}
