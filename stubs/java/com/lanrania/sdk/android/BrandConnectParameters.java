// Stand-in for the ad network SDK's BrandConnectParameters, which the app carries only in part;
// written from this app's callers. It tells how many ads are available.
package com.lanrania.sdk.android;

public class BrandConnectParameters {
    private final int availableAds;

    public BrandConnectParameters(int availableAds) {
        this.availableAds = availableAds;
    }

    public int getAvailableAds() {
        return availableAds;
    }
}
