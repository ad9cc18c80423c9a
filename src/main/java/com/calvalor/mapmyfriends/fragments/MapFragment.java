/*
 * Shows the user's position, accuracy circle and nearby friends on a clustered map, and routes
 * friend actions such as call, chat, invite and follow. Location fixes arrive through a
 * "RECEIVE_LOCATION" broadcast while the fragment is started. Friend refreshes can start from a
 * repeating Handler runnable, from setUpMap, from camera moves beyond the sync radius and from the
 * public/friends toggle. Every refresh goes through FBFriendAsyncCaller, which clears the map,
 * redraws the user marker and circle, rebuilds markersList and passes the friend list to the host
 * activity. The info windows, the cluster list and the search dialog all read friend data from
 * those markers.
 */
package com.calvalor.mapmyfriends.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidmapsextensions.Circle;
import com.androidmapsextensions.CircleOptions;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calvalor.mapmyfriends.App;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.activities.ChatActivity;
import com.calvalor.mapmyfriends.activities.MainActivity;
import com.calvalor.mapmyfriends.adapters.FBFriendsListAdapter;
import com.calvalor.mapmyfriends.facebook.VFacebook;
import com.calvalor.mapmyfriends.helpers.AnimationHelper;
import com.calvalor.mapmyfriends.helpers.DemoClusterOptionsProvider;
import com.calvalor.mapmyfriends.helpers.DialogHelper;
import com.calvalor.mapmyfriends.helpers.FacebookHelper;
import com.calvalor.mapmyfriends.helpers.MapHelper;
import com.calvalor.mapmyfriends.helpers.PicassoCircleTransform;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.models.FBFriend;
import com.calvalor.mapmyfriends.service.WebserviceCall;
import com.calvalor.mapmyfriends.views.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends BaseMapFragment implements DialogHelper.FriendActions {
    /**
     * Log tag for the call-to-friend lookup; other log lines in this class use literal tags.
     */
    private final String TAG = "MapFragment";

    /**
     * Zoom level used when centering on the user, on a saved location or on the fallback point (0,
     * 0).
     */
    private final float DEFAULT_ZOOM = 15;
    /**
     * Photo size in dp for info windows; onCreateView scales it to pixels.
     */
    private final int ICON_WIDTH = 30;
    private final int ICON_HEIGHT = 30;

    /**
     * Latest known fix for the user. It is seeded from saved preferences or CurrentUser in
     * setUpMap, then replaced by each broadcast fix. It is also the origin for distances in the
     * friend dialogs.
     */
    private Location userCurrentLocation;
    /**
     * Set in FBFriendAsyncCaller.doInBackground and cleared in onPostExecute. While it is set, a
     * second task skips the web call, and the timer runnable uses the saved LatLng instead of
     * userCurrentLocation.
     */
    private boolean requested = false;

    private int iconDpWidth;
    private int iconDpHeight;
    /**
     * Friends behind the current list dialog. It must stay in the same order as the adapter's
     * data, because onFriendClick looks up clicked rows by position.
     */
    private List<FBFriend> fbFriendListFiltered;
    /**
     * True for the friends map, false for the public map. It is sent to the web service and gates
     * camera-following.
     */
    private boolean showFriendsMap = true;
    /**
     * Facebook id of the friend being followed. It is static, so it is shared by all instances. It
     * is sent with every friend request and matched against results to move the camera.
     */
    public static String followFBID;
    /**
     * Uptime in milliseconds, reset when the map is set up and after every refresh.
     */
    public static long start;
    /**
     * Anchor point for the sync-radius check in onCameraChange. The map-mode toggles also refresh
     * around it.
     */
    public LatLng oldCameraPosition = null;
    /**
     * Markers for the friends of the last refresh, excluding the user marker. It is rebuilt in
     * onPostExecute and emptied by the map-mode toggles.
     */
    private List<Marker> markersList = new ArrayList<>();
    /**
     * When false, the next photo load in setMarkerInfoWindowIcon re-shows the info window once the
     * image arrives. Marker clicks reset it to false.
     */
    private boolean notFirstTimeShowingInfoWindow = false;
    private PicassoCircleTransform circleTransform = new PicassoCircleTransform();
    private FBFriendsListAdapter fbFriendsListAdapter;
    /**
     * The host activity, cast in onAttach. It receives each refreshed friend list.
     */
    private UpdateFBFriendsListener updateFBFriendsListener;

    /**
     * Makes the first camera change after the view is created jump to the saved location instead
     * of running the distance check.
     */
    private boolean isFirstView;
    private LinearLayout infoLayout;
    private ProgressWheel infoProgressWheel;
    private TextView infoTv;
    /**
     * Screen density, used to turn dp into pixels. For example, at density 2.0 the 40 dp info
     * banner offset becomes 80 px.
     */
    private float displayDensity;
    private ImageView publicMapIv, friendsMapIv;
    private TextView publicMapTv, friendsMapTv;

    /**
     * Accepts a Location extra under "LOCATION" and moves the user marker and circle to it.
     * Intents without that extra, or with a null value, are ignored.
     */
    private BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("LOCATION")) {
                Location location = intent.getParcelableExtra("LOCATION");
                if (location != null) {
                    updateCurrentLocation(location);
                }
            }
        }
    };

    /**
     * Copied from PreferencesHelper each time updates are scheduled. When false, the timer keeps
     * rescheduling itself but fetches nothing.
     */
    private boolean isLiveMap = true;
    /**
     * Delay between timer refreshes in seconds, read from preferences. A value of 0 gives a 0 ms
     * delay, so the next run is queued immediately.
     */
    private int syncFrequency = 0; // in seconds
    private Handler updateFBFriendsMarkersHandler = new Handler();
    /**
     * Each run reschedules itself first, so the loop keeps going until stopFBFriendsMarkersUpdates
     * removes it in onPause.
     */
    private Runnable updateFBFriendsMarkersRunnable = new Runnable() {
        @Override
        public void run() {
            startFBFriendsMarkersUpdates();
            Log.d("TestMap", "updateFBFriendsMarkersRunnable: syncFrequency: "+syncFrequency+", isLiveMap: "+isLiveMap);
            if (isLiveMap) {
                // While no task is in flight and a live fix exists, friends are fetched around
                // that fix. Otherwise the last LatLng saved in preferences is used, and nothing
                // happens if that is also null.
                if (!requested && userCurrentLocation != null) {
                    updateFBFriendsMarkers(new LatLng(userCurrentLocation.getLatitude(), userCurrentLocation.getLongitude()));
                } else {
                    LatLng lastSavedUserLatLng = PreferencesHelper.getUserLatLng(getActivity());
                    if (lastSavedUserLatLng != null) {
                        updateFBFriendsMarkers(lastSavedUserLatLng);
                    }
                }
            }
        }
    };
    /**
     * Guard in updateFBFriendsMarkers so that only one FBFriendAsyncCaller runs at a time. It is
     * set in onPreExecute and cleared at the end of onPostExecute.
     */
    private boolean updatingFriendListStarted = false;
    private Handler showingInfoLayoutHandler = new Handler();
    /**
     * Slides the info banner back down by 40 dp over 300 ms. It is posted 3 s after a refresh
     * finishes and cancelled when a new refresh starts.
     */
    private Runnable showingInfoLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            AnimationHelper.hideViewOnBottom(infoLayout, ((int) (displayDensity * 40)), 300);
        }
    };
    /**
     * The user's own pin. map.clear() in onPostExecute removes it, so it is recreated there after
     * every refresh.
     */
    private Marker userMarker;
    /**
     * Accuracy circle around the user. updateUserArea keeps at most one on the map.
     */
    private Circle userArea;
    /**
     * Shown by followFriend and hidden again when tapped.
     */
    private LinearLayout stopFollowingBtn;

    /**
     * Pairs with onStop, so location broadcasts reach the fragment only while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Register the broadcast receiver
        getActivity().registerReceiver(locationBroadcastReceiver, new IntentFilter("RECEIVE_LOCATION"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remove the broadcast receiver
        getActivity().unregisterReceiver(locationBroadcastReceiver);
    }

    /**
     * Starts the refresh loop. The first run comes after syncFrequency seconds, not immediately.
     */
    @Override
    public void onResume() {
        super.onResume();
        startFBFriendsMarkersUpdates();
    }

    /**
     * Removes pending runs so the loop does not fire while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopFBFriendsMarkersUpdates();
    }

    /**
     * Clustering modes passed to newInstance and read in setUpMap. The DYNAMIC variants also turn
     * on addMarkersDynamically.
     */
    public static final int CLUSTERING_DISABLED = 0;
    public static final int CLUSTERING_DISABLED_DYNAMIC = 1;
    public static final int CLUSTERING_ENABLED = 2;
    public static final int CLUSTERING_ENABLED_DYNAMIC = 3;

    private static final String EXTRA_CLUSTERING_TYPE = "clusteringType";

    /**
     * The clustering type travels in the arguments Bundle, so setUpMap can read it through
     * getArguments.
     */
    public static MapFragment newInstance(int clusteringType) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CLUSTERING_TYPE, clusteringType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the hosting activity as the listener for friend list updates.
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // UpdateFBFriendsListener.
        updateFBFriendsListener = (UpdateFBFriendsListener) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance, and its fields such as markersList and flags, across
        // activity re-creation.
        setRetainInstance(true);
    }

    @Override
    protected SupportMapFragment createMapFragment() {
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        // Starts the map at (0, 0) zoom 4 until setUpMap or the first camera change moves it.
        mapOptions.camera(new CameraPosition.Builder()
                .target(new LatLng(0, 0))
                .zoom(4)
                .build());
        return SupportMapFragment.newInstance(mapOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // Reset on every view creation, so the first camera change after it re-centers on the
        // saved location.
        isFirstView = true;

        displayDensity = App.getDensity(getActivity());
        // dp to px conversion. For example, 30 dp at density 3.0 gives a 90 px square for
        // Picasso's resize.
        iconDpWidth = (int) (ICON_WIDTH * displayDensity);
        iconDpHeight = (int) (ICON_HEIGHT * displayDensity);

        infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);
        infoProgressWheel = (ProgressWheel) view.findViewById(R.id.info_progress_wheel);
        infoTv = (TextView) view.findViewById(R.id.info_tv);
        // Starts the banner 40 dp below its rest position. AnimationHelper shows it on refresh,
        // and the runnable hides it again.
        ViewHelper.setTranslationY(infoLayout, displayDensity * 40);

        publicMapIv = (ImageView) view.findViewById(R.id.public_map_iv);
        publicMapTv = (TextView) view.findViewById(R.id.public_map_tv);
        friendsMapIv = (ImageView) view.findViewById(R.id.friends_map_iv);
        friendsMapTv = (TextView) view.findViewById(R.id.friends_map_tv);

        view.findViewById(R.id.get_location_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a location is known.
                if (userCurrentLocation != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(userCurrentLocation.getLatitude(), userCurrentLocation.getLongitude()),
                            DEFAULT_ZOOM));
                }
            }
        });

        view.findViewById(R.id.map_zoom_in_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one level in, skipping the animation if that would pass the map's maximum
                // zoom.
                float zoom = map.getCameraPosition().zoom + 1;
                if (zoom <= map.getMaxZoomLevel()) {
                    map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
                }
            }
        });

        view.findViewById(R.id.map_zoom_out_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one level out, skipping the animation if that would go below the minimum
                // zoom.
                float zoom = map.getCameraPosition().zoom - 1;
                if (zoom >= map.getMinZoomLevel()) {
                    map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
                }
            }
        });

        // Switches to the public map only if the friends map is showing, so repeated taps do
        // nothing. Old friend markers are removed before refetching around oldCameraPosition.
        view.findViewById(R.id.public_map_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showFriendsMap) {
                    showFriendsMap = false;
                    publicMapIv.setImageResource(R.drawable.map_public_blue);
                    publicMapTv.setTextColor(getResources().getColor(R.color.app_primary_color));
                    friendsMapIv.setImageResource(R.drawable.map_friends_grey);
                    friendsMapTv.setTextColor(getResources().getColor(R.color.app_icon_color));

                    // Each marker is removed from the map and then the list is emptied, so markers
                    // are not left orphaned on the map.
                    for (Marker marker : markersList) {
                        marker.remove();
                    }
                    markersList.clear();

                    updateFBFriendsMarkers(oldCameraPosition);
                }
            }
        });

        view.findViewById(R.id.friends_map_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the public toggle: switches back to the friends map, swaps icon and
                // text colors, and refetches.
                if (!showFriendsMap) {
                    showFriendsMap = true;
                    publicMapIv.setImageResource(R.drawable.map_public_grey);
                    publicMapTv.setTextColor(getResources().getColor(R.color.app_icon_color));
                    friendsMapIv.setImageResource(R.drawable.map_friends_blue);
                    friendsMapTv.setTextColor(getResources().getColor(R.color.app_primary_color));

                    for (Marker marker : markersList) {
                        marker.remove();
                    }
                    markersList.clear();

                    updateFBFriendsMarkers(oldCameraPosition);
                }
            }
        });

        stopFollowingBtn = (LinearLayout) view.findViewById(R.id.stop_following_btn_layout);
        stopFollowingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the global follow flag, so the next refresh stops moving the camera to
                // the followed friend.
                VFacebook.getInstance().setFollowFriend(false);
                stopFollowingBtn.setVisibility(View.GONE);
            }
        });

        ((MainActivity) getActivity()).getSearchBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 makes a row click also center the map on that friend and open its info
                // window.
                showFBFriendsListDialog(markersList, 1);
            }
        });

        return view;
    }

    /**
     * Runs once the map exists. It centers on the user, applies the clustering mode from the
     * arguments and installs the marker, info-window and camera listeners.
     */
    @Override
    protected void setUpMap() {
        // Only when CurrentUser has a non-empty latitude. A saved preference location takes
        // priority over CurrentUser's string coordinates, which are parsed into a new Location.
        if (CurrentUser.getInstance().getLatitude() != null && !CurrentUser.getInstance().getLatitude().equals("")) {
            Location lastSavedLocation = PreferencesHelper.getUserLocation(getActivity());
            LatLng current;
            if (lastSavedLocation == null) {
                double lat = Double.parseDouble(CurrentUser.getInstance().getLatitude());
                double lng = Double.parseDouble(CurrentUser.getInstance().getLongitude());
                current = new LatLng(lat, lng);
                userCurrentLocation = new Location("userCurrentLocation");
                userCurrentLocation.setLatitude(lat);
                userCurrentLocation.setLongitude(lng);
            } else {
                current = new LatLng(lastSavedLocation.getLatitude(), lastSavedLocation.getLongitude());
                userCurrentLocation = lastSavedLocation;
            }

            // Move the camera instantly to location with a zoom of 15.
            CameraUpdate myLoc = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(current)
                    .zoom(DEFAULT_ZOOM)
                    .build());

            map.moveCamera(myLoc);
            // The first friend fetch is around the start position.
            updateFBFriendsMarkers(current);
        }

        // Missing or unknown values fall into the default branch, which disables clustering.
        final int clusteringType = getArguments().getInt(EXTRA_CLUSTERING_TYPE, CLUSTERING_DISABLED);

        ClusteringSettings clusteringSettings = new ClusteringSettings();
        switch (clusteringType) {
            case CLUSTERING_DISABLED:
            default:
                clusteringSettings.enabled(false);
                break;
            case CLUSTERING_DISABLED_DYNAMIC:
                clusteringSettings.enabled(false)
                        .addMarkersDynamically(true);
                break;
            case CLUSTERING_ENABLED:
                clusteringSettings.clusterOptionsProvider(new DemoClusterOptionsProvider(getResources()));
                break;
            case CLUSTERING_ENABLED_DYNAMIC:
                clusteringSettings.clusterOptionsProvider(new DemoClusterOptionsProvider(getResources()))
                        .addMarkersDynamically(true);
                break;
        }

        map.setClustering(clusteringSettings);

        start = SystemClock.uptimeMillis();

        // Toggles the info window and resets the photo flag, so the next window render reloads the
        // photo and re-shows itself. Returning false lets the map's default marker-click handling
        // run as well.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                } else {
                    marker.showInfoWindow();
                }
                notFirstTimeShowingInfoWindow = false;
                return false;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Cluster windows open the friend list for the markers inside the cluster. Single
                // markers open friend info only if they belong to the last refresh, which excludes
                // the user marker.
                if (marker.isCluster()) {
                    showFBFriendsListDialog(marker.getMarkers(), 0);
                } else if (markersList.contains(marker)) {
                    FBFriend friend = (FBFriend) marker.getData();
                    Location endLocation = new Location("endLocation");
                    endLocation.setLongitude(marker.getPosition().longitude);
                    endLocation.setLatitude(marker.getPosition().latitude);
                    // The marker position is passed as the end point, so the dialog can compare it
                    // with userCurrentLocation.
                    DialogHelper.showFriendInfoDialog(getActivity(), friend, userCurrentLocation, endLocation, MapFragment.this);
                }
            }
        });

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // A new view is inflated for every call. Because getInfoWindow returns it,
                // getInfoContents is not used.
                View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.marker_info_window, null);
                ImageView photoIv = (ImageView) v.findViewById(R.id.photo_iv);
                TextView nameTv = (TextView) v.findViewById(R.id.name_tv);

                if (marker.isCluster()) {
                    photoIv.setVisibility(View.GONE);
                    // For example, a cluster of 4 markers reads "4 users at this location".
                    nameTv.setText(marker.getMarkers().size() + " users at this location");
                } else {
                    FBFriend friend = (FBFriend) marker.getData();
                    if (friend != null) {
                        setMarkerInfoWindowIcon(marker, photoIv, friend.getFBID());
                        nameTv.setText(friend.getName());
                    } else if (marker.equals(userMarker)) {
                        setMarkerInfoWindowIcon(userMarker, photoIv, CurrentUser.getInstance().getFBID());
                    }
                }
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // The first change after view creation jumps to the saved location or to (0, 0). Later
        // changes refresh only when the camera has moved more than the sync radius from
        // oldCameraPosition.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLng newCameraPosition = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                if (isFirstView) {
                    isFirstView = false;
                    oldCameraPosition = newCameraPosition;

                    Location lastSavedLocation = PreferencesHelper.getUserLocation(getActivity());
                    if (lastSavedLocation != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(lastSavedLocation.getLatitude(), lastSavedLocation.getLongitude()),
                                DEFAULT_ZOOM));
                        // Also draws the user marker and circle at the saved location.
                        updateCurrentLocation(lastSavedLocation);
                    } else {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(0, 0),
                                DEFAULT_ZOOM));
                    }
                } else {
                    if (oldCameraPosition == null) {
                        oldCameraPosition = newCameraPosition;
                    } else {
                        float[] distanceResults = new float[4];
                        Location.distanceBetween(oldCameraPosition.latitude, oldCameraPosition.longitude, newCameraPosition.latitude, newCameraPosition.longitude, distanceResults);
                        Log.d("MapFragmentLocation", "distanceBetween =" + distanceResults[0] + " meters");
                        Log.d("MapFragmentLocation", "oldCameraPosition:" + oldCameraPosition.toString());
                        Log.d("MapFragmentLocation", "newCameraPosition:" + newCameraPosition.toString());

                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // The radius preference is stored as a string in kilometers and defaults
                        // to "5".
                        String syncRadiusString = sharedPref.getString("prefSyncRadius", "5"); // return kilometers
                        int syncRadius = Integer.valueOf(syncRadiusString) * 1000; // convert to meter

                        // For example, the default 5 km gives 5000 m, so a 6200 m pan moves the
                        // anchor. A refetch happens only when no friend markers are currently
                        // shown.
                        if (distanceResults[0] > syncRadius) {
                            oldCameraPosition = newCameraPosition;
                            if (markersList.size() == 0) {
                                updateFBFriendsMarkers(oldCameraPosition);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog list from the friend data on the given markers, skipping markers without
     * data. The parameter shadows the field, so the contains check always passes.
     */
    private void showFBFriendsListDialog(final List<Marker> markersList, final int type) {
        fbFriendListFiltered = new ArrayList<>();
        for (Marker singleMarker : markersList) {
            if (markersList.contains(singleMarker)) {
                FBFriend friend = (FBFriend) singleMarker.getData();
                if (friend != null)
                    fbFriendListFiltered.add(friend);
            }
        }

        // The adapter keeps userCurrentLocation for distance display. Search later swaps its data
        // through setData.
        fbFriendsListAdapter = new FBFriendsListAdapter(getActivity(), fbFriendListFiltered, userCurrentLocation);
        DialogHelper.showFBFriendListDialog(getActivity(), fbFriendsListAdapter, new DialogHelper.FBFriendListListener() {
            @Override
            public void onFriendClick(AlertDialog dialog, int position) {
                if (type == 1) {
                    dialog.dismiss();
                    // Type 1 closes the list, centers on the friend at the current zoom and opens
                    // the marker's info window. The match uses reference identity on the FBFriend
                    // object.
                    CameraUpdate markerLocation = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(fbFriendListFiltered.get(position).getPosition())
                            .zoom(map.getCameraPosition().zoom)
                            .build());
                    map.moveCamera(markerLocation);
                    for (Marker marker : markersList) {
                        if (marker.getData() == fbFriendListFiltered.get(position)) marker.showInfoWindow();
                    }
                }
                // Both types then open the friend dialog, with no end location.
                DialogHelper.showFriendInfoDialog(getActivity(), fbFriendListFiltered.get(position), userCurrentLocation, null, MapFragment.this);
            }

            // Rebuilds the full list and a matching subset from the same markers, using
            // case-insensitive substring search on the name. For example, "an" matches "Jane" and
            // "ANNA".
            @Override
            public void onFriendSearch(AlertDialog dialog, String searchName) {
                List<FBFriend> limitedFBFriends = new ArrayList<>();
                fbFriendListFiltered = new ArrayList<>();
                for (Marker singleMarker : markersList) {
                    FBFriend friend = (FBFriend) singleMarker.getData();
                    if (friend != null) {
                        limitedFBFriends.add(friend);
                        if (!TextUtils.isEmpty(friend.getName()) && friend.getName().toLowerCase().contains(searchName.toLowerCase())) {
                            fbFriendListFiltered.add(friend);
                        }
                    }
                }
                // An empty query restores the full list. The field is reassigned in both branches,
                // so later clicks index the same list the adapter shows.
                if (!TextUtils.isEmpty(searchName)) {
                    fbFriendsListAdapter.setData(fbFriendListFiltered);
                } else {
                    fbFriendListFiltered = limitedFBFriends;
                    fbFriendsListAdapter.setData(limitedFBFriends);
                }
            }
        });
    }

    /**
     * Loads the friend's square Facebook picture into the info-window image, cropped to a circle.
     * An empty id falls back to the default user icon.
     */
    private void setMarkerInfoWindowIcon(final Marker marker, final ImageView photoIv, String facebookId) {
        if (!TextUtils.isEmpty(facebookId)) {
            String photoUrl = FacebookHelper.getFacebookProfilePicture(getActivity(), facebookId,
                    FacebookHelper.PictureType.square);

            // Info windows are drawn once as a snapshot, so on the first load the success callback
            // calls showInfoWindow again to redraw it with the photo. That redraw sees the flag
            // set and loads without a callback, which stops a redraw loop.
            if (notFirstTimeShowingInfoWindow) {
                Picasso.with(getActivity())
                        .load(photoUrl)
                        .resize(iconDpWidth, iconDpHeight)
                        .centerCrop()
                        .transform(circleTransform)
                        .into(photoIv);
            } else {
                notFirstTimeShowingInfoWindow = true;
                Picasso.with(getActivity())
                        .load(photoUrl)
                        .resize(iconDpWidth, iconDpHeight)
                        .centerCrop()
                        .transform(circleTransform)
                        .into(photoIv, new Callback() {
                            @Override
                            public void onSuccess() {
                                marker.showInfoWindow();
                            }

                            @Override
                            public void onError() {
                                photoIv.setImageResource(R.drawable.ic_user);
                            }
                        });
            }
        } else {
            photoIv.setImageResource(R.drawable.ic_user);
        }
    }

    /**
     * Stores the fix, copies it into CurrentUser as strings, then creates or moves the user marker
     * and redraws the accuracy circle. A null location is ignored.
     */
    private void updateCurrentLocation(Location location) {
        if (location != null) {
            userCurrentLocation = location;

            CurrentUser currentUser = CurrentUser.getInstance();

            currentUser.setLatitude(String.valueOf(location.getLatitude()));
            currentUser.setLongitude(String.valueOf(location.getLongitude()));

            LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            if (userMarker == null) {
                // Cluster group -1 keeps the user's pin apart from friend clusters. If the helper
                // returns null, the next fix tries again.
                userMarker = MapHelper.createMarker(getActivity(), map, currentLatLng, null, R.drawable.map_pin_user);
                if (userMarker != null)
                    userMarker.setClusterGroup(-1); // keep the user marker out of clusters
            } else {
                userMarker.setPosition(currentLatLng);
                userMarker.setVisible(true);
            }

            // The circle radius is the fix's accuracy in meters.
            updateUserArea(currentLatLng, location.getAccuracy());

            long end = SystemClock.uptimeMillis();
            long elapsedSeconds = (end - start) / 1000;
        }
    }

    /**
     * Removes the previous circle before adding the new one, so only one accuracy circle is ever
     * on the map.
     */
    private void updateUserArea(LatLng userLocation, double radius) {
        CircleOptions circleOptions = new CircleOptions()
                .center(userLocation)
                .fillColor(getResources().getColor(R.color.user_location_area_color))
                .strokeWidth(0)
                .radius(radius);

        if (userArea != null)
            userArea.remove();
        userArea = map.addCircle(circleOptions);
    }

    /**
     * Refreshes frequency and live settings from preferences on every call, so changes apply from
     * the next run. It then schedules the runnable.
     */
    private void startFBFriendsMarkersUpdates() {
        Log.d("TestMap", "startFBFriendsMarkersUpdates...");
        syncFrequency = PreferencesHelper.getSyncFrequency(getActivity());
        isLiveMap = PreferencesHelper.getIsLive(getActivity());
        updateFBFriendsMarkersHandler.postDelayed(updateFBFriendsMarkersRunnable, syncFrequency * 1000);
    }

    private void stopFBFriendsMarkersUpdates() {
        Log.d("TestMap", "stopFBFriendsMarkersUpdates...");
        updateFBFriendsMarkersHandler.removeCallbacks(updateFBFriendsMarkersRunnable);
    }

    /**
     * Drops the request while another FBFriendAsyncCaller is running, rather than queueing it.
     */
    private void updateFBFriendsMarkers(LatLng latlng) {
        if (!updatingFriendListStarted)
            new FBFriendAsyncCaller().execute(latlng);
    }

    /**
     * Looks up the friend's phone number off the main thread behind a progress dialog. It places
     * an ACTION_CALL intent if a number is found, or shows an alert otherwise.
     */
    @Override
    public void callToFriend(final FBFriend friend) {
        new AsyncTask<Void, Void, String>() {
            private AlertDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = DialogHelper.createProgressDialog(getActivity(), "Search contact...");
            }

            @Override
            protected String doInBackground(Void... params) {
                String phoneNumber = findContact(getActivity(), friend.getName());
                Log.d(TAG, "callToFriend -> friend: " + friend.getName() + ", phoneNumber: " + phoneNumber);
                return phoneNumber;
            }

            @Override
            protected void onPostExecute(String phoneNumber) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    String uri = "tel:" + phoneNumber;
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } else {
                    DialogHelper.showAlertDialog(getActivity(), "Call to Friend", "Unable call to " + friend.getName() + ". Contacts not found.");
                }
                // Dismissed after either outcome.
                dialog.dismiss();
            }
        }.execute();
    }

    /**
     * Scans every contact for a display name exactly equal to friendName, case-sensitive. It
     * returns the first phone number of the first match that has one, or an empty string.
     */
    private String findContact(Context context, String friendName) {
        String phoneNumber = "";
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (friendName.equals(name)) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    // HAS_PHONE_NUMBER is read as a string and parsed. Contacts without a number
                    // are skipped without a phone query.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur.moveToNext()) {
                            // Both cursors are closed before the early return.
                            if (friendName.equals(name)) {
                                phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                pCur.close();
                                cur.close();
                                return phoneNumber;
                            }
                        }
                        pCur.close();
                    }
                }
            }
        }
        cur.close();
        return phoneNumber;
    }

    @Override
    public void inviteFriend(String friendFBID) {
        FacebookHelper.inviteFriend(getActivity(), friendFBID);
    }

    @Override
    public void chatWithFriend(FBFriend friend) {
        ChatActivity.start(getActivity(), friend);
    }

    /**
     * Records the followed id in the static field, sets the global follow flag and shows the stop
     * button. The camera moves on the next refresh that returns that friend on the friends map.
     */
    @Override
    public void followFriend(String friendFBID) {
        followFBID = friendFBID;
        VFacebook.getInstance().setFollowFriend(true);
        stopFollowingBtn.setVisibility(View.VISIBLE);
    }

    /**
     * One fetch-and-redraw cycle. The UI banner is set up first, the web call runs in the
     * background, and the map is rebuilt in onPostExecute.
     */
    private class FBFriendAsyncCaller extends AsyncTask<LatLng, Void , List<FBFriend>> {
        private LatLng latlng;
        /**
         * Friend the camera was last moved to during this task.
         */
        private FBFriend toFollowFriend = null;

        @Override
        protected void onPreExecute() {
            // Set before the background work starts, so updateFBFriendsMarkers ignores further
            // calls until onPostExecute clears it.
            updatingFriendListStarted = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancels a pending hide, so the banner stays up while refreshing.
                    showingInfoLayoutHandler.removeCallbacks(showingInfoLayoutRunnable);
                    infoProgressWheel.spin();
                    infoProgressWheel.setVisibility(View.VISIBLE);
                    infoTv.setText("Refreshing Map...");
                    AnimationHelper.showViewFromTopBottom(infoLayout, 300);
                }
            });
        }

        @Override
        protected List<FBFriend> doInBackground(LatLng... params) {
            List<FBFriend> allFBFriends = new ArrayList<>();
            latlng = params[0];

            // If another task already holds the request flag, no web call is made and an empty
            // list is returned.
            if (!requested) {
                requested = true;

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String radius = sharedPref.getString("prefSyncRadius", "5");
                Boolean lv = sharedPref.getBoolean("prefGoLive", true);

                // The radius preference in kilometers and the go-live flag are passed with the
                // point, the map mode and the followed id.
                allFBFriends = WebserviceCall.getAllFriendsForMap(String.valueOf(latlng.longitude), String.valueOf(latlng.latitude), showFriendsMap, followFBID, radius, lv);
                Log.d("MapFragment", "FBFriendAsyncCaller showFriendsMap: " + showFriendsMap);
                Log.d("MapFragment", "FBFriendAsyncCaller allFBFriends.size(): " + allFBFriends.size());
            }

            return allFBFriends;
        }

        @Override
        protected void onPostExecute(final List<FBFriend> friends) {
            // Cleared first, so the next timer run can use the live location again.
            requested = false;

            updateFBFriendsListener.updateFBFriends(friends);

            // The circle radius is read before map.clear(), which removes the circle. It is then
            // redrawn with the same radius.
            double area = 0;
            if (userArea != null)
                area = userArea.getRadius(); // userArea object will removed after clearing map
            map.clear();
            // The user marker is rebuilt only when a location is known.
            if (userCurrentLocation != null) {
                LatLng userLatLng = new LatLng(userCurrentLocation.getLatitude(), userCurrentLocation.getLongitude());
                updateUserArea(userLatLng, area);
                userMarker = MapHelper.createMarker(getActivity(), map, userLatLng, null, R.drawable.map_pin_user);
                if (userMarker != null)
                    userMarker.setClusterGroup(-1); // keep the user marker out of clusters
            }

            // The list is rebuilt only from friends flagged to show. Markers that fail to create
            // are skipped.
            markersList.clear();
            for (FBFriend friend : friends) {
                if (friend.isShowOnMap()) {
                    Marker marker = MapHelper.createMarker(getActivity(), map, friend.getPosition(), friend, R.drawable.map_pin_friend);
                    if (marker != null) {
                        markersList.add(marker);
                        Log.d("MapFragment", "FBFriendAsyncCaller friend name: " + friend.getName() + "; city: " + friend.getCity() + "; country: " + friend.getCountry());
                    }
                }
            }

            // While following on the friends map, the camera moves to the friend whose id matches
            // followFBID, ignoring case, at the current zoom.
            for (Marker atMarker : markersList) {
                FBFriend friend = (FBFriend) atMarker.getData();
                if (friend != null) {
                    if (friend.isShowOnMap()) {
                        atMarker.setPosition(friend.getPosition());
                        if (showFriendsMap && VFacebook.getInstance().getFollowFriend() && followFBID.equalsIgnoreCase(friend.getFBID())) {
                            toFollowFriend = friend;
                            LatLng current = toFollowFriend.getPosition();
                            CameraUpdate myLoc = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                    .target(current)
                                    .zoom(map.getCameraPosition().zoom)
                                    .build());
                            map.moveCamera(myLoc);
                        }
                    } else {
                        atMarker.remove();
                    }
                }
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String infoMessage;
                    // The count covers every returned friend, including ones not drawn. With an
                    // empty result it falls back to the marker count.
                    if (friends.size() > 0) {
                        infoMessage = (friends.size() + " users visible");
                    } else {
                        infoMessage = (markersList.size() + " users visible");
                    }

                    infoProgressWheel.setVisibility(View.GONE);
                    infoProgressWheel.stopSpinning();
                    infoTv.setText(infoMessage);
                    // Hides the banner 3 s after the result is shown.
                    showingInfoLayoutHandler.postDelayed(showingInfoLayoutRunnable, 3000);
                }
            });

            start = SystemClock.uptimeMillis();

            // Cleared last, so a refresh triggered by the camera moves above is dropped.
            updatingFriendListStarted = false;
        }
    }

    /**
     * Implemented by the host activity to receive each refreshed friend list.
     */
    public interface UpdateFBFriendsListener {
        void updateFBFriends(List<FBFriend> friends);
    }
}
