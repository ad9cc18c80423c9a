// Stand-in for Google Play services' BitmapDescriptor, which no registry serves; written from this app's callers.
// It is a marker or cluster icon made from a bitmap (nothing is drawn).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
