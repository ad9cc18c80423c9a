/*
 * Wraps Android SharedPreferences as static get/set pairs over three kinds of store. The app-wide
 * "PREFERENCE" file holds location, registration, dialog and service flags. The default
 * preferences hold settings read as strings or booleans. One chat file per user ID holds last
 * messages. Each setter opens an editor and commits with apply(), so the value is visible in
 * memory at once and written to disk in the background. Coordinates are kept as floats, and a
 * stored pair of exactly 0,0 is read back as null, which is how callers tell that no location is
 * stored yet.
 */
package com.calvalor.mapmyfriends.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

public class PreferencesHelper {
    /**
     * Name of the app-wide store opened by getPreferences; the location, registration, dialog,
     * service and last-activity keys below are saved in it.
     */
    public static final String PREFERENCE = "PREFERENCE";
    public static final String PREFERENCE_GCM_REGISTRATION_ID = "GCM_REGISTRATION_ID";
    public static final String PREFERENCE_USER_LOCATION_LAT = "USER_LOCATION_LAT";
    public static final String PREFERENCE_USER_LOCATION_LNG = "USER_LOCATION_LNG";
    public static final String PREFERENCE_PREVIOUS_USER_LOCATION_LAT = "PREVIOUS_USER_LOCATION_LAT";
    public static final String PREFERENCE_PREVIOUS_USER_LOCATION_LNG = "PREVIOUS_USER_LOCATION_LNG";
    public static final String PREFERENCE_SENT_GCM_REGISTRATION_ID_TO_SERVER = "SENT_GCM_REGISTRATION_ID_SERVER";
    public static final String PREFERENCE_ALLOW_USER_LOCATION_SERVICE = "ALLOW_USER_LOCATION_SERVICE";
    public static final String PREFERENCE_SHOW_SHARE_APP_DIALOG = "SHOW_SHARE_APP_DIALOG";
    public static final String PREFERENCE_SHOW_ADS = "SHOW_ADS";
    public static final String PREFERENCE_LAST_ACTIVITY_NAME = "LAST_ACTIVITY_NAME";
    /**
     * Prefix for per-user chat stores: user "42" gets the file "PREFERENCE_CHAT42".
     */
    public static final String PREFERENCE_CHAT = "PREFERENCE_CHAT";
    /**
     * These three keys are read from the default shared preferences, not the PREFERENCE file, and
     * the first two are stored as strings.
     */
    public static final String PREFERENCE_LOCATION_ACCURACY = "prefLocationAccuracy";
    public static final String PREFERENCE_SYNC_FREQUENCY = "prefSyncFrequency";
    public static final String PREFERENCE_IS_LIVE = "prefGoLive";

    public static SharedPreferences getPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app.
        return context.getSharedPreferences(PREFERENCE, 0);
    }

    public static SharedPreferences getChatPreferences(Context context, String userID) {
        return context.getSharedPreferences(PREFERENCE_CHAT + userID, 0);
    }

    public static boolean getIsLive(Context context) {
        // Defaults to true when the setting was never saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCE_IS_LIVE, true);
    }

    public static int getSyncFrequency(Context context) {
        // The setting is stored as a string and parsed here, so a non-numeric stored value makes
        // Integer.valueOf throw NumberFormatException; with nothing saved the result is 15.
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_SYNC_FREQUENCY, "15"));
    }

    public static int getLocationAccuracy(Context context) {
        // Same string-to-int parsing as getSyncFrequency; with nothing saved the result is 102.
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_LOCATION_ACCURACY, "102"));
    }

    public static LatLng getUserLatLng(Context context) {
        SharedPreferences preferences = getPreferences(context);

        // Stored as float, so precision is lost on the way in: 51.123456789 saved comes back as
        // roughly 51.123459.
        double latitude = preferences.getFloat(PREFERENCE_USER_LOCATION_LAT, 0);
        double longitude = preferences.getFloat(PREFERENCE_USER_LOCATION_LNG, 0);

        LatLng latLng = null;
        // Missing keys default to 0, so 0,0 means unset and yields null; a point with only one
        // zero coordinate, such as (0, 12.5), is still returned.
        if (latitude != 0 || longitude != 0) {
            latLng = new LatLng(latitude, longitude);
        }
        return latLng;
    }

    public static Location getUserLocation(Context context) {
        SharedPreferences preferences = getPreferences(context);

        double latitude = preferences.getFloat(PREFERENCE_USER_LOCATION_LAT, 0);
        double longitude = preferences.getFloat(PREFERENCE_USER_LOCATION_LNG, 0);

        Location location = null;
        if (latitude != 0 || longitude != 0) {
            // The provider string is just a label here; no time, accuracy or altitude is set on
            // the returned Location.
            location = new Location("UserLocation");
            location.setLongitude(longitude);
            location.setLatitude(latitude);
        }
        return location;
    }

    public static void setUserLocation(Context context, double latitude, double longitude) {
        SharedPreferences preferences = getPreferences(context);

        // Each coordinate is written through its own editor and apply(); the double is narrowed to
        // float, keeping about seven significant digits.
        preferences.edit().putFloat(PREFERENCE_USER_LOCATION_LAT, (float) latitude).apply();

        preferences.edit().putFloat(PREFERENCE_USER_LOCATION_LNG, (float) longitude).apply();
    }

    public static Location getPreviousUserLocation(Context context) {
        SharedPreferences preferences = getPreferences(context);

        double latitude = preferences.getFloat(PREFERENCE_PREVIOUS_USER_LOCATION_LAT, 0);
        double longitude = preferences.getFloat(PREFERENCE_PREVIOUS_USER_LOCATION_LNG, 0);

        Location location = null;
        // Same 0,0 rule as getUserLocation; UserLocationService writes this pair after handing a
        // location to the server.
        if (latitude != 0 || longitude != 0) {
            location = new Location("UserLocation");
            location.setLongitude(longitude);
            location.setLatitude(latitude);
        }
        return location;
    }

    public static void setPreviousUserLocation(Context context, double latitude, double longitude) {
        SharedPreferences preferences = getPreferences(context);

        preferences.edit().putFloat(PREFERENCE_PREVIOUS_USER_LOCATION_LAT, (float) latitude).apply();

        preferences.edit().putFloat(PREFERENCE_PREVIOUS_USER_LOCATION_LNG, (float) longitude).apply();
    }

    public static boolean getShareAppDialog(Context context) {
        // Defaults to true, so it reads true until false is saved.
        return getPreferences(context).getBoolean(PREFERENCE_SHOW_SHARE_APP_DIALOG, true);
    }

    public static void setShareAppDialog(Context context, boolean showShareAppDialog) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putBoolean(PREFERENCE_SHOW_SHARE_APP_DIALOG, showShareAppDialog).apply();
    }

    public static String getGCMRegistrationId(Context context) {
        // Returns an empty string, not null, when no ID was saved.
        return getPreferences(context).getString(PREFERENCE_GCM_REGISTRATION_ID, "");
    }

    public static void setGCMRegistrationId(Context context, String registrationId) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putString(PREFERENCE_GCM_REGISTRATION_ID, registrationId).apply();
    }

    public static String getLastActivity(Context context) {
        return getPreferences(context).getString(PREFERENCE_LAST_ACTIVITY_NAME, "");
    }

    public static void setLastActivity(Context context, String lastActivityName) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putString(PREFERENCE_LAST_ACTIVITY_NAME, lastActivityName).apply();
    }

    public static boolean getSentGCMRegistrationIdToServer(Context context) {
        // Defaults to false until true is saved.
        return getPreferences(context).getBoolean(PREFERENCE_SENT_GCM_REGISTRATION_ID_TO_SERVER, false);
    }

    public static void setSentGCMRegistrationIdToServer(Context context, boolean isSentRegistrationId) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putBoolean(PREFERENCE_SENT_GCM_REGISTRATION_ID_TO_SERVER, isSentRegistrationId).apply();
    }

    public static boolean isInfiniteUserLocationServiceAllowed(Context context) {
        // Defaults to true; UserLocationService stops itself at once when this reads false.
        return getPreferences(context).getBoolean(PREFERENCE_ALLOW_USER_LOCATION_SERVICE, true);
    }

    public static void setAllowInfiniteUserLocationService(Context context, boolean isAllow) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putBoolean(PREFERENCE_ALLOW_USER_LOCATION_SERVICE, isAllow).apply();
    }

    public static String getLastChatMessage(Context context, String userID, String chatFriendID) {
        SharedPreferences prefs = getChatPreferences(context, userID);
        String message = "";
        // For user "42" and friend "7" this reads key "LastMessage7" in file "PREFERENCE_CHAT42";
        // an absent key leaves the empty default.
        if (prefs.contains("LastMessage" + chatFriendID)) {
            message = prefs.getString("LastMessage" + chatFriendID, "");
        }
        return message;
    }

    public static void saveLastChatMessage(Context context, String message, String userId, String chatFriendID) {
        SharedPreferences prefs = getChatPreferences(context, userId);
        // Overwrites any earlier message for this friend, so only the latest one is kept per user
        // and friend pair.
        prefs.edit().putString("LastMessage" + chatFriendID, message).apply();
    }

    /**
     * Empties the given store; apply() makes the empty state visible at once and saves it in the
     * background.
     */
    private static void clearPreferences(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }
}
