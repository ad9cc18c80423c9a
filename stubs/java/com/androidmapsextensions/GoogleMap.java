// Stand-in for android-maps-extensions' GoogleMap, which no registry serves; written from this app's callers.
// A map renderer can't be had: it draws nothing. It keeps the markers, circles, camera (zoom held within
// 2..21), listeners and info window adapter. With clustering enabled it groups the markers of one cluster
// group that fall into one 180-pixel cell of the Web Mercator world at the current zoom; a marker whose
// group is below 0 is never clustered. A run reads what the map shows with getDisplayedMarkers and presses
// a marker or its info window with performMarkerClick / performInfoWindowClick.
package com.androidmapsextensions;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final double CLUSTER_CELL_PIXELS = 180;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private List<Marker> displayedMarkers; // null until asked for again after a change
    private ClusteringSettings clusteringSettings;
    private CameraPosition camera;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;

    public GoogleMap(CameraPosition initial) {
        camera = clamp(initial);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        regroup();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        markers.clear();
        circles.clear();
        regroup();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** What the map shows: each visible marker alone, or the cluster of its cell. */
    public List<Marker> getDisplayedMarkers() {
        if (displayedMarkers == null) {
            displayedMarkers = cluster();
        }
        return new ArrayList<>(displayedMarkers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = camera.zoom;
        camera = clamp(update.applyTo(camera));
        if (camera.zoom != zoom) {
            regroup();
        }
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    /**
     * The camera jumps at once, whereas the real map moves it as an animation over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * durationMs is ignored: onFinish runs before this method returns and onCancel never runs. The
     * real map calls onFinish only when the animation ends, and onCancel if it is interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Both limits are fixed here. In the real map the maximum depends on the map type and camera
     * position, and the minimum can vary by device and map size.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setClustering(ClusteringSettings clusteringSettings) {
        this.clusteringSettings = clusteringSettings;
        regroup();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
        // Like the real map once it has laid out, it then reports its camera to the listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    public boolean performMarkerClick(Marker marker) {
        // This only calls the listener. When the listener returns false, the real map would move
        // the camera to the marker and open its info window, which this stub does not do.
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    void onInfoWindowShown(Marker shown) {
        // Like the real map, one info window at a time.
        List<Marker> all = new ArrayList<>(markers);
        if (displayedMarkers != null) {
            all.addAll(displayedMarkers);
        }
        for (Marker marker : all) {
            if (marker != shown && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
    }

    void remove(Marker marker) {
        markers.remove(marker);
        regroup();
    }

    void regroup() {
        displayedMarkers = null;
    }

    private List<Marker> cluster() {
        boolean enabled = clusteringSettings != null && clusteringSettings.isEnabled();
        double worldPixels = 256 * Math.pow(2, camera.zoom);
        Map<Object, List<Marker>> cells = new LinkedHashMap<>();
        for (Marker marker : markers) {
            if (!marker.isVisible()) continue;
            Object cell = marker;
            if (enabled && marker.getClusterGroup() >= 0) {
                LatLng position = marker.getPosition();
                double sinLatitude = Math.sin(Math.toRadians(position.latitude));
                double x = (position.longitude + 180) / 360 * worldPixels;
                double y = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldPixels;
                cell = Arrays.asList(marker.getClusterGroup(),
                        (long) Math.floor(x / CLUSTER_CELL_PIXELS), (long) Math.floor(y / CLUSTER_CELL_PIXELS));
            }
            if (!cells.containsKey(cell)) {
                cells.put(cell, new ArrayList<Marker>());
            }
            cells.get(cell).add(marker);
        }
        List<Marker> displayed = new ArrayList<>();
        for (List<Marker> cell : cells.values()) {
            displayed.add(cell.size() == 1 ? cell.get(0)
                    : new Marker(this, cell, clusteringSettings.getClusterOptionsProvider()));
        }
        return displayed;
    }

    void remove(Circle circle) {
        circles.remove(circle);
    }

    private static CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        return zoom == position.zoom ? position : new CameraPosition(position.target, zoom);
    }
}
