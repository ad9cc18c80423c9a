// Stand-in for android-maps-extensions' ClusterOptions, which no registry serves; written from this app's callers.
// It holds a cluster marker's icon.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ClusterOptions {
    private BitmapDescriptor icon;

    public ClusterOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
