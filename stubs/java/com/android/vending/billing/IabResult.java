// Stand-in for the Google Play in-app billing helper's IabResult, as no billing host can be had; written from
// this app's callers. It is the outcome of a billing call: a response code (0 is OK) and a message.
package com.android.vending.billing;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
