// Stand-in for the ad network SDK's Offer, which the app carries only in part; written from this app's
// callers. It is an ad: where a click leads and the interstitial to show.
package com.lanrania.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Offer implements Parcelable {
    private final String clickUrl;
    private final Interstitial interstitial;

    public Offer(String clickUrl, Interstitial interstitial) {
        this.clickUrl = clickUrl;
        this.interstitial = interstitial;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public Interstitial getInterstitial() {
        return interstitial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clickUrl);
        dest.writeParcelable(interstitial, flags);
    }

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            String clickUrl = in.readString();
            Interstitial interstitial = in.readParcelable(Interstitial.class.getClassLoader());
            return new Offer(clickUrl, interstitial);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
}
