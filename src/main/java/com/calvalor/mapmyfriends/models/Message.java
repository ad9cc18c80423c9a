/*
 * Models one chat message: its text, the sender's and recipient's names and FBIDs, and a date. As
 * a SugarRecord it can be saved to and queried from the local database through Sugar ORM, and
 * Serializable lets it go through Java serialization. Every field is a plain String with a getter
 * and setter, and nothing here checks the values.
 */
package com.calvalor.mapmyfriends.models;

import com.orm.SugarRecord;

import java.io.Serializable;

public class Message extends SugarRecord implements Serializable {

    private String message;

    private String senderName;

    private String senderFBID;

    private String recipientName;

    private String recipientFBID;

    /**
     * Kept as text exactly as given; nothing here parses or formats it, so any comparison on this
     * field is a string comparison.
     */
    private String date;

    /**
     * Sugar ORM needs this empty constructor to rebuild rows; all fields start as null.
     */
    public Message() {
    }

    /**
     * Parameters go in the order text, sender name, sender FBID, recipient name, recipient FBID,
     * date; all are Strings, so swapping the sender and recipient pairs still compiles.
     */
    public Message(String message, String senderName, String senderFBID, String recipientName, String recipientFBID, String date) {
        this.message = message;
        this.senderName = senderName;
        this.senderFBID = senderFBID;
        this.recipientName = recipientName;
        this.recipientFBID = recipientFBID;
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderFBID() {
        return senderFBID;
    }

    public void setSenderFBID(String senderFBID) {
        this.senderFBID = senderFBID;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientFBID() {
        return recipientFBID;
    }

    public void setRecipientFBID(String recipientFBID) {
        this.recipientFBID = recipientFBID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
