/*
 * Initialises the app when the process starts: it sets up the Facebook SDK and the Sugar ORM,
 * registers an activity lifecycle handler and creates the shared UserLocation. It also holds
 * static state that activities read directly, and offers two small UI helpers.
 */
package com.calvalor.mapmyfriends;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.FacebookSdk;
import com.orm.SugarContext;
import com.calvalor.mapmyfriends.helpers.MyLifecycleHandler;
import com.calvalor.mapmyfriends.location.UserLocation;
import com.calvalor.mapmyfriends.models.Message;

public class App extends Application {

    // A chat message pushed while the app was in the background, opened after sign-in.
    public static Message message;

    /**
     * Created once in onCreate, so activities can read it statically without having to create it
     * themselves.
     */
    public static UserLocation userLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        SugarContext.init(this);
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        userLocation = new UserLocation();
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
