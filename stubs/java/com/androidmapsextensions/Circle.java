// Stand-in for android-maps-extensions' Circle, which no registry serves; written from this app's callers.
// It keeps the radius of the circle a map was given (nothing is drawn).
package com.androidmapsextensions;

public class Circle {
    private final GoogleMap map;
    private final double radius;

    Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.radius = options.getRadius();
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        map.remove(this);
    }
}
