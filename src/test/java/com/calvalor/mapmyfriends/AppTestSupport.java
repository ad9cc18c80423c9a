package com.calvalor.mapmyfriends;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvalor.mapmyfriends.activities.IntroActivity;
import com.calvalor.mapmyfriends.activities.MainActivity;
import com.calvalor.mapmyfriends.facebook.VFacebook;
import com.calvalor.mapmyfriends.helpers.MyLifecycleHandler;
import com.calvalor.mapmyfriends.server.AppService;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the web service stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    public static final Callable<Boolean> TRUE = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return true;
        }
    };

    protected AppService service;

    @Before
    public void startService() throws Exception {
        resetStatics();
        service = AppService.start();
        System.setProperty("mapmyfriends.service.url", service.url());
        // An installed app is signed; Robolectric's package of the app is not.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c0d")};
    }

    /** The app's static state outlives a test's Application under Robolectric: start each test afresh. */
    private static void resetStatics() throws Exception {
        for (String counter : new String[]{"resumed", "paused", "started", "stopped"}) {
            Field field = MyLifecycleHandler.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
        App.message = null;
        AccessToken.setCurrentAccessToken(null);
        VFacebook.getInstance().setFollowFriend(false);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper until the condition holds; background threads answer meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** Signs in with a token of the seed data, the way IntroActivity does, and opens the main screen. */
    public static MainActivity signIn(String token) throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken(token, "000000000000000", "user", null, null, null, null, null));
        final ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(intro.get()).peekNextStartedActivity() != null;
            }
        });
        Intent main = shadowOf(intro.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The texts of the shown views, in order. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
