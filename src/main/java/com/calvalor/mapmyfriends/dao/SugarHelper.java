/*
 * Wraps Sugar ORM storage of chat messages and chat friends in static calls, so callers never
 * build the queries themselves. Saving a chat friend first looks up the same Facebook ID and
 * inserts only when none is stored.
 */
package com.calvalor.mapmyfriends.dao;

import com.calvalor.mapmyfriends.models.ChatFriend;
import com.calvalor.mapmyfriends.models.Message;

import java.util.List;

/**
 * Sugar ORM helper.
 */

public class SugarHelper {

    public static void saveMessage(Message message) {
        message.save();
    }

    /**
     * Returns both directions of one conversation. The four placeholders bind in the order friend,
     * user, user, friend, so the first clause matches messages from the friend and the second
     * matches messages from the user.
     */
    public static List<Message> getMessages(String userID, String chatFriendID) {
        List<Message> messages = Message.find(Message.class, "(sender_fbid = ? AND recipient_fbid = ?) OR (sender_fbid = ? AND recipient_fbid = ?)",
                chatFriendID, userID, userID, chatFriendID);
        return messages;
    }

    public static void saveChatFriend(ChatFriend chatFriend) {
        // Skips the insert when a row with this friend ID already exists, so opening the same chat
        // again adds no duplicate.
        if (!isChatFriendExist(chatFriend.getFriendFBID())) {
            chatFriend.save();
        }
    }

    public static List<ChatFriend> getChatFriends() {
        return ChatFriend.listAll(ChatFriend.class);
    }

    public static boolean isChatFriendExist(String friendFBID) {
        List<ChatFriend> chatFriends = ChatFriend.find(ChatFriend.class, "friend_fbid = ?", friendFBID);
        // True only when at least one row matches; a null result counts as absent.
        return (chatFriends != null && chatFriends.size() > 0);
    }
}
