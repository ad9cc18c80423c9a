// Stand-in for the ad network SDK's Interstitial, which the app carries only in part; written from this app's
// callers. It describes a full screen ad image: its url, impression url and size.
package com.lanrania.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Interstitial implements Parcelable {
    private final String url;
    private final String countImpression;
    private final int width;
    private final int height;

    public Interstitial(String url, String countImpression, int width, int height) {
        this.url = url;
        this.countImpression = countImpression;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public String getCountImpression() {
        return countImpression;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(countImpression);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<Interstitial> CREATOR = new Parcelable.Creator<Interstitial>() {
        @Override
        public Interstitial createFromParcel(Parcel in) {
            return new Interstitial(in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public Interstitial[] newArray(int size) {
            return new Interstitial[size];
        }
    };
}
