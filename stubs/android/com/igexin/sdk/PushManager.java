// Stand-in for the Getui push SDK's PushManager (push is not rebuilt here). initialize starts the
// app's push service and stopService stops it; no push server exists, so no client id is ever
// assigned. It keeps the registered GTIntentService class, and sendTransmission hands a
// transmission payload to it while push is on, as the push channel would.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushService;
    private Class<? extends GTIntentService> intentService;
    private boolean on;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> userPushService) {
        pushService = userPushService;
        on = true;
        if (userPushService != null) {
            context.startService(new Intent(context, userPushService));
        }
    }

    public synchronized void stopService(Context context) {
        on = false;
        if (pushService != null) {
            context.stopService(new Intent(context, pushService));
        }
    }

    /** The id the push server gave this device: null, as none is reached here. */
    public String getClientid(Context context) {
        return null;
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    /**
     * Hands a transmission message to the registered intent service. Returns false, delivering
     * nothing, when push is off or no intent service is registered.
     */
    public synchronized boolean sendTransmission(Context context, String messageId, byte[] payload) {
        if (!on || intentService == null) {
            return false;
        }
        Intent intent = new Intent(context, intentService);
        intent.putExtra(GTIntentService.EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        context.startService(intent);
        return true;
    }
}
