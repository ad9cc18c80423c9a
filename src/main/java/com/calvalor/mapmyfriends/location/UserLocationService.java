/*
 * Started service that obtains one location fix through the shared App.userLocation object and
 * then stops. On start it checks the allow flag in PreferencesHelper and installs a listener. It
 * then either initializes the location client or restarts updates with a new request. When the
 * first fix arrives, the listener saves it as the current user location and sends it to the server
 * on a background thread if no earlier one is stored or it lies at least 5 m from the last sent
 * one. It then broadcasts the fix within this app and stops both updates and the service. A failed
 * connection also stops the service.
 */
package com.calvalor.mapmyfriends.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvalor.mapmyfriends.App;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.service.WebserviceCall;

public class UserLocationService extends Service {

    private final String TAG = "UserLocationService";

    private ResultReceiver resultReceiver;

    /**
     * Locations closer than this to the last sent one are not sent to the server.
     */
    private final float MIN_DISTANCE = 5; // in Meters

    /**
     * Counts fixes delivered to this instance's listener; the stop below runs when it reaches 1.
     */
    private int counter = 0;

    public UserLocationService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is used only by starting it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults to true when never saved, so the service runs unless the flag was set to false.
        boolean isAllowed = PreferencesHelper.isInfiniteUserLocationServiceAllowed(getApplicationContext());

        Log.d(TAG, "Start UserLocationService... isAllowed: " + isAllowed);

        if (isAllowed) {
            // Replaces any listener set earlier on the shared location object, and is installed
            // before the client is started below.
            App.userLocation.setUserLocationListener(new IUserLocationListener() {
                @Override
                public void onLocationReceived(Location location) {
                    Log.d(TAG, "onLocationReceived -> location: " + location.toString());

                    // Save User Location at preferences.
                    PreferencesHelper.setUserLocation(getApplicationContext(), location.getLatitude(), location.getLongitude());

                    // Update user location at server and preferences if necessary.
                    updateUserLocation(location);

                    // Receivers registered for action "RECEIVE_LOCATION" get the Location in the
                    // "LOCATION" extra; setPackage keeps delivery within this app's package.
                    Intent intent = new Intent("RECEIVE_LOCATION");
                    intent.setPackage(getPackageName());
                    intent.putExtra("LOCATION", location);
                    sendBroadcast(intent);

                    counter++;

                    // Stop after the first received location.
                    if (counter == 1) {
                        // Stops the shared client's updates as well as this service.
                        App.userLocation.stopLocationUpdates();
                        stopSelf();
                    }
                }

                @Override
                public void onConnectionFailed() {
                    stopSelf();
                }
            });

            // A client not yet connected is initialized; a connected one has its current updates
            // stopped and a new request built from 30000 and 15000 before updates restart.
            if (!App.userLocation.isGoogleApiClientConnected()) {
                App.userLocation.initialize(getApplicationContext());
            } else {
                App.userLocation.stopLocationUpdates();
                App.userLocation.initializeLocationRequest(getApplicationContext(), 30000, 15000);
                App.userLocation.startLocationUpdates();
            }
        } else {
            Log.d(TAG, "..UserLocationService is not allowed...");
            stopSelf();
        }

        // Returns the base Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private void updateUserLocation(Location location) {
        Location prevLocation = PreferencesHelper.getPreviousUserLocation(getApplicationContext());
        // prevLocation is null when nothing was sent yet or 0,0 was stored, and then the fix is
        // sent at once; otherwise, for example, 3.2 m of movement is skipped and 7 m is sent.
        if (prevLocation != null) {
            float distanceTo = location.distanceTo(prevLocation);
            Log.d(TAG, "updateUserLocation -> distanceTo: " + distanceTo);
            if (distanceTo >= MIN_DISTANCE) {
                Log.d(TAG, "...updateUserLocation...");
                sendUserLocation(location);
            }
        } else {
            Log.d(TAG, "...updateUserLocation...");
            sendUserLocation(location);
        }
    }

    private void sendUserLocation(final Location location) {
        // Runs the server call off the calling thread; the previous location is saved only after
        // updateMyLocation returns, so it marks the last location handed to the server, not the
        // last one received.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Longitude is passed before latitude, both as decimal strings from
                // String.valueOf.
                WebserviceCall.updateMyLocation(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
                PreferencesHelper.setPreviousUserLocation(getApplicationContext(), location.getLatitude(), location.getLongitude());
            }
        });
        thread.start();
    }
}
