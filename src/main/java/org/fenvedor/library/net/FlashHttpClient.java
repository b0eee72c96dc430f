package org.fenvedor.library.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class FlashHttpClient {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int SO_TIMEOUT = 30 * 1000;

    private FlashHttpClient() {
    }

    /**
     * Hands out a new client for each request, so requests on several threads never share a
     * connection manager, and a response body that FlashHttp leaves unread (it reads only 200
     * bodies) cannot hold a pooled connection.
     */
    public static HttpClient getHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        return client;
    }
}
