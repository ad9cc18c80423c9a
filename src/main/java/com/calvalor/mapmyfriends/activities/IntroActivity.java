/*
 * Runs an onboarding screen with three parts: a four-page pager whose background images cross-fade
 * as the user swipes, a row of circles that track and select pages, and a login frame that swaps
 * between intro, login and registration forms. Facebook login supplies an access token to login().
 * login() sends it to the web service and, on success, saves the Facebook id and token in shared
 * preferences and opens the main screen. onCreate builds every view hidden. onResume first needs
 * an internet check to pass, then either logs in at once with an existing token or fades the views
 * in.
 */
package com.calvalor.mapmyfriends.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.adapters.IntroPagerAdapter;
import com.calvalor.mapmyfriends.facebook.VFacebook;
import com.calvalor.mapmyfriends.fragments.LoginFragment;
import com.calvalor.mapmyfriends.fragments.LoginFragment.LoginFragmentType;
import com.calvalor.mapmyfriends.helpers.AnimationHelper;
import com.calvalor.mapmyfriends.helpers.DialogHelper;
import com.calvalor.mapmyfriends.helpers.InternetHelper;
import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.service.WebserviceCall;
import com.calvalor.mapmyfriends.views.IntroCircleView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntroActivity extends AppCompatActivity implements LoginFragment.OnLoginFragmentListener {
    /**
     * Set true once the web-service login succeeds; being static, it outlives this activity
     * instance.
     */
    static boolean sent = false;
    private final String TAG = "IntroActivity";

    private ViewPager introViewPager;
    private View introImage1, introImage2, introImage3, introImage4;
    private List<View> views;
    private IntroCircleView[] circleTabs;
    private CallbackManager callbackManager;

    /**
     * Page index that onPageScrolled compares against the reported scroll position; starts at 0.
     */
    private int viewPagerPosition;

    /**
     * Opens this screen with clear-top, new-task and single-top flags, plays the bottom slide
     * animation, then finishes the calling activity.
     */
    public static void start(Activity fromActivity) {
        Intent introIntent = new Intent(fromActivity, IntroActivity.class);
        introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        introIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        introIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fromActivity.startActivity(introIntent);
        fromActivity.overridePendingTransition(R.anim.activity_start_enter_bottom, R.anim.activity_start_exit_bottom);
        fromActivity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Hashes each signing certificate of the package with SHA and logs the digest
            // Base64-encoded; if the package or algorithm is not found, the exception is caught
            // and setup continues.
            PackageInfo info = getPackageManager().getPackageInfo("com.calvalor.mapmyfriends", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("Your Tag", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }


        // The SDK and the callback manager must exist before the callback is registered, and
        // onActivityResult forwards results to this manager, which is how the callback below gets
        // called.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A fresh login takes the same path as a token that is already cached.
                IntroActivity.this.login(loginResult.getAccessToken().getToken());


            }

            @Override
            public void onCancel() {
                Toast.makeText(IntroActivity.this, "Login Cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(IntroActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // The layout must be set before the findViewById calls below can return views.
        setContentView(R.layout.activity_intro);
        viewPagerPosition = 0;

        introImage1 = findViewById(R.id.intro_iv_1);
        introImage2 = findViewById(R.id.intro_iv_2);
        introImage3 = findViewById(R.id.intro_iv_3);
        introImage4 = findViewById(R.id.intro_iv_4);

        // Only images 2 to 4 are loaded here, fitted and center-cropped; image 1 keeps whatever
        // the layout gives it and lies beneath the fading overlays.
        Picasso.with(this).load(R.drawable.intro_image_2).fit().centerCrop().into((ImageView) introImage2);
        Picasso.with(this).load(R.drawable.intro_image_3).fit().centerCrop().into((ImageView) introImage3);
        Picasso.with(this).load(R.drawable.intro_image_4).fit().centerCrop().into((ImageView) introImage4);

        introViewPager = (ViewPager) findViewById(R.id.intro_view_pager);
        introViewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        introViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the swipe and positionOffset runs from 0 to 1
                // toward the next page. The fade is applied only when position matches the stored
                // page; otherwise this call just stores the new page. Example: halfway from page 1
                // to 2 gives position 1 and offset 0.5, so image3 is at 0.5 over a fully opaque
                // image2, and image4 stays hidden.
                if (viewPagerPosition == position) {
                    switch (position) {
                        case 0:
                            introImage2.setAlpha(positionOffset);
                            introImage3.setAlpha(0f);
                            introImage4.setAlpha(0f);
                            break;
                        case 1:
                            introImage2.setAlpha(1f);
                            introImage3.setAlpha(positionOffset);
                            introImage4.setAlpha(0f);
                            break;
                        case 2:
                            introImage2.setAlpha(1f);
                            introImage3.setAlpha(1f);
                            introImage4.setAlpha(positionOffset);
                            break;
                        // On the last page every overlay is opaque, so image4 is the one seen.
                        case 3:
                            introImage2.setAlpha(1f);
                            introImage3.setAlpha(1f);
                            introImage4.setAlpha(1f);
                            break;
                    }
                } else viewPagerPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                // Selection only recolors the circles; image alpha is driven by scrolling alone.
                updateImageView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        circleTabs = new IntroCircleView[]{
                (IntroCircleView) findViewById(R.id.circle_tab_1),
                (IntroCircleView) findViewById(R.id.circle_tab_2),
                (IntroCircleView) findViewById(R.id.circle_tab_3),
                (IntroCircleView) findViewById(R.id.circle_tab_4)
        };
        // Each circle jumps the pager to its own page; a final copy of i is captured because the
        // listener reads it after the loop has moved on.
        for (int i = 0; i < circleTabs.length; i++) {
            final int finalI = i;
            circleTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    introViewPager.setCurrentItem(finalI);
                }
            });
        }
        // Page 0 is current at start, so its circle begins white; the others keep their layout
        // color until the first selection.
        circleTabs[0].setColor(Color.WHITE);

        // setFragment does nothing if a fragment with the same class-name tag is already attached,
        // so a fragment restored after recreation is kept.
        setFragment(LoginFragment.newInstance(LoginFragmentType.INTRO), R.id.login_frame);

        // The pager, tabs and login frame start transparent and invisible; onResume reveals them
        // only when no cached token exists, so a returning user goes straight to login without the
        // intro showing.
        views = new ArrayList<>();
        views.add(introViewPager);
        views.add(findViewById(R.id.tabs_layout));
        views.add(findViewById(R.id.login_frame));
        for (View view : views) {
            view.setAlpha(0f);
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no connection, a dialog is shown and the views stay hidden.
        if (checkInternetConnection()) {

            if (AccessToken.getCurrentAccessToken() != null) {
                Log.d(TAG, "FacebookLogin, AccessToken present");
                login(AccessToken.getCurrentAccessToken().getToken());

            } else {
                for (View view : views) {
                    view.setVisibility(View.VISIBLE);
                }
                // Visibility is set first, because an alpha fade on an invisible view would show
                // nothing.
                AnimationHelper.appearViews(views, 1f, 3000);
            }
        }

    }

    private void login(final String facebookAccessToken) {
        // Sends the token with an empty second argument; only the success callback is handled
        // here.
        WebserviceCall.loginUser(facebookAccessToken, "", new WebserviceCall.LoginCallBack() {
            @Override
            public void success() {
                // The Facebook id from CurrentUser and the token go into two separate preference
                // files, each under a key equal to its file name; commit writes each one
                // synchronously.
                SharedPreferences settingFBID = getSharedPreferences("FBID", 0);
                SharedPreferences.Editor editorFBID = settingFBID.edit();
                editorFBID.putString("FBID", CurrentUser.getInstance().getFBID());
                editorFBID.commit();

                SharedPreferences settingToken = getSharedPreferences("ACCESS_TOKEN", 0);
                SharedPreferences.Editor editorToken = settingToken.edit();
                editorToken.putString("ACCESS_TOKEN", facebookAccessToken);
                editorToken.commit();
                sent = true;

                VFacebook fb = VFacebook.getInstance();

                fb.setToken(facebookAccessToken);

                // Runs only after both values are stored and the token is handed to VFacebook.
                MainActivity.start(IntroActivity.this);

            }
        });
    }

    private void loginWithFacebook() {

        // A cached token skips the Facebook dialog; otherwise the read-permission request returns
        // through onActivityResult to the callback registered in onCreate.
        if (AccessToken.getCurrentAccessToken() != null) {
            Log.d(TAG, "FacebookLogin, AccessToken present");
            login(AccessToken.getCurrentAccessToken().getToken());
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("email", "public_profile",
                            "user_friends", "user_hometown",
                            "user_location", "user_status",
                            "user_about_me",
                            "read_custom_friendlists"
                    ));
        }


    }

    private void updateImageView(int selectedFragment) {
        // Exactly one circle, the selected page, becomes white; every other one takes the
        // white_transparent_50 color. An index outside 0 to 3 leaves none white.
        for (int i = 0; i < circleTabs.length; i++) {
            if (i != selectedFragment)
                circleTabs[i].setColor(getResources().getColor(R.color.white_transparent_50));
            else
                circleTabs[i].setColor(Color.WHITE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what delivers Facebook login results to the registered
        // callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    private boolean checkInternetConnection() {
        // Callers can skip their work on false, because the dialog has already been shown here.
        boolean haveInternetConnection = InternetHelper.checkInternetConnection(getBaseContext());
        if (!haveInternetConnection) {
            DialogHelper.showNoInternetConnectionDialog(this);
        }
        return haveInternetConnection;
    }

    /**
     * The tag is the simple class name, so every LoginFragment form shares one tag and this method
     * will not replace one form with another.
     */
    public void setFragment(Fragment fragment, int layoutResIs) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = fragment.getClass().getSimpleName();
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentManager
                    .beginTransaction()
                    .replace(layoutResIs, fragment, tag)
                    .commit();
        }
    }

    /**
     * Slides left, for going backward; unlike setFragment it always replaces the current fragment
     * and adds nothing to the back stack.
     */
    public void setFragmentWithBackAndAnimation(Fragment fragment, int layoutResIs) {
        String tag = fragment.getClass().getSimpleName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit)
                .replace(layoutResIs, fragment, tag)
                .commit();
    }

    /**
     * Slides right, for going forward through the forms; like the backward variant, it replaces
     * unconditionally.
     */
    public void setFragmentWithAnimation(Fragment fragment, int layoutResIs) {
        String tag = fragment.getClass().getSimpleName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                .replace(layoutResIs, fragment, tag)
                .commit();
    }

    // ------------------------------------- INTERFACE -------------------------------------------


    @Override
    public void onLoginWithFacebook() {
        // Facebook login starts only when a connection exists.
        if (checkInternetConnection()) {
            loginWithFacebook();
        }
    }

    @Override
    public void onLoginWithMapMyFriends() {
        setFragmentWithAnimation(LoginFragment.newInstance(LoginFragmentType.LOGIN), R.id.login_frame);
    }

    @Override
    public void onLogin() {
        // Shows a fixed error dialog and leaves the current form in place.
        DialogHelper.showAlertDialog(this, "Login error", "Please, check your email and password and try again");
    }

    @Override
    public void onGoToRegistration() {
        setFragmentWithAnimation(LoginFragment.newInstance(LoginFragmentType.REGISTRATION), R.id.login_frame);
    }

    @Override
    public void onRegistration() {
        DialogHelper.showAlertDialog(this, "Registration error", "Please, try again later");
    }

    @Override
    public void onBackPressed() {
        // The form in the login frame decides what Back does: registration returns to login, login
        // returns to intro, and intro or an empty frame falls through to the default behavior.
        LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.login_frame);
        if (fragment != null) {
            switch (fragment.getFragmentType()) {
                case INTRO:
                    super.onBackPressed();
                    break;
                case LOGIN:
                    setFragmentWithBackAndAnimation(LoginFragment.newInstance(LoginFragmentType.INTRO), R.id.login_frame);
                    break;
                case REGISTRATION:
                    setFragmentWithBackAndAnimation(LoginFragment.newInstance(LoginFragmentType.LOGIN), R.id.login_frame);
                    break;
            }
        } else {
            super.onBackPressed();
        }
    }
}
