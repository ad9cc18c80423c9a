/*
 * Wraps a Google Play services location client. initialize builds the request and then connects,
 * the connection callback starts updates, and each fix or connection failure is passed on to the
 * registered listener if one is set. The listener may be set before or after initialize, because
 * every callback checks it for null first. stopLocationUpdates is the only call here that detaches
 * this object from the fused provider, and it does so only while the client is connected.
 */
package com.calvalor.mapmyfriends.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.calvalor.mapmyfriends.helpers.MapHelper;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;

/**
 * The user's location through the fused location API; each fix goes to the listener.
 */
public class UserLocation implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final String TAG = "UserLocation";

    /**
     * Replaced on each initialize and null until the first call, a case that
     * isGoogleApiClientConnected and stopLocationUpdates both allow for.
     */
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private IUserLocationListener userLocationListener;

    public void setUserLocationListener(IUserLocationListener userLocationListener) {
        this.userLocationListener = userLocationListener;
    }

    /**
     * The request is built before connect because onConnected uses locationRequest as soon as the
     * connection is up.
     */
    public void initialize(Context context) {
        initializeLocationRequest(context, MapHelper.UPDATE_INTERVAL_IN_MILLISECONDS, MapHelper.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // A second initialize disconnects the earlier client before building the new one, so only
        // the new client is left connecting.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
    }

    public boolean isGoogleApiClientConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    public void initializeLocationRequest(Context context, long interval, long fastestInterval) {
        locationRequest = new LocationRequest()
                .setInterval(interval)
                .setFastestInterval(fastestInterval)
                .setPriority(PreferencesHelper.getLocationAccuracy(context));
    }

    public void startLocationUpdates() {
        // Expects a connected client and a built request; within this class it is called from
        // onConnected.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    public void stopLocationUpdates() {
        if (isGoogleApiClientConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed: " + result.getErrorCode());
        if (userLocationListener != null) {
            userLocationListener.onConnectionFailed();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (userLocationListener != null) {
            userLocationListener.onLocationReceived(location);
        }
    }
}
