// Stand-in for Google Play services' GoogleCloudMessaging, which no registry serves; written from this app's callers.
// It names the scope InstanceID tokens for GCM are asked for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
