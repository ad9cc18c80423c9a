// Stand-in for the ad network SDK's Config, which the app carries only in part; written from this app's
// callers. It says how a full screen ad is shown: closing timer, close button, orientation, pre-caching.
package com.lanrania.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Config implements Parcelable {
    private final long timerMilliseconds;
    private final boolean showX;
    private final String closeButtonUrl;
    private final String orientation;
    private final boolean preCache;
    private final int closeButtonWidth;
    private final int closeButtonHeight;

    public Config(long timerMilliseconds, boolean showX, String closeButtonUrl, String orientation,
                  boolean preCache, int closeButtonWidth, int closeButtonHeight) {
        this.timerMilliseconds = timerMilliseconds;
        this.showX = showX;
        this.closeButtonUrl = closeButtonUrl;
        this.orientation = orientation;
        this.preCache = preCache;
        this.closeButtonWidth = closeButtonWidth;
        this.closeButtonHeight = closeButtonHeight;
    }

    public long getTimerMilliseconds() {
        return timerMilliseconds;
    }

    public boolean isShowX() {
        return showX;
    }

    public String getCloseButtonUrl() {
        return closeButtonUrl;
    }

    public String getOrientation() {
        return orientation;
    }

    public boolean isPreCache() {
        return preCache;
    }

    public int getCloseButtonWidth() {
        return closeButtonWidth;
    }

    public int getCloseButtonHeight() {
        return closeButtonHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timerMilliseconds);
        dest.writeInt(showX ? 1 : 0);
        dest.writeString(closeButtonUrl);
        dest.writeString(orientation);
        dest.writeInt(preCache ? 1 : 0);
        dest.writeInt(closeButtonWidth);
        dest.writeInt(closeButtonHeight);
    }

    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel in) {
            long timerMilliseconds = in.readLong();
            boolean showX = in.readInt() != 0;
            String closeButtonUrl = in.readString();
            String orientation = in.readString();
            boolean preCache = in.readInt() != 0;
            int closeButtonWidth = in.readInt();
            int closeButtonHeight = in.readInt();
            return new Config(timerMilliseconds, showX, closeButtonUrl, orientation, preCache,
                    closeButtonWidth, closeButtonHeight);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
}
