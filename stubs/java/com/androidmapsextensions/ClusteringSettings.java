// Stand-in for android-maps-extensions' ClusteringSettings, which no registry serves; written from this app's callers.
// It holds whether a map clusters its markers, and what makes a cluster's options (icon).
package com.androidmapsextensions;

public class ClusteringSettings {
    private boolean enabled = true;
    private ClusterOptionsProvider clusterOptionsProvider;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        // Nothing is drawn: the map always holds all its markers.
        return this;
    }

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        this.clusterOptionsProvider = provider;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ClusterOptionsProvider getClusterOptionsProvider() {
        return clusterOptionsProvider;
    }
}
