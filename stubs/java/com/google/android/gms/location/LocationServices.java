// Stand-in for Google Play services' LocationServices, which no registry serves; written from this app's callers.
// It names the location API and its fused provider (which hands on to the framework's LocationManager).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
