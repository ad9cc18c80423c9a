/*
 * Robolectric tests of UserLocationService that use the helpers inherited from AppTestSupport
 * (signIn, waitFor, TRUE and service). Each test may first write preferences, then signs in,
 * starts the service and feeds it simulated fixes through the shadow LocationManager. It then
 * checks the location saved in PreferencesHelper, what service holds for user 100001, the last
 * broadcast and whether the service stopped itself. The preferences have to be written before
 * startLocationService, because the service starts inside that call.
 */
package com.calvalor.mapmyfriends.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.calvalor.mapmyfriends.AppTestSupport;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserLocationServiceTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Every simulated fix carries 20 m accuracy and the current time, so the tests differ only in
     * provider and coordinates.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Sign-in comes before the service is created. startCommand(0, 1) delivers one start request
     * with no flags and start id 1, and waitFor(TRUE) then runs, as the tests also do after each
     * fix.
     */
    private ServiceController<UserLocationService> startLocationService() throws Exception {
        signIn("token-alice");
        ServiceController<UserLocationService> controller = Robolectric.buildService(UserLocationService.class).create().startCommand(0, 1);
        waitFor(TRUE);
        return controller;
    }

    @Test
    public void oneFixIsSavedSentBroadcastAndTheServiceStops() throws Exception {
        ServiceController<UserLocationService> controller = startLocationService();
        // The fix reaches service asynchronously, so the test polls until user 100001's latitude
        // equals 48.86 before checking anything else.
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.86, 2.34));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.user("100001").latitude == 48.86;
            }
        });

        assertEquals(2.34, service.user("100001").longitude, 1e-9);
        assertEquals(48.86, PreferencesHelper.getUserLocation(app).getLatitude(), 1e-4);
        // The last broadcast is taken, since the app may have sent others earlier in the run.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        assertEquals("RECEIVE_LOCATION", sent.getAction());
        assertEquals(48.86, ((Location) sent.getParcelableExtra("LOCATION")).getLatitude(), 1e-9);
        // After one fix the service stops itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void aFixLessThanFiveMetresFromTheLastSentIsNotSent() throws Exception {
        // 48.86002 lies 0.00002° of latitude north of this, about 0.00002 × 111 km ≈ 2.2 m, which
        // is under the 5 m threshold.
        PreferencesHelper.setPreviousUserLocation(app, 48.86, 2.34);
        startLocationService();
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.86002, 2.34)); // about 2 m
        waitFor(TRUE);
        // Sleeping and waiting again gives any late send time to happen, so the assertion below
        // that nothing was sent means something.
        Thread.sleep(300);
        waitFor(TRUE);

        assertEquals(48.86002, PreferencesHelper.getUserLocation(app).getLatitude(), 1e-4);
        // The fix is still saved locally, but service keeps 48.8566, the latitude it held before
        // this fix.
        assertEquals(48.8566, service.user("100001").latitude, 1e-9);
    }

    @Test
    public void theLocationAccuracySettingChoosesTheProvider() throws Exception {
        // commit() writes the setting synchronously before the service starts. With "100" only the
        // GPS fix below is saved, and the network fix is not.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefLocationAccuracy", "100").commit();
        startLocationService();
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.87, 2.34));
        waitFor(TRUE);
        assertEquals(null, PreferencesHelper.getUserLocation(app));

        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.87, 2.34));
        waitFor(TRUE);
        assertEquals(48.87, PreferencesHelper.getUserLocation(app).getLatitude(), 1e-4);
    }

    @Test
    public void nothingIsAskedWhenTheServiceIsNotAllowed() throws Exception {
        // With the service not allowed, its Google API client is never connected.
        PreferencesHelper.setAllowInfiniteUserLocationService(app, false);
        startLocationService();
        assertFalse(com.calvalor.mapmyfriends.App.userLocation.isGoogleApiClientConnected());
    }
}
