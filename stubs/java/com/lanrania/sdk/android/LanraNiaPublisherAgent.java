// Stand-in for the ad network SDK's LanraNiaPublisherAgent, which the app carries only in part; written from
// this app's callers. No ad network can be had, so this agent has no ads to offer: initialising succeeds with
// 0 available ads, the offer wall reports no more offers and a full screen ad is never ready.
package com.lanrania.sdk.android;

import android.app.Activity;

import com.lanrania.sdk.android.listeners.OnBrandConnectStateChangedListener;
import com.lanrania.sdk.android.listeners.OnFullScreenAdListener;

import java.util.Map;

public class LanraNiaPublisherAgent {
    private static LanraNiaPublisherAgent instance;

    private OnBrandConnectStateChangedListener brandConnectListener;

    private LanraNiaPublisherAgent() {
    }

    public static synchronized LanraNiaPublisherAgent getInstance(Activity activity) {
        if (instance == null) {
            instance = new LanraNiaPublisherAgent();
        }
        return instance;
    }

    public void initializeBrandConnect(Activity activity, String applicationKey, String applicationUserId,
                                       OnBrandConnectStateChangedListener listener,
                                       Map<String, String> extraParameters) {
        brandConnectListener = listener;
        Logger.i("LanraNiaPublisherAgent", "initializeBrandConnect: no ad network here, 0 ads available");
        if (listener != null) {
            listener.onInitSuccess(new BrandConnectParameters(0));
        }
    }

    public void showOfferWall(Activity activity, String applicationKey, String applicationUserId) {
        Logger.i("LanraNiaPublisherAgent", "showOfferWall: no offers");
        if (brandConnectListener != null) {
            brandConnectListener.noMoreOffers();
        }
    }

    public void showFullScreenAd(Activity activity, OnFullScreenAdListener listener) {
        Logger.i("LanraNiaPublisherAgent", "showFullScreenAd: no ad ready");
        if (listener != null) {
            listener.onFullScreenAdNoReady();
        }
    }
}
