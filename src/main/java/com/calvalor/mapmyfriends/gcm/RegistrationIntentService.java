/*
 * Obtains the GCM registration token for the sender ID held in resources, stores it in preferences
 * and sends it to the app's server, recording in preferences whether it was sent. IntentService
 * runs onHandleIntent on a worker thread, so the blocking getToken call stays off the main thread.
 */
package com.calvalor.mapmyfriends.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.service.WebserviceCall;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("MapMyFriendsAppGCM", "RegistrationIntentService: onHandleIntent");
        String SENDER_ID = getResources().getString(R.string.gcm_sender_id);

        try {
            InstanceID instanceID = InstanceID.getInstance(RegistrationIntentService.this);
            String token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.i("MapMyFriendsAppGCM", "RegistrationIntentService: GCM Registration Token received");

            PreferencesHelper.setGCMRegistrationId(getApplicationContext(), token);

            // Send the registration token to our server
            sendRegistrationToServer(token);
        } catch (IOException e) {
            // On IOException no token is stored or sent, and the sent flag is set to false.
            PreferencesHelper.setSentGCMRegistrationIdToServer(getApplicationContext(), false);
        }
    }

    private void sendRegistrationToServer(String token) {
        WebserviceCall.registerDevice(token, true);
        // The sent flag is set to true as soon as registerDevice returns.
        PreferencesHelper.setSentGCMRegistrationIdToServer(getApplicationContext(), true);
    }
}
