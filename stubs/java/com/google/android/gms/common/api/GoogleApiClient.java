// Stand-in for Google Play services' GoogleApiClient, which no registry serves; written from this app's callers.
// It "connects" when the framework's LocationManager is there (the only service the stand-in APIs use),
// reporting the outcome on the main looper like the real client does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks,
                            List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListeners = failedListeners;
    }

    public void connect() {
        if (connected) {
            return;
        }
        // Success here depends only on the device having a LocationManager, not on Google Play
        // services being present as in the real client, and a failure always reports
        // SERVICE_MISSING.
        if (context.getSystemService(Context.LOCATION_SERVICE) != null) {
            // The real client turns isConnected() true only once the connection is made, but this
            // stub does it at once, before onConnected has run on the main looper.
            connected = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                        callbacks.onConnected(null);
                    }
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
                    for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
                        listener.onConnectionFailed(result);
                    }
                }
            });
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            // The stand-in serves the one API it has (location) whatever is asked for.
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The real builder throws when no API was added, but this build() never checks.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks, failedListeners);
        }
    }
}
