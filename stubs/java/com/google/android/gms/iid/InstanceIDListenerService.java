// Stand-in for Google Play services' InstanceIDListenerService, which no registry serves; written from this app's callers.
// Starting it calls onTokenRefresh(), then it stops for that start.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Every start refreshes here, whatever the intent.
            onTokenRefresh();
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
