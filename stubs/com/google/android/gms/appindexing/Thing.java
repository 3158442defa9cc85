/*
 * The builder ignores name and URL.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google Play services app indexing (a service of the device, not to be had here):
 * the indexed page.
 */
public class Thing {

    public static class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
