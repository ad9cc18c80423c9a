// Stand-in for android-maps-extensions' CircleOptions, which no registry serves; written from this app's callers.
// It holds what a new circle is made of.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class CircleOptions {
    private LatLng center;
    private int fillColor;
    private float strokeWidth = 10;
    private double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public double getRadius() {
        return radius;
    }
}
