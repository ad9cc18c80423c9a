// Stand-in for the Google Play in-app billing helper's Purchase, as no billing host can be had; written from
// this app's callers. It names the product (sku) that was bought.
package com.android.vending.billing;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
