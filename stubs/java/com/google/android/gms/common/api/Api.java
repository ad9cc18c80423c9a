// Stand-in for Google Play services' Api, which no registry serves; written from this app's callers.
// It is a plain token naming an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
