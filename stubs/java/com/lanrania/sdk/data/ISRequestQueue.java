// Stand-in for the ad network SDK's ISRequestQueue, which the app carries only in part; written from this
// app's callers. It holds the one Volley RequestQueue the SDK's requests go through.
package com.lanrania.sdk.data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ISRequestQueue {
    private static ISRequestQueue instance;

    private final RequestQueue queue;

    private ISRequestQueue(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized ISRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new ISRequestQueue(context);
        }
        return instance;
    }

    public RequestQueue getQueue() {
        return queue;
    }
}
