/*
 * Keeps the Facebook access token and a follow-friend flag in one lazily created shared instance.
 * Any caller of getInstance reads the values last set anywhere else.
 */
package com.calvalor.mapmyfriends.facebook;

public class VFacebook {
    private String access_token;
    private Boolean followFriend;

    private static VFacebook holder;

    private VFacebook() {
        followFriend = false;
    }

    public static VFacebook getInstance() {
        // Built on the first call; the flag starts false until it is set.
        if (holder == null) holder = new VFacebook();
        return holder;
    }

    public final String getToken() {
        return access_token;
    }

    public final void setToken(final String token) {
        access_token = token;
    }

    public final Boolean getFollowFriend() {
        return followFriend;
    }

    public final void setFollowFriend(final Boolean flag) {
        followFriend = flag;
    }
}
