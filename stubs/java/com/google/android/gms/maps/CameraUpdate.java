// Stand-in for Google Play services' CameraUpdate, which no registry serves; written from this app's callers.
// It holds how it changes the camera: a new target (or null to keep it) and a new zoom (or NaN to keep it).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public CameraPosition applyTo(CameraPosition current) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        return new CameraPosition(newTarget, newZoom);
    }
}
