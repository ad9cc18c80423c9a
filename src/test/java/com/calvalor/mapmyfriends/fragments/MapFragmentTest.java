/*
 * Tests the map screen, which shows one marker per friend plus one for the user's own position and
 * refreshes them on a timer. openMap signs in, finds the map fragment and waits for the info text
 * to report four users; the marker helpers then tell friend markers from the user's marker by
 * whether the marker carries FBFriend data. Tests change the fake service's data and advance the
 * main looper by the sync frequency to force a refresh. They also cover location broadcasts, zoom
 * and camera buttons, the public map, the friend dialog and its call, chat and follow actions,
 * search and clustering. A small contacts provider stands in for the phone's address book.
 */
package com.calvalor.mapmyfriends.fragments;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.calvalor.mapmyfriends.AppTestSupport;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.activities.ChatActivity;
import com.calvalor.mapmyfriends.activities.MainActivity;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.models.FBFriend;
import com.calvalor.mapmyfriends.views.ClearableEditText;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapFragmentTest extends AppTestSupport {

    private MainActivity main;
    private MapFragment mapFragment;

    /**
     * Every test calls this first; it sets main and mapFragment, which all helpers below read.
     */
    private void openMap() throws Exception {
        main = signIn("token-alice");
        mapFragment = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The info line reading "4 users visible" marks that the first load of friend markers is
        // done.
        waitFor(infoShows("4 users visible"));
    }

    /**
     * Builds a condition for waitFor that compares the info text exactly, so "1 users visible" and
     * "4 users visible" are told apart.
     */
    private Callable<Boolean> infoShows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) main.findViewById(R.id.info_tv)).getText().toString());
            }
        };
    }

    /**
     * Collects the names in the map's marker order; the marker with no data, which is the user's
     * own, is skipped.
     */
    private List<String> friendMarkerNames() {
        List<String> names = new ArrayList<>();
        for (Marker marker : mapFragment.map.getMarkers()) {
            if (marker.getData() != null) names.add(((FBFriend) marker.getData()).getName());
        }
        return names;
    }

    /**
     * Returns the first friend marker with that exact name, or null when none matches, such as
     * after the friend is hidden.
     */
    private Marker marker(String name) {
        for (Marker marker : mapFragment.map.getMarkers()) {
            if (marker.getData() != null && name.equals(((FBFriend) marker.getData()).getName())) return marker;
        }
        return null;
    }

    /**
     * Relies on the user's marker being the only one without FBFriend data.
     */
    private Marker userMarker() {
        for (Marker marker : mapFragment.map.getMarkers()) {
            if (marker.getData() == null) return marker;
        }
        return null;
    }

    @Test
    public void friendsMapShowsTheFriendsShownOnTheMapAndRefreshesThem() throws Exception {
        openMap();
        assertEquals("[Bob Durand, Carol Petit, Dave Bernard, Eve Moreau]", friendMarkerNames().toString());
        // Four friend markers plus the user's own make five.
        assertEquals(5, mapFragment.map.getMarkers().size()); // and the user's own marker

        mapFragment.map.performMarkerClick(marker("Bob Durand"));
        TextView infoWindowName = (TextView) marker("Bob Durand").getInfoWindow().findViewById(R.id.name_tv);
        assertEquals("Bob Durand", infoWindowName.getText().toString());

        // Hiding Bob on the service side has no effect until the next sync, so the main looper
        // clock is advanced by the sync frequency in seconds to run the refresh.
        service.user("100001").hidden.add(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PreferencesHelper.getSyncFrequency(main)));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !friendMarkerNames().contains("Bob Durand");
            }
        });
        assertEquals("[Carol Petit, Dave Bernard, Eve Moreau]", friendMarkerNames().toString());
    }

    @Test
    public void locationAndCameraControlsMoveTheOwnMarkerAndTheCamera() throws Exception {
        openMap();
        Location location = new Location("network");
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        location.setAccuracy(25);
        // Sends the location the way the app's location receiver expects it, with the Location in
        // the "LOCATION" extra.
        main.sendBroadcast(new Intent("RECEIVE_LOCATION").putExtra("LOCATION", location));
        waitFor(TRUE);

        assertEquals(new LatLng(48.85, 2.35), userMarker().getPosition());
        // The first circle drawn around the user takes the location's accuracy of 25 metres as its
        // radius.
        assertEquals(25, mapFragment.map.getCircles().get(0).getRadius(), 0.01);

        float zoom = mapFragment.map.getCameraPosition().zoom;
        main.findViewById(R.id.map_zoom_in_iv).performClick();
        // One zoom-in then two zoom-outs add up to a net change of minus one level: zoom + 1 - 2 =
        // zoom - 1.
        assertEquals(zoom + 1, mapFragment.map.getCameraPosition().zoom, 0.01);
        main.findViewById(R.id.map_zoom_out_iv).performClick();
        main.findViewById(R.id.map_zoom_out_iv).performClick();
        assertEquals(zoom - 1, mapFragment.map.getCameraPosition().zoom, 0.01);

        // The camera is moved away first so that the location button has to bring it back to the
        // last known position.
        mapFragment.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(45, 4), 10));
        main.findViewById(R.id.get_location_iv).performClick();
        assertEquals(new LatLng(48.85, 2.35), mapFragment.map.getCameraPosition().target);
    }

    @Test
    public void publicMapListsTheAppUsersWithinTheSyncRadius() throws Exception {
        // Places the user in central Paris and sets the sync radius preference to "1", so the
        // public map search covers only a small area around that point.
        PreferencesHelper.setUserLocation(RuntimeEnvironment.getApplication(), 48.8566, 2.3522);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("prefSyncRadius", "1").commit();
        openMap();

        main.findViewById(R.id.public_map_btn).performClick();
        // Of the app's users, only Carol lies within that radius.
        waitFor(infoShows("1 users visible"));
        assertEquals("[Carol Petit]", friendMarkerNames().toString());

        main.findViewById(R.id.friends_map_btn).performClick();
        // Switching back to the friends map restores all four friends, whatever their distance.
        waitFor(infoShows("4 users visible"));
        assertEquals(4, friendMarkerNames().size());
    }

    @Test
    public void infoWindowOpensTheFriendDialogWhoseActionsWork() throws Exception {
        // Registers the stub contacts provider under the contacts authority so the call action can
        // look up phone numbers.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        openMap();

        mapFragment.map.performInfoWindowClick(marker("Bob Durand"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bob Durand", ((TextView) dialog.findViewById(R.id.friend_name_tv)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.friend_distance_tv)).getText().toString().endsWith("away from you"));
        assertEquals("2016-01-14 17:05:00", ((TextView) dialog.findViewById(R.id.friend_update_time_tv)).getText().toString());

        // The call looks Bob up in the stub contacts and dials the number the stub returns for any
        // phone query.
        dialog.findViewById(R.id.call_btn_layout).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+33100000002", call.getDataString());

        dialog.findViewById(R.id.chat_btn_layout).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("100002", ((FBFriend) chat.getSerializableExtra(ChatActivity.FRIEND_ARG)).getFBID());

        // Carol is not in the stub contacts, so her call action shows a "Call to Friend" alert
        // instead of starting a call.
        mapFragment.map.performInfoWindowClick(marker("Carol Petit"));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.call_btn_layout).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && "Call to Friend".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
            }
        });
        assertEquals("Unable call to Carol Petit. Contacts not found.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Eve's chat action is refused with a toast and starts no activity.
        mapFragment.map.performInfoWindowClick(marker("Eve Moreau"));
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_btn_layout).performClick();
        assertEquals("You can send messages only to app users", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void followingAFriendKeepsTheCameraOnHimUntilStopped() throws Exception {
        openMap();
        mapFragment.map.performInfoWindowClick(marker("Bob Durand"));
        // Following shows a stop button and, after each refresh, moves the camera onto the
        // followed friend's new position.
        ShadowDialog.getLatestDialog().findViewById(R.id.follow_btn_layout).performClick();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.stop_following_btn_layout).getVisibility());

        service.user("100002").latitude = 48.87;
        refreshMap();
        // Bob's latitude changed to 48.87 while his longitude stayed 2.3376, and the camera target
        // follows him there.
        assertEquals(new LatLng(48.87, 2.3376), mapFragment.map.getCameraPosition().target);

        main.findViewById(R.id.stop_following_btn_layout).performClick();
        assertEquals(android.view.View.GONE, main.findViewById(R.id.stop_following_btn_layout).getVisibility());
        service.user("100002").latitude = 48.88;
        refreshMap();
        // Once following stops, Bob's later move to 48.88 leaves the camera at the old target.
        assertEquals(new LatLng(48.87, 2.3376), mapFragment.map.getCameraPosition().target);
    }

    /**
     * Clears the info text first, so waitFor sees "4 users visible" only when a new refresh writes
     * it and not from the previous one.
     */
    private void refreshMap() throws Exception {
        ((TextView) main.findViewById(R.id.info_tv)).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PreferencesHelper.getSyncFrequency(main)));
        waitFor(infoShows("4 users visible"));
    }

    @Test
    public void searchFiltersTheFriendsAndShowsThePickedOne() throws Exception {
        openMap();
        main.getSearchBtn().performClick();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) search.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());

        ((ClearableEditText) search.findViewById(R.id.clearable_edit_text)).setText("car");
        // "car" leaves only Carol in the search list.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        assertFalse(search.isShowing());
        // Picking her closes the search, centres the camera on her marker at 48.853, 2.3499, opens
        // only her info window and shows her friend dialog.
        assertEquals(new LatLng(48.853, 2.3499), mapFragment.map.getCameraPosition().target);
        assertTrue(marker("Carol Petit").isInfoWindowShown());
        assertFalse(marker("Bob Durand").isInfoWindowShown());
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Carol Petit", ((TextView) info.findViewById(R.id.friend_name_tv)).getText().toString());
    }

    @Test
    public void zoomingOutClustersTheFriendsNearbyAndTheClusterListsThem() throws Exception {
        openMap();
        // Six zoom-out clicks bring Bob, Carol and Eve close enough on screen to merge into a
        // single cluster, while the user's marker and Dave's stay separate.
        for (int i = 0; i < 6; i++) main.findViewById(R.id.map_zoom_out_iv).performClick();
        List<Marker> clusters = new ArrayList<>();
        for (Marker shown : mapFragment.map.getDisplayedMarkers()) {
            if (shown.isCluster()) clusters.add(shown);
        }
        assertEquals(1, clusters.size());
        Marker cluster = clusters.get(0);
        assertTrue(mapFragment.map.getDisplayedMarkers().contains(userMarker()));
        assertTrue(mapFragment.map.getDisplayedMarkers().contains(marker("Dave Bernard")));

        mapFragment.map.performMarkerClick(cluster);
        // The cluster's info window gives the count of friends inside it, here 3.
        assertEquals("3 users at this location",
                ((TextView) cluster.getInfoWindow().findViewById(R.id.name_tv)).getText().toString());

        mapFragment.map.performInfoWindowClick(cluster);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FBFriend) list.getAdapter().getItem(i)).getName());
        assertEquals("[Bob Durand, Carol Petit, Eve Moreau]", names.toString());
        // Position 2 of the cluster list is Eve, so clicking it opens her friend dialog.
        list.performItemClick(null, 2, 2);
        assertEquals("Eve Moreau", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.friend_name_tv)).getText().toString());
    }

    /** The phone's contacts: Bob has a phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contacts.addRow(new Object[]{"7", "Bob Durand", "1"});
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            phones.addRow(new Object[]{"+33100000002"});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
