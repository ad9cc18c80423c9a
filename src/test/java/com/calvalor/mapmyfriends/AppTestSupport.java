package com.calvalor.mapmyfriends;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the web service stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * A condition that already holds: waitFor(TRUE) just runs the main-looper work that is already
     * due.
     */
    public static final Callable<Boolean> TRUE = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return true;
        }
    };

    protected AppService service;
    /**
     * Crashes arrive from other threads while the test thread reads the list, hence a concurrent
     * list.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startService() throws Exception {
        // Reset before anything in this test starts the app.
        resetStatics();
        // An exception on a background thread would not fail the test by itself. It is collected
        // here and rethrown in stopService.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable crash) {
                crashes.add(crash);
            }
        });
        service = AppService.start();
        // Set before any activity is built, here or in a test.
        System.setProperty("mapmyfriends.service.url", service.url());
        // As installed: the app is signed and holds the permissions it asks for.
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[]{new Signature("0a0b0c0d")};
        // Grants every permission the manifest requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // No Google Play services here: its advertising-id service, which the Facebook SDK asks for, can't be bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** The app's static state outlives a test's Application under Robolectric: start each test afresh. */
    private static void resetStatics() throws Exception {
        for (String counter : new String[]{"resumed", "paused", "started", "stopped"}) {
            // Names must match MyLifecycleHandler's static int fields. A rename makes
            // getDeclaredField throw, and every test fails in setup.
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
        // Stopped before the crash check, so the service is stopped even when a crash fails the
        // test.
        service.stop();
        // Only the first crash is attached as the cause.
        if (!crashes.isEmpty()) throw new AssertionError("the app crashed on a thread", crashes.get(0));
    }

    /** Runs the main looper until the condition holds, its clock going as time does; background threads answer meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 20-second wall-clock deadline.
        long end = System.currentTimeMillis() + 20000;
        // Runs what is already due before the first check, so a condition that already holds
        // returns at once.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Real time passes for background threads, and the looper clock advances by the same
            // 10 ms so delayed posts come due at that pace.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Signs in with a token of the seed data, the way IntroActivity does, and opens the main screen. */
    public static MainActivity signIn(String token) throws Exception {
        // With a current token, IntroActivity continues as it does after a Facebook login.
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

    /** The service the app started last. */
    public static Intent lastStartedService() {
        // Drains the queue of started services. Returns null when none was started, and a second
        // call returns null until another start.
        Intent last = null;
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
             intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            last = intent;
        }
        return last;
    }

    /** The texts of the shown views, in order. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        // A hidden or gone view contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int first = 0; // in a frame, a child with a background over the whole frame hides those under it
            // Scans from the top child down to index 1 and stops at the highest full-size child
            // with a background. Child 0 is never counted because nothing lies under it. For
            // example, with three children where child 2 covers the frame, only child 2 is read.
            for (int i = group.getChildCount() - 1; i > 0 && group instanceof FrameLayout && first == 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && child.getBackground() != null
                        && child.getWidth() == group.getWidth() && child.getHeight() == group.getHeight()) first = i;
            }
            for (int i = first; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Children wholly outside [scrollX, scrollX + width) are skipped, such as
                // off-screen pager pages. A group with width 0 has not been laid out, so all its
                // children are read.
                boolean scrolledOut = child.getRight() <= group.getScrollX() || child.getLeft() >= group.getScrollX() + group.getWidth();
                if (!scrolledOut || group.getWidth() == 0) text.append(screenText(child));
            }
        }
        return text.toString();
    }
}
