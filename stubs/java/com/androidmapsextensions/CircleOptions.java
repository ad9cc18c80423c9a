// Stand-in for android-maps-extensions' CircleOptions, which no registry serves; written from this app's callers.
// It holds the radius of a new circle; its centre, colour and stroke only draw, and nothing is drawn.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class CircleOptions {
    private double radius;

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public double getRadius() {
        return radius;
    }
}
