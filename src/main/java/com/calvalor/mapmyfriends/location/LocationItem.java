/*
 * Immutable row data for the location list: latitude, longitude, date and distance strings set
 * once in the constructor and read through getters. LocationListAdapter shows them unchanged and
 * adds an "m" after the distance.
 */
package com.calvalor.mapmyfriends.location;

public class LocationItem {
    private String lat_tv;
    private String lon_tv;
    private String date_tv;
    private String distance_tv;

    public LocationItem(String lat_tv, String lon_tv, String date_tv, String distance_tv) {
        this.lat_tv = lat_tv;
        this.lon_tv = lon_tv;
        this.date_tv = date_tv;
        this.distance_tv = distance_tv;
    }

    public String getLat_tv() {
        return lat_tv;
    }

    public String getLon_tv() {
        return lon_tv;
    }

    public String getDate_tv() {
        return date_tv;
    }

    public String getDistance_tv() {
        return distance_tv;
    }
}
