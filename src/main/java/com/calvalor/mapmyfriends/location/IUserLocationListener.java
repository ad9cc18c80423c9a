/*
 * Receives a new location fix, or notice that connecting failed.
 */
package com.calvalor.mapmyfriends.location;

import android.location.Location;

public interface IUserLocationListener {

    void onLocationReceived(Location location);

    void onConnectionFailed();
}
