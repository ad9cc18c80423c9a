/*
 * Exercises start-up under Robolectric: the intro pager and its login panel, the offline dialog,
 * Facebook sign-in accepted and refused, and moving between the login and registration forms. Each
 * test builds a fresh IntroActivity or signs in through AppTestSupport. It then reads views,
 * fragments, dialogs and started intents to check what the app did.
 */
package com.calvalor.mapmyfriends;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.calvalor.mapmyfriends.activities.IntroActivity;
import com.calvalor.mapmyfriends.activities.MainActivity;
import com.calvalor.mapmyfriends.fragments.LoginFragment;
import com.calvalor.mapmyfriends.helpers.MyLifecycleHandler;
import com.calvalor.mapmyfriends.models.CurrentUser;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestSupport {

    @Test
    public void appStartsOnTheIntroPagesAndTheLoginChoice() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(TRUE);

        // Starting the intro must already have created the shared location object and registered
        // the app as being in the foreground.
        assertNotNull(App.userLocation);
        assertTrue(MyLifecycleHandler.isApplicationInForeground());
        ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_view_pager);
        // There are four intro pages; the fourth tab selects page index 3 because pager positions
        // count from zero.
        assertEquals(4, pager.getAdapter().getCount());
        String shown = screenText(intro.findViewById(R.id.intro_view_pager));
        assertTrue(shown, shown.contains("Map My Friends") && shown.contains("See where your Facebook friends are."));

        intro.findViewById(R.id.circle_tab_4).performClick();
        waitFor(TRUE);
        assertEquals(3, pager.getCurrentItem());

        // The login panel starts in its INTRO form, with the Facebook button labelled as shown.
        assertEquals(LoginFragment.LoginFragmentType.INTRO, loginFragment(intro).getFragmentType());
        assertEquals("Login with Facebook", ((Button) intro.findViewById(R.id.login_with_facebook_btn)).getText().toString());
    }

    @Test
    public void noConnectionShowsTheNoInternetDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network before setup means the intro sees no connection as it
        // starts, so the dialog is expected right after setup with no waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(IntroActivity.class).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aFacebookTokenSignsInAndOpensTheMainScreen() throws Exception {
        // Signing in with the seed token must fill CurrentUser from the service's answer and store
        // the Facebook id and token in their own preference files.
        MainActivity main = signIn("token-alice");

        assertEquals("Alice Martin", CurrentUser.getInstance().getName());
        assertEquals(250, CurrentUser.getInstance().getBalance());
        assertEquals("100001", main.getSharedPreferences("FBID", 0).getString("FBID", null));
        assertEquals("token-alice", main.getSharedPreferences("ACCESS_TOKEN", 0).getString("ACCESS_TOKEN", null));
    }

    @Test
    public void aTokenTheServiceRefusesStaysOnTheIntro() throws Exception {
        // Sets a current Facebook token that the service does not accept, so that setup starts a
        // login attempt with it.
        AccessToken.setCurrentAccessToken(new AccessToken("token-nobody", "000000000000000", "user", null, null, null, null, null));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        final AtomicBoolean answered = new AtomicBoolean(); // the login task runs first on the serial executor
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so by the time this marker
        // runs the earlier login task has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                answered.set(true);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered.get();
            }
        });
        // A refused token must leave the user on the intro, starting no other activity.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void loginWithFacebookAsksFacebooksLoginManager() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(TRUE);
        intro.findViewById(R.id.login_with_facebook_btn).performClick();

        // The visible effect of asking Facebook's login manager is that FacebookActivity is
        // started.
        assertEquals(FacebookActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginAndRegistrationFormsGoBackAndForthAndShowTheirErrors() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(TRUE);

        intro.findViewById(R.id.login_with_map_my_friend_btn).performClick();
        waitFor(TRUE);
        // The LOGIN form hides the name field, which only registration uses.
        assertEquals(LoginFragment.LoginFragmentType.LOGIN, loginFragment(intro).getFragmentType());
        assertEquals(android.view.View.GONE, intro.findViewById(R.id.name_layout).getVisibility());
        // Submitting the form with empty fields must show the login error dialog.
        intro.findViewById(R.id.button).performClick();
        assertEquals("Login error", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        intro.findViewById(R.id.go_to_registration_tv).performClick();
        waitFor(TRUE);
        assertEquals(LoginFragment.LoginFragmentType.REGISTRATION, loginFragment(intro).getFragmentType());
        // Both forms share the same button id, so its label shows which form is current.
        Button register = (Button) intro.findViewById(R.id.button);
        assertEquals("Registration", register.getText().toString());
        register.performClick();
        assertEquals("Registration error", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // Back steps through the forms in reverse order, REGISTRATION to LOGIN and then LOGIN to
        // INTRO, instead of leaving the activity.
        intro.onBackPressed();
        waitFor(TRUE);
        assertEquals(LoginFragment.LoginFragmentType.LOGIN, loginFragment(intro).getFragmentType());
        intro.onBackPressed();
        waitFor(TRUE);
        assertEquals(LoginFragment.LoginFragmentType.INTRO, loginFragment(intro).getFragmentType());
    }

    private static LoginFragment loginFragment(IntroActivity intro) {
        return (LoginFragment) intro.getSupportFragmentManager().findFragmentById(R.id.login_frame);
    }
}
