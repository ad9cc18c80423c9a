/*
 * Runs the app under Robolectric from a test method and writes what its screens show to standard
 * output. The intro screen is always printed. When the token property is set, it also signs in and
 * waits until the map's info line ends with "users visible". It then prints the screen text, one
 * line per map marker, and the message of any dialog still showing.
 */
package com.calvalor.mapmyfriends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.calvalor.mapmyfriends.activities.IntroActivity;
import com.calvalor.mapmyfriends.activities.MainActivity;
import com.calvalor.mapmyfriends.models.FBFriend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not part of the test run): the app in its host, Robolectric, against the web service
 * stand-in on loopback. It prints the intro screen and, given a token of the seed data, signs in and prints
 * the main screen.  mvn -B -q test -Dtest=Launcher [-Dtoken=token-alice]
 */
public class Launcher extends AppTestSupport {

    @Test
    public void launch() throws Exception {
        System.out.println("Web service stand-in: " + service.url());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(TRUE);
        print("Intro screen", screenText(intro.getWindow().getDecorView()));

        // The property defaults to empty, which ends the run after the intro screen.
        String token = System.getProperty("token", "");
        if (token.isEmpty()) return;
        final MainActivity main = signIn(token);
        // Markers are read only after the info line reports the visible users, so the map is not
        // captured half-filled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.info_tv)).getText().toString().endsWith("users visible");
            }
        });
        StringBuilder map = new StringBuilder(screenText(main.getWindow().getDecorView()));
        Fragment mapFragment = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        SupportMapFragment googleMap = (SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentByTag("map");
        for (Marker marker : googleMap.getExtendedMap().getMarkers()) {
            // A marker without FBFriend data is treated as the user's own position and labelled
            // (me).
            FBFriend friend = (FBFriend) marker.getData();
            map.append("marker ").append(friend == null ? "(me)" : friend.getName() + ", " + friend.getCity())
                    .append(" at ").append(marker.getPosition()).append('\n');
        }
        // Only the latest dialog is checked, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            map.append("dialog: ").append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
        }
        // The title includes the Facebook id read back from the FBID preferences file.
        print("Main screen, signed in as " + main.getSharedPreferences("FBID", 0).getString("FBID", ""), map.toString());
    }

    private static void print(String title, String shown) {
        System.out.println("==== " + title + " ====\n" + shown);
    }
}
