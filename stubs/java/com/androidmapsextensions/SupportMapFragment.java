// Stand-in for android-maps-extensions' SupportMapFragment, which no registry serves; written from this app's callers.
// It owns one stand-in GoogleMap, made on first ask with the options' camera (else (0,0) at zoom 2);
// its view is an empty FrameLayout because nothing is drawn.
package com.androidmapsextensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {
    private GoogleMapOptions options;
    private GoogleMap map;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.options = options;
        return fragment;
    }

    public GoogleMap getExtendedMap() {
        if (map == null) {
            CameraPosition camera = options != null ? options.getCamera() : null;
            if (camera == null) {
                camera = new CameraPosition(new LatLng(0, 0), 2);
            }
            map = new GoogleMap(camera);
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
