// Stand-in for android-maps-extensions' Marker, which no registry serves; written from this app's callers.
// It keeps its position, data and visibility; its info window is the view the map's
// InfoWindowAdapter makes for it (nothing is drawn). A cluster marker, made by the map, stands for the
// markers of one cell at their centre.
package com.androidmapsextensions;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Marker {
    private final GoogleMap map;
    private final List<Marker> markers;
    private LatLng position;
    private Object data;
    private boolean visible = true;
    private boolean infoWindowShown;
    private View infoWindow;
    private int clusterGroup;

    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.markers = null;
    }

    Marker(GoogleMap map, List<Marker> markers, ClusterOptionsProvider clusterOptionsProvider) {
        this.map = map;
        this.markers = markers;
        double latitude = 0;
        double longitude = 0;
        for (Marker marker : markers) {
            latitude += marker.getPosition().latitude;
            longitude += marker.getPosition().longitude;
        }
        this.position = new LatLng(latitude / markers.size(), longitude / markers.size());
        if (clusterOptionsProvider != null) {
            clusterOptionsProvider.getClusterOptions(getMarkers()); // its icon: nothing is drawn
        }
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.regroup();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.regroup();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        map.onInfoWindowShown(this);
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View view = null;
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            // If there is no adapter, or both adapter methods return null, infoWindow stays null.
            // The real map then shows its default info window with the marker's title and snippet.
            if (view == null) {
                view = adapter.getInfoContents(this);
            }
        }
        infoWindow = view;
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindow = null;
    }

    public boolean isCluster() {
        return markers != null;
    }

    public List<Marker> getMarkers() {
        return markers != null ? new ArrayList<>(markers) : null;
    }

    public void setClusterGroup(int clusterGroup) {
        this.clusterGroup = clusterGroup;
        map.regroup();
    }

    public int getClusterGroup() {
        return clusterGroup;
    }

    public void remove() {
        hideInfoWindow();
        map.remove(this);
    }
}
