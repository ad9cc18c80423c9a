/*
 * Main screen after login. A drawer layout holds a left drawer that swaps the content fragment and
 * a right menu for settings, sharing, info dialogs, logout and the pro upgrade. onCreate reads the
 * pro flag, shows the map on first creation, loads the friend list asynchronously, starts the
 * location service and, if still needed, push registration, and then opens any pending pushed chat
 * message. Purchases go through IabHelper: the pro upgrade turns ads off and rebuilds the menu,
 * while coin purchases are reported to the server and then followed by a balance refresh.
 */
package com.calvalor.mapmyfriends.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.lanrania.sdk.android.LanraNiaPublisherAgent;
import com.lanrania.sdk.android.listeners.OnFullScreenAdListener;
import com.calvalor.mapmyfriends.App;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.adapters.DrawerListAdapter;
import com.calvalor.mapmyfriends.adapters.MenuListAdapter;
import com.calvalor.mapmyfriends.facebook.VFacebook;
import com.calvalor.mapmyfriends.fragments.FBFriendsListFragment;
import com.calvalor.mapmyfriends.fragments.FBFriendsListFragment.FragmentType;
import com.calvalor.mapmyfriends.fragments.MapFragment;
import com.calvalor.mapmyfriends.fragments.MyAccountFragment;
import com.calvalor.mapmyfriends.gcm.RegistrationIntentService;
import com.calvalor.mapmyfriends.helpers.DialogHelper;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.helpers.ToastHelper;
import com.calvalor.mapmyfriends.location.UserLocationService;
import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.models.FBFriend;
import com.calvalor.mapmyfriends.service.WebserviceCall;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements MapFragment.UpdateFBFriendsListener,
        MyAccountFragment.OnMyAccountFragmentListener {
    private final String TAG = "MainActivity";

    /**
     * Product ids passed to the billing flow; after a successful coin purchase the bought SKU is
     * forwarded to the server.
     */
    private static final String SKU_PRO = "pro_upgrade";
    private static final String SKU_COINS_100 = "coins_100";
    private static final String SKU_COINS_500 = "coins_500";
    private static final String SKU_COINS_1000 = "coins_1000";
    /**
     * The same request code is used for the pro upgrade and for every coin purchase.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private DrawerLayout drawerLayout;
    private ListView menuList;
    private View searchBtn;
    /**
     * Starts empty and is replaced, never merged, both by the server's friend list and by
     * MapFragment through updateFBFriends; other code reads it through getUserFBFriends.
     */
    private List<FBFriend> userFBFriends = new ArrayList<>();
    /**
     * True when the stored PREFERENCE_SHOW_ADS flag is false. It is set to true after a successful
     * pro purchase, and it suppresses interstitial ads.
     */
    private boolean isPro;
    private ShareDialog shareDialog;
    private IabHelper iabHelper;

    /**
     * Opens the main screen as the root. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity
     * instead of stacking a new one, and NEW_TASK allows launching into a new task. The calling
     * activity is finished after a bottom slide transition.
     */
    public static void start(Activity fromActivity) {
        Intent mainIntent = new Intent(fromActivity, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fromActivity.startActivity(mainIntent);
        fromActivity.overridePendingTransition(R.anim.activity_start_enter_bottom, R.anim.activity_start_exit_bottom);
        fromActivity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The preference defaults to true (show ads), so a fresh install starts as non-pro.
        isPro = !PreferencesHelper.getPreferences(this).getBoolean(PreferencesHelper.PREFERENCE_SHOW_ADS, true);
        shareDialog = new ShareDialog(this);
        iabHelper = new IabHelper(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        searchBtn = findViewById(R.id.search_btn);

        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(new DrawerListAdapter(this));
        // A drawer click closes both drawers before switching the content; onDrawerItemClick maps
        // each position to a fragment.
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                onDrawerItemClick(position);
            }
        });

        menuList = (ListView) findViewById(R.id.menu_list);
        // The menu adapter is built with the pro flag, so it is recreated after an upgrade to show
        // the new state.
        menuList.setAdapter(new MenuListAdapter(this, isPro));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                onMenuItemClick(position);
            }
        });

        findViewById(R.id.drawer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });

        // Runs only on first creation. After a configuration change the fragment manager restores
        // the current fragment, and adding the map again would replace whatever the user had open.
        if (savedInstanceState == null) {
            setFragment(MapFragment.newInstance(MapFragment.CLUSTERING_ENABLED));
        }

        // The result is posted to the UI thread before it is assigned; until it arrives,
        // userFBFriends stays empty.
        WebserviceCall.getFriendsForList(false, new WebserviceCall.WebserviceGetFriendsCallback() {
            @Override
            public void onFriendsReceived(final List<FBFriend> friends) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userFBFriends = friends;
                    }
                });
            }
        });

        startService(new Intent(this, UserLocationService.class));
        // Push registration runs only until preferences record that the registration id has been
        // sent to the server.
        if (!PreferencesHelper.getSentGCMRegistrationIdToServer(this)) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        if (PreferencesHelper.getShareAppDialog(this)) {
            DialogHelper.showShareAppDialog(this, shareDialog);
        }
        // A pending pushed message is consumed once. It is cleared before ChatActivity starts, so
        // a later recreation of this activity does not open it again.
        if (App.message != null) {
            Intent chatIntent = new Intent(this, ChatActivity.class);
            chatIntent.putExtra(ChatActivity.MESSAGE_ARG, App.message);
            App.message = null;
            startActivity(chatIntent);
        }
    }

    public View getSearchBtn() {
        return searchBtn;
    }

    public List<FBFriend> getUserFBFriends() {
        return userFBFriends;
    }

    /**
     * Called by MapFragment; the stored list reference is replaced, not copied.
     */
    @Override
    public void updateFBFriends(List<FBFriend> friends) {
        userFBFriends = friends;
    }

    /**
     * The search button is visible only while the map is shown. The fragment replaces whatever is
     * in content_frame and is tagged with its simple class name.
     */
    private void setFragment(Fragment fragment) {
        searchBtn.setVisibility(fragment instanceof MapFragment ? View.VISIBLE : View.GONE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * Positions: 0 account, 1 hide friends, 2 map, 3 invite, 4 notify, 5 chat; any other position
     * does nothing.
     */
    private void onDrawerItemClick(int position) {
        switch (position) {
            case 0:
                setFragment(MyAccountFragment.newInstance());
                break;
            case 1:
                setFragment(FBFriendsListFragment.newInstance(FragmentType.HIDE));
                break;
            case 2:
                setFragment(MapFragment.newInstance(MapFragment.CLUSTERING_ENABLED));
                break;
            case 3:
                setFragment(FBFriendsListFragment.newInstance(FragmentType.INVITE));
                break;
            case 4:
                setFragment(FBFriendsListFragment.newInstance(FragmentType.NOTIFY));
                break;
            case 5:
                setFragment(FBFriendsListFragment.newInstance(FragmentType.CHAT));
                break;
        }
    }

    /**
     * Positions: 0 settings, 1 share, 2 about, 3 help, 4 logout, 5 upgrade; any other position is
     * ignored.
     */
    private void onMenuItemClick(int position) {
        switch (position) {
            case 0:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 1:
                DialogHelper.showShareAppDialog(this, shareDialog);
                break;
            case 2:
                DialogHelper.showAlertDialog(this, "About", "Map My Friends shows your Facebook friends who use the app on a map, "
                        + "lets you chat with them and be notified about them.");
                break;
            case 3:
                DialogHelper.showAlertDialog(this, "Help", "Open the menu on the left to hide friends from your map, "
                        + "choose friends to be notified about, invite friends and chat. Tap a friend on the map for more.");
                break;
            case 4:
                logout();
                break;
            case 5:
                onUpgradeToProClick();
                break;
        }
    }

    /**
     * Logs out of Facebook and clears the FBID and ACCESS_TOKEN preference files with commit,
     * which is synchronous, so both are empty before the intro screen starts.
     */
    private void logout() {
        LoginManager.getInstance().logOut();
        getSharedPreferences("FBID", 0).edit().clear().commit();
        getSharedPreferences("ACCESS_TOKEN", 0).edit().clear().commit();
        IntroActivity.start(this);
    }

    /**
     * Shows a full-screen ad to non-pro users only; the listener just logs whether the ad was
     * ready, not ready or failed.
     */
    public void displayInterstitial() {
        if (isPro) return;
        LanraNiaPublisherAgent.getInstance(this).showFullScreenAd(this, new OnFullScreenAdListener() {
            @Override
            public void onFullScreenAdReady() {
                Log.d(TAG, "Full screen ad ready");
            }

            @Override
            public void onFullScreenAdFailed(String message) {
                Log.d(TAG, "Full screen ad failed: " + message);
            }

            @Override
            public void onFullScreenAdNoReady() {
                Log.d(TAG, "Full screen ad not ready");
            }
        });
    }

    // ------------------------------------- PURCHASES -------------------------------------------

    @Override
    public void onUpgradeToProClick() {
        // On success, the pro state is saved as PREFERENCE_SHOW_ADS=false so that the next
        // onCreate starts as pro, and the menu is rebuilt with the pro flag set. On failure, only
        // a toast with the result message appears.
        iabHelper.launchPurchaseFlow(this, SKU_PRO, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    ToastHelper.showBaseToast(MainActivity.this, "Purchase not completed: " + result.getMessage());
                    return;
                }
                isPro = true;
                PreferencesHelper.getPreferences(MainActivity.this).edit().putBoolean(PreferencesHelper.PREFERENCE_SHOW_ADS, false).apply();
                menuList.setAdapter(new MenuListAdapter(MainActivity.this, true));
            }
        });
    }

    @Override
    public void onBuy100CoinsClick() {
        buyCoins(SKU_COINS_100);
    }

    @Override
    public void onBuy500CoinsClick() {
        buyCoins(SKU_COINS_500);
    }

    @Override
    public void onBuy1000CoinsClick() {
        buyCoins(SKU_COINS_1000);
    }

    /**
     * Buys one coin pack. After a successful purchase the SKU is reported to the server, and the
     * balance is refreshed on the UI thread only if the server confirms.
     */
    private void buyCoins(String sku) {
        iabHelper.launchPurchaseFlow(this, sku, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    ToastHelper.showBaseToast(MainActivity.this, "Purchase not completed: " + result.getMessage());
                    return;
                }
                WebserviceCall.updateCoins(purchase.getSku(), new WebserviceCall.WebserviceGetBoolCallback() {
                    @Override
                    public void onCallback(boolean success) {
                        if (success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshBalance();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Reloads the balance by logging in again with the current Facebook token. On success it reads
     * CurrentUser's balance and passes it to MyAccountFragment, but only if that fragment is the
     * one currently shown.
     */
    private void refreshBalance() {
        WebserviceCall.loginUser(VFacebook.getInstance().getToken(), "true", new WebserviceCall.LoginCallBack() {
            @Override
            public void success() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (fragment instanceof MyAccountFragment) {
                    ((MyAccountFragment) fragment).setBalance(CurrentUser.getInstance().getBalance());
                }
            }
        });
    }
}
