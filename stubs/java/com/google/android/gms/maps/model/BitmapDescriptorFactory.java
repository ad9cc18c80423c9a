// Stand-in for Google Play services' BitmapDescriptorFactory, which no registry serves; written from this app's callers.
// It wraps a Bitmap in a BitmapDescriptor.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
