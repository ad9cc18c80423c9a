/*
 * Checks the main screen after signing in as Alice: the services it starts and its one-time share
 * prompt, the six drawer screens, the menu actions including logout, and settings changes reaching
 * the server. Drawer and menu items are chosen by position, so these tests also fix the order of
 * their labels.
 */
package com.calvalor.mapmyfriends.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalor.mapmyfriends.AppTestSupport;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.fragments.FBFriendsListFragment;
import com.calvalor.mapmyfriends.fragments.MapFragment;
import com.calvalor.mapmyfriends.fragments.MyAccountFragment;
import com.calvalor.mapmyfriends.gcm.RegistrationIntentService;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.location.UserLocationService;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestSupport {

    /**
     * Joins the shown text of every row, each inflated with a null convertView. Each row
     * contributes its label followed by a newline, as the expected strings show.
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(screenText(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    /**
     * Returns the title of the latest dialog, which must be an AlertDialog.
     */
    private static String shownDialogTitle() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    @Test
    public void atStartTheMainScreenStartsItsServicesAndAsksToShareTheApp() throws Exception {
        MainActivity main = signIn("token-alice");
        List<String> services = new ArrayList<>();
        // Drains the queue of started services so that each one is seen exactly once.
        for (Intent intent = shadowOf(main).getNextStartedService(); intent != null; intent = shadowOf(main).getNextStartedService()) {
            services.add(intent.getComponent().getClassName());
        }
        assertTrue(services.contains(UserLocationService.class.getName()));
        assertTrue(services.contains(RegistrationIntentService.class.getName()));
        assertTrue(main.findViewById(R.id.content_frame) != null
                && main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapFragment);

        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Would you like to share Map My Friends with your friends?", shadowOf(share).getMessage().toString());
        // The neutral answer must switch the share prompt off in preferences.
        share.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(TRUE);
        assertFalse(PreferencesHelper.getShareAppDialog(main));

        // With dialogs cleared and the GCM id marked as sent, a second start must show no dialog
        // and must not start the registration service.
        ShadowDialog.reset();
        PreferencesHelper.setSentGCMRegistrationIdToServer(main, true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        for (Intent intent = shadowOf(again).getNextStartedService(); intent != null; intent = shadowOf(again).getNextStartedService()) {
            assertFalse(RegistrationIntentService.class.getName().equals(intent.getComponent().getClassName()));
        }
    }

    @Test
    public void theDrawerOpensEachScreen() throws Exception {
        final MainActivity main = signIn("token-alice");
        // The info line exists only while the map is shown, so a null view means another screen is
        // up and the wait ends at once.
        Callable<Boolean> mapAnswered = new Callable<Boolean>() { // leave the map only once its friends came
            @Override
            public Boolean call() {
                TextView info = (TextView) main.findViewById(R.id.info_tv);
                return info == null || info.getText().toString().endsWith("users visible");
            }
        };
        waitFor(mapAnswered);
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        assertEquals("My Account\nHide Friends\nMap\nInvite Friends\nGet Notifications\nChat\n", rows(drawer));

        // Drawer position i must show expected[i]. List screens are told apart by their TYPE_ARG
        // argument and other screens by their class.
        Object[] expected = {MyAccountFragment.class, FBFriendsListFragment.FragmentType.HIDE, MapFragment.class,
                FBFriendsListFragment.FragmentType.INVITE, FBFriendsListFragment.FragmentType.NOTIFY, FBFriendsListFragment.FragmentType.CHAT};
        for (int position = 0; position < expected.length; position++) {
            drawer.performItemClick(null, position, 0);
            waitFor(mapAnswered);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            Object kind = shown instanceof FBFriendsListFragment ? shown.getArguments().getSerializable("TYPE_ARG") : shown.getClass();
            assertEquals(expected[position], kind);
            // The search button must be visible on the map and hidden on every other screen.
            assertEquals(shown instanceof MapFragment, main.getSearchBtn().getVisibility() == android.view.View.VISIBLE);
        }
    }

    @Test
    public void theMenuOpensSettingsSharingAboutHelpAndLogsOut() throws Exception {
        MainActivity main = signIn("token-alice");
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        assertEquals("Settings\nLike\nAbout\nHelp\nLogout\nUpgrade to Pro\n", rows(menu));

        // Settings opens its own activity, while About and Help show dialogs with those titles.
        menu.performItemClick(null, 0, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.performItemClick(null, 2, 0);
        assertEquals("About", shownDialogTitle());
        menu.performItemClick(null, 3, 0);
        assertEquals("Help", shownDialogTitle());

        // Like first asks for confirmation, and the positive answer leads to FacebookActivity.
        menu.performItemClick(null, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(TRUE);
        assertEquals(FacebookActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logout runs last because it finishes the activity. It must clear the Facebook token and
        // both stored preferences, then return to the intro.
        menu.performItemClick(null, 4, 0);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(main.getSharedPreferences("FBID", 0).getString("FBID", null));
        assertNull(main.getSharedPreferences("ACCESS_TOKEN", 0).getString("ACCESS_TOKEN", null));
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachSettingChangedIsSentToTheServer() throws Exception {
        signIn("token-alice");
        // The settings screen is built after sign-in, so its changes are sent for user 100001.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("prefGoLive")).setChecked(false);
        ((ListPreference) settings.findPreference("prefSyncRadius")).setValue("10");

        // The two changes reach the server later than the setters return, so the test waits until
        // both are recorded; their values arrive as strings.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.user("100001").settings.size() == 2;
            }
        });
        assertEquals("false", service.user("100001").settings.get("prefGoLive"));
        assertEquals("10", service.user("100001").settings.get("prefSyncRadius"));
        // Turning live off must also be stored locally.
        assertFalse(PreferencesHelper.getIsLive(RuntimeEnvironment.getApplication()));
    }
}
