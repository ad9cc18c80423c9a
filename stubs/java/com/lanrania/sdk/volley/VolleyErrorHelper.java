// Stand-in for the ad network SDK's VolleyErrorHelper, which the app carries only in part; written from this
// app's callers. It turns a Volley error into a readable message.
package com.lanrania.sdk.volley;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public final class VolleyErrorHelper {
    private VolleyErrorHelper() {
    }

    public static String getMessage(Object error) {
        if (error instanceof TimeoutError) {
            return "The server did not answer in time (timeout)";
        }
        if (error instanceof NoConnectionError) {
            return "No internet connection";
        }
        if (error instanceof VolleyError && ((VolleyError) error).networkResponse != null) {
            return "Server error (HTTP " + ((VolleyError) error).networkResponse.statusCode + ")";
        }
        if (error instanceof ServerError) {
            return "Server error";
        }
        if (error instanceof Throwable && ((Throwable) error).getMessage() != null) {
            return ((Throwable) error).getMessage();
        }
        return "Unknown error";
    }
}
