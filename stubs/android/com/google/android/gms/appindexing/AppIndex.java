// Stand-in for Google Play services' AppIndex (Google services are not rebuilt here): API is the
// token a GoogleApiClient adds; AppIndexApi accepts the reports and, with no Play services here,
// sends nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Object API = new Object();

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) {
        }

        @Override
        public void end(GoogleApiClient client, Action action) {
        }
    };
}
