package com.calvalor.mapmyfriends.gcm;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        Log.i("MapMyFriendsAppGCM", "MyInstanceIDListenerService: onTokenRefresh");
        // Fetch updated Instance ID token and notify our app's server.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // A refreshed token is fetched again and sent to the server by RegistrationIntentService.
        startService(intent);
    }
}
