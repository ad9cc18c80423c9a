/*
 * Tracks whether any of the app's activities is visible or in the foreground by counting lifecycle
 * callbacks in static counters shared by every instance, once registered with the Application.
 * Visibility holds while starts outnumber stops, and foreground holds while resumes outnumber
 * pauses. Switching activities keeps visibility true because the next activity starts before the
 * previous one stops. Each resume also stores the resumed activity's class name through
 * PreferencesHelper.setLastActivity.
 */
package com.calvalor.mapmyfriends.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;

    public static boolean isApplicationVisible() {
        // E.g. A starts (1,0), B starts (2,0), A stops (2,1): still visible; once B stops too
        // (2,2), this returns false.
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
        Log.d("MyLifecycleHandler", activity.getClass().getSimpleName() + " onStarted -> application is visible: " + (started > stopped) + "; started=" + started + ", stopped=" + stopped);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
        Log.d("MyLifecycleHandler", activity.getClass().getSimpleName() + " onResumed -> application is in foreground: " + (resumed > paused) + "; resumed=" + resumed + ", paused=" + paused);
        PreferencesHelper.setLastActivity(activity, activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        Log.d("MyLifecycleHandler", activity.getClass().getSimpleName() + " onPaused -> application is in foreground: " + (resumed > paused) + "; resumed=" + resumed + ", paused=" + paused);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        Log.d("MyLifecycleHandler", activity.getClass().getSimpleName() + " onStopped -> application is visible: " + (started > stopped) + "; started=" + started + ", stopped=" + stopped);
    }

}
