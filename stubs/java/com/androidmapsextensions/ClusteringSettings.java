// Stand-in for android-maps-extensions' ClusteringSettings, which no registry serves; written from this app's callers.
// It holds how a map would cluster its markers (the stand-in map keeps them but never clusters).
package com.androidmapsextensions;

public class ClusteringSettings {
    private boolean enabled = true;
    private boolean addMarkersDynamically;
    private ClusterOptionsProvider clusterOptionsProvider;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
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
