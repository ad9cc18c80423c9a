/*
 * Holds the signed-in user's profile as one process-wide object. getInstance creates it lazily on
 * first use and returns that same object afterwards, and callers fill it through the setters.
 * Coordinates and place names are kept as strings as given to the setters.
 */
package com.calvalor.mapmyfriends.models;

/**
 * The signed-in user, as the web service returns it on login.
 */
public class CurrentUser {

    /**
     * The single shared instance; nothing here resets it, so values from an earlier sign-in remain
     * until they are overwritten.
     */
    private static CurrentUser instance;

    private int id;
    private String FBID;
    private String picUrl;
    private String coverPicUrl;
    private String profileUrl;
    private String name;
    private String firstName;
    private String lastName;
    private String gender;
    private String email;
    /**
     * Coordinates are strings, so any caller that needs numbers must parse them itself.
     */
    private String longitude;
    private String latitude;
    private String city;
    private String state;
    private String country;
    /**
     * notify and balance stay 0 until their setters run; the sign-in test expects a balance of 250
     * after logging in.
     */
    private int notify;
    private int balance;

    /**
     * Private, so getInstance is the only way to obtain a CurrentUser.
     */
    private CurrentUser() {
    }

    public static CurrentUser getInstance() {
        if (instance == null) instance = new CurrentUser();
        return instance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFBID() {
        return FBID;
    }

    public void setFBID(String FBID) {
        this.FBID = FBID;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
