package com.tallania.news.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's own push service class handed to PushManager.initialize; the push SDK runs its work
 * in it. It offers no binding of its own.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
