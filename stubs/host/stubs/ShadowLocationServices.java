/*
 * Stand-in for Google Play services' location service, which Robolectric lacks: a Robolectric
 * shadow of LocationServices handing out, one per Application, a location client backed by
 * Android's LocationManager. Only the members that the project calls work.
 */
package stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hands out one proxy client per application context, weakly cached. The client routes calls by
 * method name and argument count onto the LocationManager's "fused" provider and feeds mock
 * locations through Robolectric's shadow.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {
    private static final String PROVIDER = "fused";
    private static final Map<Context, FusedLocationProviderClient> clients = Collections.synchronizedMap(new WeakHashMap<Context, FusedLocationProviderClient>());

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        Context application = context.getApplicationContext();
        synchronized (clients) {
            FusedLocationProviderClient client = clients.get(application);
            if (client == null) {
                client = newClient((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
                clients.put(application, client);
            }
            return client;
        }
    }

    private static FusedLocationProviderClient newClient(final LocationManager locationManager) {
        final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
        final boolean[] mockMode = {false};
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    int count = args == null ? 0 : args.length;
                    switch (method.getName() + count) {
                        case "getLastLocation0":
                            return Tasks.forResult(locationManager.getLastKnownLocation(PROVIDER));
                        // The LocationRequest in args[0] is ignored and updates come with no
                        // minimum time or distance, unlike Play services, which honours the
                        // request's interval and priority.
                        case "requestLocationUpdates3": {
                            final LocationCallback callback = (LocationCallback) args[1];
                            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                            listeners.put(callback, listener);
                            locationManager.requestLocationUpdates(PROVIDER, 0L, 0f, listener, (Looper) args[2]);
                            return Tasks.forResult(null);
                        }
                        case "removeLocationUpdates1": {
                            LocationListener listener = listeners.remove(args[0]);
                            if (listener != null) locationManager.removeUpdates(listener);
                            return Tasks.forResult(null);
                        }
                        case "setMockMode1":
                            mockMode[0] = (Boolean) args[0];
                            return Tasks.forResult(null);
                        case "setMockLocation1":
                            if (!mockMode[0]) return Tasks.forException(new IllegalStateException("Mock mode is off."));
                            Location location = new Location((Location) args[0]);
                            location.setProvider(PROVIDER);
                            shadowOf(locationManager).simulateLocation(location);
                            return Tasks.forResult(null);
                        // Other methods throw here, unlike the real client.
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
