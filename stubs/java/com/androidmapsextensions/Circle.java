// Stand-in for android-maps-extensions' Circle, which no registry serves; written from this app's callers.
// It keeps the circle a map was given (nothing is drawn).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class Circle {
    private final GoogleMap map;
    private final LatLng center;
    private final double radius;
    private final int fillColor;

    Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        map.remove(this);
    }
}
