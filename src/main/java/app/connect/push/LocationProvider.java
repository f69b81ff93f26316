/*
 * Gets one recent device location through Google's fused location client and reports it to the
 * component listener. start() checks that no request is pending and that location is on, marks the
 * provider busy, arms a 5-second timeout and asks for the last known location. A fix that is
 * recent and accurate enough is delivered at once; otherwise a single live update is requested. A
 * delivered fix or a failure clears the busy flag and removes both the timeout and the location
 * updates. The busy flag, the timeout handler and the fused callback are shared by all these
 * paths.
 */
package app.connect.push;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("MissingPermission")
class LocationProvider extends BaseComponent {
    private FusedLocationProviderClient locationClient;
    /**
     * Busy flag: set by startTimeout and cleared when a location or a failure is handled; start()
     * refuses to begin while it is true, and canRun exposes it.
     */
    private Boolean requesting = false;
    private com.google.android.gms.location.LocationCallback locationCallback;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    public LocationProvider (Context context) {
        super(context);
        // Receives the single live update asked for by requestLocationUpdates; only the last
        // location in the result is handed on, and any exception becomes a failure.
        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult (LocationResult result) {
                // A null result is dropped; the pending timeout still reports failure after 5 s if
                // nothing else arrives.
                if (result == null) {
                    return;
                }
                try {
                    for (Location location : result.getLocations()) {
                        log(String.format("Got location from update: %s - %s", location.getLatitude(), location.getLongitude()));
                    }
                    if (result != null) {
                        handleLocation(result.getLastLocation());
                    }
                } catch (Exception e) {
                    logError("Error processing location.", e);
                    notifyFailure();
                }
            }
        };

        locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    private void log(String message) {
        logMessage(message, false);
    }

    private void logError(String message, Throwable error) {
        Logger.logError(String.format("%s - %s", "LocationProvider", message), error);
    }

    private void logMessage(String message, boolean importantMessage) {
        Logger.debugForced(String.format("%s - %s", "LocationProvider", message), importantMessage);
    }

    /**
     * Locks the same monitor as start(), so the check-and-set of the busy flag there does not
     * interleave with these writes.
     */
    private void setRequesting(boolean value) {
        synchronized (this) {
            requesting = value;
        }
    }

    /**
     * Clears the busy flag before calling the listener. A null location reaches neither onLocation
     * nor onFailure, because cancelRequest also removes the timeout.
     */
    private void handleLocation(Location location) {
        try {
            setRequesting(false);
            if (null != location) {
                getListener().onLocation(location);
            }
            cancelRequest();
        } catch (Exception e) {
            logError("Error processing location.", e);
            notifyFailure();
        }
    }

    /**
     * Clears the busy flag so the next start() can begin a new request, and ends the pending
     * timeout and location updates, so that neither reports this request again.
     */
    private void notifyFailure() {
        setRequesting(false);
        cancelRequest();
        getListener().onFailure();
    }

    /**
     * Ends the pending timeout and the location updates of the current request.
     */
    private void cancelRequest() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        locationClient.removeLocationUpdates(locationCallback);
    }

    private void requestLocationUpdates() {
        // One update at balanced power accuracy; setNumUpdates(1) ends the request after the first
        // delivered fix.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(100L);
        locationRequest.setNumUpdates(1);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        log("Will request location updates.");

        // Delivering on the main looper puts this callback on the same thread as the timeout
        // runnable.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * Marks the provider busy and schedules a failure report on the main thread after 5000 ms,
     * unless handleLocation or a reported failure cancels it first.
     */
    private void startTimeout() {
        int locationTimeout = 5000;
        log("Will start timeout");
        setRequesting(true);
        // A new handler and runnable replace the previous ones, so cancelRequest removes only the
        // most recently scheduled timeout.
        timeoutHandler = new Handler(Looper.getMainLooper());

        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                logMessage("Location request timeout.", true);
                notifyFailure();
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, locationTimeout);
    }

    @Override
    public void start() {
        try {
            synchronized (this) {
                // A call while a request is pending only logs; the listener hears nothing from it.
                if (requesting == false) {
                    if (isLocationEnabled(context)) {
                        log("Location is enabled in Android.");
                        // The timeout is armed before the last-location lookup, so a slow lookup
                        // or live update still ends within 5 s.
                        startTimeout();
                        Task<Location> lastLocationTask = locationClient.getLastLocation();
                        lastLocationTask.addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete (Task<Location> task) {
                                // A failed lookup is reported once, by the failure listener.
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                try {
                                    log("Got last location.");
                                    Location location = task.getResult();
                                    // A usable cached fix is delivered directly; otherwise one
                                    // live update is requested, still covered by the same timeout.
                                    if (isValidLocation(location)) {
                                        handleLocation(location);
                                    } else {
                                        requestLocationUpdates();
                                    }
                                } catch (Exception e) {
                                    logError("Error processing location available.", e);
                                    notifyFailure();
                                }
                            }
                        });
                        lastLocationTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure (Exception e) {
                                logError("Error getting last location.", e);
                                notifyFailure();
                            }
                        });
                    } else {
                        log("Location is disabled in Android.");
                        notifyFailure();
                    }
                } else {
                    log("Is waiting for another location request.");
                }
            }
        } catch (SecurityException se) {
            logError("Not possible to get location.", se);
            notifyFailure();
        }
    }

    /**
     * checks if location is enabled, across Android versions
     *
     * @param context your app's context
     * @return true if location is not switched off, false otherwise
     */
    public boolean isLocationEnabled (Context context) {
        // From Android P, LocationManager answers directly; older versions read the LOCATION_MODE
        // secure setting, where a missing value counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.location.LocationManager locationManager;
            locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else {
            int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        }
    }

    public boolean isValidLocation (Location location) {
        boolean isValid = false;
        if (location != null) {
            // Age comes from the monotonic elapsed-realtime clock. Example: a fix taken 90 s ago
            // with 50 m accuracy gives 90000 ms ≤ 120000 and passes; at 150 s it fails. An
            // accuracy of exactly 100.0 m still passes.
            long lastLocationAge = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
            long ageInMillis = TimeUnit.MILLISECONDS.convert(lastLocationAge, TimeUnit.NANOSECONDS);

            isValid = location.getAccuracy() <= 100.0F && ageInMillis <= 2 * 60 * 1000;
            log(String.format("isValidLocation: age: %s - accuracy: %s - isValid: %s", ageInMillis, location.getAccuracy(), isValid));
        } else {
            log("locationIsValid: " + isValid);
        }
        return isValid;
    }

    @Override
    public boolean canRun() {
        return requesting;
    }
}
