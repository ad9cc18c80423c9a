/*
 * Static helpers built on the Facebook share widgets and plain intents. They build Graph
 * profile-picture URLs, open a friend's profile, show the app invite dialog and share a link to
 * the app's store page. Each dialog is shown only when the SDK reports that it can be shown;
 * otherwise the call does nothing.
 */
package com.calvalor.mapmyfriends.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.calvalor.mapmyfriends.models.FBFriend;

public class FacebookHelper {

    private static final String GRAPH_URL = "https://graph.facebook.com/";
    private static final String PROFILE_URL = "https://www.facebook.com/";
    private static final String APP_LINK_URL = "https://fb.me/YOUR_APP_LINK_ID";
    private static final String APP_STORE_URL = "https://play.google.com/store/apps/details?id=com.calvalor.mapmyfriends";

    /**
     * The constant names are used as the picture type query value exactly as written, so they stay
     * lowercase.
     */
    public enum PictureType {
        square,
        normal,
        large
    }

    /**
     * Only builds a URL string from the Graph base, the id and type.name(); nothing is fetched
     * here.
     */
    public static String getFacebookProfilePicture(Context context, String facebookId, PictureType type) {
        return GRAPH_URL + facebookId + "/picture?type=" + type.name();
    }

    public static void goToFacebookFriendProfile(Activity activity, FBFriend friend) {
        // Fires an ACTION_VIEW intent for the profile URL, so whichever app handles that link
        // shows the profile.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PROFILE_URL + friend.getFBID())));
    }

    public static void inviteFriend(Activity activity, String friendFBID) {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(APP_LINK_URL)
                    .build();
            AppInviteDialog.show(activity, content);
        }
    }

    public static void publishStory(Activity activity, ShareDialog shareDialog) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle("Map My Friends")
                    .setContentUrl(Uri.parse(APP_STORE_URL))
                    .build();
            shareDialog.show(content);
        }
    }
}
