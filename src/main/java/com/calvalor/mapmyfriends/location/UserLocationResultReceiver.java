package com.calvalor.mapmyfriends.location;

import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Adds no behaviour to ResultReceiver, and onReceiveResult is not overridden here.
 */
public class UserLocationResultReceiver extends ResultReceiver{
    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     *
     * @param handler
     */
    public UserLocationResultReceiver(Handler handler) {
        super(handler);
    }
}
