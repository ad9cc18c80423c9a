// Stand-in for android-maps-extensions' ClusterOptionsProvider, which no registry serves; written from this app's callers.
// It makes the options (icon) of a cluster of markers.
package com.androidmapsextensions;

import java.util.List;

public interface ClusterOptionsProvider {
    ClusterOptions getClusterOptions(List<Marker> markers);
}
