/*
 * Base class for map screens. Once the host activity is created, it makes sure one child map
 * fragment exists under a fixed tag, takes the extended GoogleMap from it and lets the subclass
 * configure that map in setUpMap.
 */
package com.calvalor.mapmyfriends.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.calvalor.mapmyfriends.R;

/**
 * A fragment holding a map: puts the map fragment into its map container once, then sets the map up.
 */
public abstract class BaseMapFragment extends Fragment {

    private static final String MAP_FRAGMENT_TAG = "map";

    protected GoogleMap map;

    protected abstract SupportMapFragment createMapFragment();

    protected abstract void setUpMap();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        // Prevents a second set-up. The child map fragment is looked up by tag first, so a
        // restored one is reused instead of being recreated.
        if (map != null) return;
        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG);
        if (mapFragment == null) {
            mapFragment = createMapFragment();
            fragmentManager.beginTransaction().replace(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG).commit();
            // Runs the transaction at once, so the new map fragment is attached before
            // getExtendedMap is called.
            fragmentManager.executePendingTransactions();
        }
        map = mapFragment.getExtendedMap();
        setUpMap();
    }
}
