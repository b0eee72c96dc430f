package com.tallania.news.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageLoaderUtils {

    private static final int TIMEOUT = 10 * 1000;

    private ImageLoaderUtils() {
    }

    /**
     * Downloads and decodes a picture. Blocks, so it must run off the UI thread. Returns null when
     * the server answers with something other than a picture.
     */
    public static Bitmap getHttpBitmap(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setDoInput(true);
        InputStream in = null;
        try {
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }
}
