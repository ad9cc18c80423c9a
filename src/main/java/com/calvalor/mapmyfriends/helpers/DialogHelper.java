/*
 * Builds and shows the app's dialogs. The custom-layout dialogs (smile picker, friend info, friend
 * list, progress) each inflate a layout and wire its views. Each creates the AlertDialog before
 * attaching listeners that need to dismiss it, sets a transparent window background so only the
 * layout's own shape is drawn, and then shows it. The text dialogs (GPS, no connection, share,
 * plain alert) use builder buttons and are not cancelable, so only their buttons close them. User
 * choices go back to the caller through the three nested listener interfaces.
 */
package com.calvalor.mapmyfriends.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;
import com.calvalor.mapmyfriends.App;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.adapters.FBFriendsListAdapter;
import com.calvalor.mapmyfriends.adapters.SmilesGridAdapter;
import com.calvalor.mapmyfriends.models.FBFriend;
import com.calvalor.mapmyfriends.views.ClearableEditText;
import com.calvalor.mapmyfriends.views.ProgressWheel;

import java.util.List;

public class DialogHelper {

    /**
     * The listener gets the clicked grid position, and the dialog closes right after the callback.
     */
    public static void showChooseSmileDialog(final Activity activity,
                                             List<Integer> smilesResourceIds,
                                             final ChooseSmileListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because the dialog supplies the container once setView is
        // called.
        final View dialogView = inflater.inflate(R.layout.dialog_choose_smile, null);
        SmilesGridAdapter adapter = new SmilesGridAdapter(activity, smilesResourceIds);
        GridView gridView = (GridView) dialogView.findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                listener.onSmileClick(position);
                dialog.dismiss();
            }
        });


        // The window is reached only after create(), so the background is set between create and
        // show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Fills a friend card with photo, name, update time and distance, and routes the four action
     * buttons to friendActions. The call button and the profile icon leave the dialog open;
     * invite, chat and follow close it.
     */
    public static void showFriendInfoDialog(final Activity activity,
                                            final FBFriend friend,
                                            Location startLocation,
                                            Location endLocation,
                                            final FriendActions friendActions) {

        float density = activity.getResources().getDisplayMetrics().density;
        // 80 dp converted to pixels for Picasso's resize; on a density-2 screen this is 160 by 160
        // px.
        int iconDpWidth = (int) (80 * density);
        int iconDpHeight = (int) (80 * density);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_friend_info, null);

        ImageView closeIv = (ImageView) dialogView.findViewById(R.id.close_iv);
        final ImageView friendProfileIv = (ImageView) dialogView.findViewById(R.id.friend_profile_iv);
        ImageView friendPhotoIv = (ImageView) dialogView.findViewById(R.id.friend_photo_iv);
        TextView friendNameTv = (TextView) dialogView.findViewById(R.id.friend_name_tv);
        TextView friendDistanceTv = (TextView) dialogView.findViewById(R.id.friend_distance_tv);
        TextView friendUpdateTimeTv = (TextView) dialogView.findViewById(R.id.friend_update_time_tv);
        LinearLayout callBtn = (LinearLayout) dialogView.findViewById(R.id.call_btn_layout);
        LinearLayout inviteBtn = (LinearLayout) dialogView.findViewById(R.id.invite_btn_layout);
        LinearLayout chatBtn = (LinearLayout) dialogView.findViewById(R.id.chat_btn_layout);
        LinearLayout followBtn = (LinearLayout) dialogView.findViewById(R.id.follow_btn_layout);

        // With no friend the card keeps the layout's own defaults for photo, name and time.
        if (friend != null) {
            String photoUrl = FacebookHelper.getFacebookProfilePicture(activity,
                    friend.getFBID(),
                    FacebookHelper.PictureType.large);
            // Loads the large profile picture, then resizes and center-crops it before
            // PicassoCircleTransform is applied.
            Picasso.with(activity)
                    .load(photoUrl)
                    .resize(iconDpWidth, iconDpHeight)
                    .centerCrop()
                    .transform(new PicassoCircleTransform())
                    .into(friendPhotoIv);
            friendNameTv.setText(friend.getName());
            friendUpdateTimeTv.setText(friend.getUpdatedTime());
        }

        // Shown when there is no start location.
        String distance = "distance undefined";
        // With two locations the distance is measured between them; with only a start location it
        // is measured to the friend object instead.
        if (startLocation != null
                && endLocation != null) {
            distance = MapHelper.getDistanceBetween(startLocation, endLocation);
        } else if (startLocation != null) {
            distance = MapHelper.getDistanceBetween(startLocation, friend);
        }

        friendDistanceTv.setText(distance);

        alertDialogBuilder.setView(dialogView);
        final AlertDialog dialog = alertDialogBuilder.create();

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        friendProfileIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FacebookHelper.goToFacebookFriendProfile(activity, friend);
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendActions.callToFriend(friend);
            }
        });

        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendActions.inviteFriend(friend.getFBID());
                dialog.dismiss();
            }
        });

        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A friend who is not an app user gets a toast instead of the chat, and the dialog
                // closes in both cases.
                if (friend.isAppUser()) {
                    friendActions.chatWithFriend(friend);
                } else {
                    ToastHelper.showBaseToast(activity, "You can send messages only to app users");
                }
                dialog.dismiss();
            }
        });

        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendActions.followFriend(friend.getFBID());
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The positive button opens the system location settings. The standard AlertDialog buttons
     * also dismiss the dialog after their handler runs.
     */
    public static void showGPSDisabledDialog(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set dialog message
        alertDialogBuilder
                .setMessage(String.format("GPS is disabled in your device. Please enable it to allow %s to show your current location.", "Map My Friends"))
                .setTitle(context.getResources().getString(R.string.app_name));
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Go to GPS Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Offers two ways out: open Wi-Fi settings, or Close, which finishes the whole activity rather
     * than only the dialog.
     */
    public static void showNoInternetConnectionDialog(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set dialog message
        alertDialogBuilder
                .setMessage(String.format("Please, check your internet connection"))
                .setTitle("No Internet Connection");
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("WiFi Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                activity.startActivity(intent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Yes publishes through FacebookHelper.publishStory with the given ShareDialog. "Don't show
     * again" stores false through PreferencesHelper.setShareAppDialog. No only cancels.
     */
    public static void showShareAppDialog(final Activity activity, final ShareDialog shareDialog) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set dialog message
        alertDialogBuilder
                .setMessage(String.format("Would you like to share %s with your friends?", "Map My Friends"))
                .setTitle(activity.getResources().getString(R.string.app_name));
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                FacebookHelper.publishStory(activity, shareDialog);
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.setNeutralButton("Don't show again",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesHelper.setShareAppDialog(activity, false);
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * A single OK button; because the dialog is not cancelable, back does not close it.
     */
    public static void showAlertDialog(final Activity activity, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setTitle(title);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Shows the dialog at once and returns it. The user cannot cancel it, so the caller owns it
     * and must dismiss it.
     */
    public static AlertDialog createProgressDialog(final Activity activity,
                                                   String info) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_progress, null);
        ProgressWheel progressWheel = (ProgressWheel) dialogView.findViewById(R.id.progress_wheel);
        // The wheel starts spinning before the dialog appears.
        progressWheel.spin();
        TextView infoTv = (TextView) dialogView.findViewById(R.id.info_tv);
        // TextUtils.isEmpty treats null like an empty string, so without info the label is hidden
        // and the wheel stands alone.
        if (!TextUtils.isEmpty(info)) {
            infoTv.setText(info);
        } else {
            infoTv.setVisibility(View.GONE);
        }
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        AlertDialog dialog = dialogBuilder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        return dialog;
    }

    /**
     * Only forwards events: taps and every text change go to listener along with the dialog, so
     * the listener decides when to filter the adapter or dismiss.
     */
    public static void showFBFriendListDialog(final Activity activity,
                                              final FBFriendsListAdapter adapter,
                                              final FBFriendListListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_friends_list, null);
        ListView list = (ListView) dialogView.findViewById(R.id.list);
        list.setAdapter(adapter);
        final ClearableEditText clearableEditText = (ClearableEditText) dialogView.findViewById(R.id.clearable_edit_text);
        // Height in dp: 5 or more rows are capped at 455, otherwise 81 per row plus 50. Example: 3
        // friends give 3*81+50 = 293 dp, and no friends give 50.
        int heightDp = adapter.getCount() >= 5 ? 455 : adapter.getCount() * 81 + 50;
        RelativeLayout container = (RelativeLayout) dialogView.findViewById(R.id.container);
        // This cast holds only if the container's parent in dialog_friends_list is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        // Converts dp to pixels; 293 dp at density 2 becomes 586 px.
        params.height = (int) (heightDp * App.getDensity(activity));
        container.setLayoutParams(params);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                listener.onFriendClick(dialog, position);
            }
        });

        clearableEditText.addTextChangedListener(new ClearableEditText.TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // On each change the listener receives the whole current text, not just the edited
                // part.
                listener.onFriendSearch(dialog, charSequence.toString());
            }
        });

        clearableEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean result = false;
                // Only the key-down of Enter is consumed: it clears focus and hides the keyboard.
                // Every other key returns false and reaches the field normally.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    clearableEditText.clearFocus();
                    App.hideKeyboard(activity);
                    result = true;
                }
                return result;
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Callback for showChooseSmileDialog; it receives the clicked grid position.
     */
    public interface ChooseSmileListener {
        void onSmileClick(int id);
    }

    /**
     * Button callbacks of showFriendInfoDialog; invite and follow receive only the Facebook id,
     * while call and chat receive the whole friend.
     */
    public interface FriendActions {
        void callToFriend(FBFriend friend);

        void inviteFriend(String friendFBID);

        void chatWithFriend(FBFriend friend);

        void followFriend(String friendFBID);
    }

    /**
     * Callbacks of showFBFriendListDialog; both receive the open dialog, so the handler can
     * dismiss it.
     */
    public interface FBFriendListListener {
        void onFriendClick(AlertDialog dialog, int position);

        void onFriendSearch(AlertDialog dialog, String newText);
    }
}
