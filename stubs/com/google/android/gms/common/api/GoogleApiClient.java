/*
 * connect, disconnect and every builder argument do nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for the Google Play services connection (a service of the device, not to be had
 * here): connecting does nothing.
 */
public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
