/*
 * Holds one chat contact as three strings: a name, an FBID and an ID, with plain getters and
 * setters. Extending SugarRecord lets Sugar ORM store instances as rows in the local database, and
 * Serializable lets them go through Java serialization.
 */
package com.calvalor.mapmyfriends.models;

import com.orm.SugarRecord;

import java.io.Serializable;

public class ChatFriend extends SugarRecord implements Serializable {

    private String friendName;
    private String friendFBID;
    private String friendID;

    /**
     * Sugar ORM needs this no-argument constructor to build instances when it loads rows; the
     * fields stay null until they are set.
     */
    public ChatFriend() {
    }

    public ChatFriend(String friendName, String friendFBID, String friendID) {
        this.friendName = friendName;
        this.friendFBID = friendFBID;
        this.friendID = friendID;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendFBID() {
        return friendFBID;
    }

    public void setFriendFBID(String friendFBID) {
        this.friendFBID = friendFBID;
    }

    public String getFriendID() {
        return friendID;
    }

    public void setFriendID(String friendID) {
        this.friendID = friendID;
    }
}
