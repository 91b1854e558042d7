// Stand-in for Play services GoogleApiClient: nothing to connect to; an auto-managed client counts as connected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface OnConnectionFailedListener { void onConnectionFailed(ConnectionResult result); }

    private final boolean connected;

    GoogleApiClient(boolean connected) { this.connected = connected; }

    public boolean isConnected() { return connected; }

    public static final class Builder {
        private boolean autoManaged;

        public Builder(Context context) {}

        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            autoManaged = true;
            return this;
        }

        public Builder addApi(Api<?> api) { return this; }

        /**
         * Connected at once if enableAutoManage ran, unlike a real client; the failure listener
         * never runs.
         */
        public GoogleApiClient build() { return new GoogleApiClient(autoManaged); }
    }
}
