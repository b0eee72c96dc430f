/*
 * Builds status-bar notifications from a title, text, tap action and sound/vibrate/lights flags,
 * and posts them with NotificationManager under one fixed id. Because the id is fixed, each post
 * replaces the previous one from the same instance. Both public methods use newBuilder for the
 * common fields and post for delivery. The picture variant first fetches its bitmap on a new
 * thread, then hands back to the main looper to build and post. On Android O and later, post
 * creates the channel named by the builder when it does not exist yet.
 */
package com.tallania.news.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import org.fenvedor.library.debug.DEBUG;

/**
 * Posts one status-bar notification under the id given to the constructor. sound, vibrate and
 * lights switch on the system's defaults for each.
 */
public class AppNotification {

    private static final String TAG = "AppNotification";
    private static final String CHANNEL_ID = "push";
    private static final String CHANNEL_NAME = "推送消息";

    private final Context mContext;
    private final int mNotifyId;

    public AppNotification(Context context, int notifyId) {
        // The application context is kept, so the instance holds no activity and can still post
        // from the worker thread's callback.
        mContext = context.getApplicationContext();
        mNotifyId = notifyId;
    }

    /** A notification with a title and one line of text. */
    public void notify_normal_singline(PendingIntent pi, int smallIcon, String ticker, String title,
                                       String content, boolean sound, boolean vibrate, boolean lights) {
        NotificationCompat.Builder builder = newBuilder(pi, smallIcon, ticker, title, content, sound, vibrate, lights);
        post(builder.build());
    }

    /**
     * A notification that shows the picture at bigPicUrl when expanded. The picture is fetched
     * on a worker thread; without it the plain single-line notification is posted.
     */
    public void notify_bigPic(final PendingIntent pi, final int smallIcon, final String ticker, final String title,
                              final String content, final String bigPicUrl, final boolean sound,
                              final boolean vibrate, final boolean lights) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = null;
                try {
                    // A failed fetch only leaves picture null; the notification is still posted,
                    // without the big-picture style.
                    picture = ImageLoaderUtils.getHttpBitmap(bigPicUrl);
                } catch (Exception e) {
                    DEBUG.e(TAG, "no picture from " + bigPicUrl + ": " + e.getMessage());
                }
                // A final copy is needed so the inner Runnable can read it.
                final Bitmap bigPicture = picture;
                // Building and posting run on the main thread, once per call, whether or not the
                // fetch worked.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCompat.Builder builder = newBuilder(pi, smallIcon, ticker, title, content,
                                sound, vibrate, lights);
                        if (bigPicture != null) {
                            builder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .setBigContentTitle(title)
                                    .setSummaryText(content)
                                    .bigPicture(bigPicture));
                        }
                        post(builder.build());
                    }
                });
            }
        }).start();
    }

    private NotificationCompat.Builder newBuilder(PendingIntent pi, int smallIcon, String ticker, String title,
                                                  String content, boolean sound, boolean vibrate, boolean lights) {
        // Each flag ORs one default into the mask. For example, sound and lights alone give
        // DEFAULT_SOUND | DEFAULT_LIGHTS = 1 | 4 = 5, and all three false give 0, so no defaults
        // are used.
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        // Auto-cancel removes the notification once the user taps it and pi is sent.
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
    }

    private void post(Notification notification) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service nothing is posted and no error is raised.
        if (manager == null) {
            return;
        }
        // On O and later a notification on a channel that does not exist is not shown, so the
        // channel is created once at default importance and reused by later posts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(mNotifyId, notification);
    }
}
