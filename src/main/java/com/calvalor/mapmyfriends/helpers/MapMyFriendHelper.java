/*
 * Declares three static methods with empty bodies, so each call returns at once.
 */
package com.calvalor.mapmyfriends.helpers;

public class MapMyFriendHelper {

    public static void invite() {
    }

    public static void send() {

    }

    public static void follow() {

    }

}
