// Stand-in for Google Play services' InstanceID, which no registry serves; written from this app's callers.
// No Google server can be had, so a token is made on the device: one per (authorizedEntity, scope),
// created once from a random UUID and kept in the app's SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS_NAME = "com.google.android.gms.iid";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        return new InstanceID(appContext != null ? appContext : context);
    }

    /**
     * The library's call blocks on the network; this one only touches SharedPreferences.
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        if (authorizedEntity == null || scope == null) {
            throw new IOException("authorizedEntity and scope are needed");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
