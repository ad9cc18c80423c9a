// Stand-in for Google Play services' FusedLocationProviderApi, which no registry serves; written from this app's callers.
// It hands location requests on to the framework's LocationManager, choosing the provider by the request's
// priority, and forwards the locations to the app's listener on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager locationManager = locationManager(client);
        android.location.LocationListener old = forwarders.remove(listener);
        if (old != null) {
            locationManager.removeUpdates(old);
        }
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        forwarders.put(listener, forwarder);
        // The real fused provider delivers at the request's interval, calls back on the calling
        // thread's looper and blends sources. This stub ignores the interval and passes only the
        // fastest interval to LocationManager as the minimum time. It also always uses the main
        // looper and picks one provider by priority.
        locationManager.requestLocationUpdates(providerFor(request.getPriority()),
                request.getFastestInterval(), 0f, forwarder, Looper.getMainLooper());
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String providerFor(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return LocationManager.GPS_PROVIDER;
            case LocationRequest.PRIORITY_NO_POWER:
                return LocationManager.PASSIVE_PROVIDER;
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
            case LocationRequest.PRIORITY_LOW_POWER:
            default:
                return LocationManager.NETWORK_PROVIDER;
        }
    }
}
