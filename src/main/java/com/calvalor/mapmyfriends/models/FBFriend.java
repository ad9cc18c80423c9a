/*
 * Carries one friend or user record: its fields are filled through setters, and getPosition turns
 * the stored coordinate strings into a map LatLng for placing a marker. Because the class is
 * Serializable, a record can be written into an Intent extra or a Bundle.
 */
package com.calvalor.mapmyfriends.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A Facebook friend (or, on the public map, another app user) as the web service lists them.
 */
public class FBFriend implements Serializable {

    private String id;
    private String FBID;
    private String name;
    private String latitude;
    private String longitude;
    private String imageURL;
    private String bigImageURL;
    private String squareImageURL;
    private String profileURL;
    private String email;
    private String phoneNumber;
    /**
     * False for a fresh record until setShowOnMap is called.
     */
    private boolean showOnMap;
    private String city;
    private String state;
    private String country;
    private String updatedTime;
    /**
     * Stored as an int, and only a setter exists for it.
     */
    private int isHome;
    private String gender;
    /**
     * Its setter is named setIsAppUser, while the getter is isAppUser.
     */
    private boolean isAppUser;

    /**
     * Leaves every field at its default, so all strings are null until they are set.
     */
    public FBFriend() {
    }

    /**
     * Sets only the name and the Facebook id; the coordinates stay null, so getPosition fails on
     * such a record until they are set.
     */
    public FBFriend(String name, String FBID) {
        this.name = name;
        this.FBID = FBID;
    }

    public LatLng getPosition() {
        // Parses both strings on each call. Double.parseDouble throws NullPointerException for
        // null and NumberFormatException for non-numeric text. For example, "48.85" and "2.35"
        // give LatLng(48.85, 2.35).
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFBID() {
        return FBID;
    }

    public void setFBID(String FBID) {
        this.FBID = FBID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setBigImageURL(String bigImageURL) {
        this.bigImageURL = bigImageURL;
    }

    public void setSquareImageURL(String squareImageURL) {
        this.squareImageURL = squareImageURL;
    }

    public void setProfileURL(String profileURL) {
        this.profileURL = profileURL;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isShowOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(boolean showOnMap) {
        this.showOnMap = showOnMap;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setIsHome(int isHome) {
        this.isHome = isHome;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isAppUser() {
        return isAppUser;
    }

    public void setIsAppUser(boolean isAppUser) {
        this.isAppUser = isAppUser;
    }
}
