// Stand-in for Google Play services' fused LocationListener, which no registry serves; written from this app's callers.
// It is told each new location.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
