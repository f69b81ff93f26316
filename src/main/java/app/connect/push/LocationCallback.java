/*
 * Contract through which a location lookup reports either one fix or a failure.
 */
package app.connect.push;

import android.location.Location;

interface LocationCallback {
    void onLocation (Location location);

    void onFailure ();
}
