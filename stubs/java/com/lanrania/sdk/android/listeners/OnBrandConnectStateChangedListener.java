// Stand-in for the ad network SDK's OnBrandConnectStateChangedListener, which the app carries only in part;
// written from this app's callers. It is told how initialising and showing offers went.
package com.lanrania.sdk.android.listeners;

import com.lanrania.sdk.android.BrandConnectParameters;

public interface OnBrandConnectStateChangedListener {
    void onInitSuccess(BrandConnectParameters params);

    void onInitFail(String errorMessage);

    void onAdFinished(String campaignName, int receivedCredits);

    void noMoreOffers();
}
