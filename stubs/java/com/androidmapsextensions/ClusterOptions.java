// Stand-in for android-maps-extensions' ClusterOptions, which no registry serves; written from this app's callers.
// It is a cluster marker's options; its icon only draws, and nothing is drawn.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ClusterOptions {
    public ClusterOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
