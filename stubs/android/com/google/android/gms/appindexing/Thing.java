// Stand-in for Google Play services' app-indexing Thing (Google services are not rebuilt here):
// the page an Action is about; with nothing to index, the builder keeps nothing.
package com.google.android.gms.appindexing;

import android.net.Uri;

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
