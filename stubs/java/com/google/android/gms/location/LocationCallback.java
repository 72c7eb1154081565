// Stand-in for Google Play services' LocationCallback (Play services host app not had here).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
