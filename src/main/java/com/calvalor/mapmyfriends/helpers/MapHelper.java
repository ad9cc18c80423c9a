/*
 * Bundles the app's map and location tasks: a low-power LocationRequest built from the interval
 * constants, camera animations posted to the main thread, place-name geocoding, distance text, and
 * marker icons rendered from a layout. createMarker takes its icon from the MarkerHelper cache,
 * which renders it through createBitmapFromLayout. Failures in geocoding, marker creation and
 * last-location lookup are logged or printed and reported as a null result.
 */
package com.calvalor.mapmyfriends.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.models.FBFriend;

import java.io.IOException;
import java.util.List;

public class MapHelper {

    // Milliseconds per second
    private static final long MILLISECONDS_PER_SECOND = 1000;

    // Update frequency in seconds
    private static final int UPDATE_INTERVAL_IN_SECONDS = 60;

    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    // The fastest update frequency, in seconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 30;

    // A fast frequency ceiling in milliseconds
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    // Create the location request to start receiving updates
    public static LocationRequest createLocationRequest() {

        // 60 s times 1000 gives a 60000 ms interval, and 30 s gives a 30000 ms floor;
        // PRIORITY_NO_POWER means this request triggers no fixes of its own and only receives
        // locations that other clients obtain.
        LocationRequest mLocationRequest = new LocationRequest();

        // Base update interval
        mLocationRequest.setInterval(MapHelper.UPDATE_INTERVAL_IN_MILLISECONDS);

        // Fastest allowed update
        mLocationRequest.setFastestInterval(MapHelper.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the priority of the request
        mLocationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);

        return mLocationRequest;

    }

    /**
     * Public and mutable; animateCamera reads it when the posted runnable runs, so a change also
     * applies to animations not yet started.
     */
    public static int MAP_ANIMATION_DURATION = 500;

    public static void animateCamera(final Context context,
                                     final GoogleMap map,
                                     final LatLng latLng,
                                     final float zoom,
                                     final GoogleMap.CancelableCallback cancelableCallback) {

        // Posting to the main looper lets callers on any thread animate the map, since map calls
        // must happen on the main thread; the animation starts after this method returns.
        Handler mainHandler = new Handler(context.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                // A null latLng keeps the current centre and changes only the zoom.
                if (latLng != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom),
                            MapHelper.MAP_ANIMATION_DURATION,
                            cancelableCallback);
                } else {
                    map.animateCamera(CameraUpdateFactory.zoomTo(zoom),
                            MapHelper.MAP_ANIMATION_DURATION,
                            cancelableCallback);
                }

            }
        };

        mainHandler.post(myRunnable);

    }

    /**
     * Returns the first geocoder match for searchString, or null when nothing matches or the
     * lookup throws IOException; Geocoder works synchronously, so this blocks the calling thread.
     */
    public static LatLng searchLocation(Context context, String searchString) {

        LatLng coordinate = null;

        Geocoder geocoder = new Geocoder(context);
        List<Address> addressList;

        try {
            // Asks for at most one result, so only the best match is used.
            addressList = geocoder.getFromLocationName(searchString, 1);
            if (addressList != null && addressList.size() > 0) {
                double latitude = addressList.get(0).getLatitude();
                double longitude = addressList.get(0).getLongitude();
                coordinate = new LatLng(latitude, longitude);
                Log.d("MapMyFriendsApp", searchString + " coordinates: Latitude: " + addressList.get(0).getLatitude() + ", Longitude: " + addressList.get(0).getLongitude());
            }
        } catch (IOException e) {
            Log.d("MapMyFriendsApp", searchString + " coordinates: FAIL: " + e.getMessage());
            e.printStackTrace();
        }

        return coordinate;

    }

    /**
     * Location.distanceBetween writes the distance in metres into result[0]. Above 1000 it is
     * shown in km with two decimals, e.g. 1534.6 gives "1.53 km away from you"; otherwise it is
     * shown in whole metres, so exactly 1000 gives "1000 meters away from you". String.format uses
     * the default locale, so the decimal separator may vary.
     */
    public static String getDistanceBetween(double startLocationLatitude,
                                            double startLocationLongitude,
                                            double endLocationLatitude,
                                            double endLocationLongitude) {

        String distanceString;
        float[] result = new float[5];
        Location.distanceBetween(startLocationLatitude, startLocationLongitude, endLocationLatitude, endLocationLongitude, result);
        if (result[0] > 1000) {
            distanceString = String.format("%.2f", result[0] / 1000) + " km away from you";
        } else {
            distanceString = String.format("%.0f", result[0]) + " meters away from you";
        }

        return distanceString;

    }

    public static String getDistanceBetween(Location startLocation, Location endLocation) {

        return MapHelper.getDistanceBetween(startLocation.getLatitude(),
                startLocation.getLongitude(),
                endLocation.getLatitude(),
                endLocation.getLongitude());

    }

    /**
     * The friend's coordinates are strings parsed here; a null or non-numeric value makes
     * Double.parseDouble throw.
     */
    public static String getDistanceBetween(Location startLocation, FBFriend fbFriend) {

        return MapHelper.getDistanceBetween(startLocation.getLatitude(),
                startLocation.getLongitude(),
                Double.parseDouble(fbFriend.getLatitude()),
                Double.parseDouble(fbFriend.getLongitude()));

    }

    /**
     * Uses the cached friend bitmap when friend is set, adding its name as title and its city as
     * snippet, and the cached user bitmap when friend is null. The friend, possibly null, is
     * attached as the marker's data. Returns null if the icon bitmap runs out of memory.
     */
    public static Marker createMarker(Context context,
                                      GoogleMap map,
                                      LatLng latLng,
                                      FBFriend friend,
                                      int resourceId) {

        Marker marker = null;

        try {
            MarkerOptions markerOptions = new MarkerOptions();
            BitmapDescriptor markerIconDescriptor = null;
            if (friend != null) {
                markerIconDescriptor = BitmapDescriptorFactory.fromBitmap(MarkerHelper.getInstance().getFriendMarkerBitmap(context, resourceId));
            } else {
                markerIconDescriptor = BitmapDescriptorFactory.fromBitmap(MarkerHelper.getInstance().getUserMarkerBitmap(context, resourceId));
            }
            markerOptions.position(latLng)
                    .icon(markerIconDescriptor);
            if (friend != null) {
                markerOptions.title(friend.getName());
                markerOptions.snippet(friend.getCity());
            }
            marker = map.addMarker(markerOptions);
            marker.setData(friend);

        } catch (OutOfMemoryError e) {
            // Return null if the marker bitmap runs out of memory
            Log.e("CreateMarker", "Error: " + e.getMessage());
        }

        return marker;
    }

    /**
     * Inflates R.layout.marker into a new RelativeLayout, puts resourceId into its marker_icon
     * view and draws the layout to a bitmap at its natural size.
     */
    public static Bitmap createBitmapFromLayout(Context context, int resourceId) {

        Log.d("createBitmapFromLayout", "resourceId: " + resourceId);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = new RelativeLayout(context);
        inflater.inflate(R.layout.marker, layout, true);
        ImageView markerIconIv = (ImageView) layout.findViewById(R.id.marker_icon);
        markerIconIv.setImageResource(resourceId);
        // Measure the size to make the view certain
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // UNSPECIFIED specs let the layout take the size its content asks for; without measure and
        // layout the view would be 0 by 0 and createBitmap would throw.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Start layout configuration
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        // Create bitmap
        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        layout.draw(c);
        return bitmap;
    }

    /**
     * Returns the last cached fix from the best enabled provider for fine accuracy. It returns
     * null when no fix is cached or when any exception is thrown, such as a missing location
     * permission or a null provider name because none is enabled.
     */
    static public Location getLastKnownLocation(Context context) {
        Location location = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Location criteria
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            String strLocationProvider = lm.getBestProvider(criteria, true);
            location = lm.getLastKnownLocation(strLocationProvider);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

}
