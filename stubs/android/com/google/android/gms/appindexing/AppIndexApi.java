// Stand-in for Google Play services' AppIndexApi (Google services are not rebuilt here): reports
// the start and end of an Action through a connected client.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {
    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
