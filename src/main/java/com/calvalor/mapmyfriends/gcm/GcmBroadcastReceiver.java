/*
 * Forwards each received GCM broadcast to MyGcmListenerService: the intent is retargeted at that
 * service's component in this package and started through startWakefulService, which keeps the
 * device awake while the service launches, and the broadcast result is set to OK.
 */
package com.calvalor.mapmyfriends.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MapMyFriendsAppGCM", "GcmBroadcastReceiver onReceive");
        ComponentName comp = new ComponentName(context.getPackageName(), MyGcmListenerService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
