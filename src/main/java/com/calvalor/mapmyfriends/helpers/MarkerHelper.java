/*
 * Eagerly created singleton that caches one user and one friend marker bitmap, each rendered
 * through MapHelper.createBitmapFromLayout on its first request. Once a bitmap is cached, later
 * calls return that same bitmap whatever context or resourceId they pass.
 */
package com.calvalor.mapmyfriends.helpers;

import android.content.Context;
import android.graphics.Bitmap;

public class MarkerHelper {

    private Bitmap userMarkerBitmap;
    private Bitmap friendMarkerBitmap;

    private static MarkerHelper markerHelper = new MarkerHelper();
    /**
     * The private constructor leaves getInstance as the only way to reach the shared caches.
     */
    private MarkerHelper() {}

    public static MarkerHelper getInstance() {
        return markerHelper;
    }

    public Bitmap getUserMarkerBitmap(Context context, int resourceId) {
        if (userMarkerBitmap == null) {
            userMarkerBitmap = MapHelper.createBitmapFromLayout(context, resourceId);
        }
        return userMarkerBitmap;
    }

    public Bitmap getFriendMarkerBitmap(Context context, int resourceId) {
        if (friendMarkerBitmap == null) {
            friendMarkerBitmap = MapHelper.createBitmapFromLayout(context, resourceId);
        }
        return friendMarkerBitmap;
    }

}
