/*
 * Downloads an APK on a background thread and reports on it through one notification id.
 * downloadFile streams the URL into a ".tmp" file beside the target, re-posting an ongoing
 * progress notification at each new whole percent, and moves the finished file into place.
 * showResult then replaces that notification with a final one, which opens the given activity when
 * tapped after a success. installApk runs separately, later, with the saved file.
 */
package org.fenvedor.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.tallania.news.service.DownloadFileServices;

import org.fenvedor.library.R;
import org.fenvedor.library.debug.DEBUG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK with a progress notification, and starts its installation.
 */
public final class DownloadUtil {

    private static final String TAG = "DownloadUtil";
    /**
     * The progress and result notifications share this channel, which builder creates the first
     * time it is needed on Android 8 and later.
     */
    private static final String CHANNEL_ID = "upgrade";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private DownloadUtil() {
    }

    /**
     * Downloads url into apk on a thread of its own. The notification notifyId (layout
     * download_layout: icon, bar, text) shows the progress; when the file is complete, tapping it
     * opens launchActivity with the extra "installapk" = the file's path.
     */
    public static void download(Context context, String url, File apk, int notifyId, String title,
                                Class<?> launchActivity) {
        // The thread keeps the application context, not the caller's, which may be an activity
        // that ends before the download does.
        final Context appContext = context.getApplicationContext();
        final DownloadTask task = new DownloadTask();
        task.setUrl(url);
        task.setNotifyID(notifyId);
        task.setDownlonFile(apk);
        // A null title becomes empty, so the notification texts do not start with "null".
        final String label = title == null ? "" : title;
        final Class<?> target = launchActivity;
        // download returns at once; the transfer and the final notification both run on this
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = downloadFile(appContext, task, label);
                showResult(appContext, task, label, target, ok);
            }
        }, "apk-download").start();
    }

    private static boolean downloadFile(Context context, DownloadTask task, String label) {
        File apk = task.getDownlonFile();
        // Bytes go to a sibling ".tmp" file, so a partial download never replaces an existing apk;
        // the finally block removes whatever is left of it.
        File tmp = new File(apk.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = apk.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // A 0% notification is posted before connecting, so the download shows up even while
            // the connection is slow.
            showProgress(context, task, label, 0);
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            // Any status other than 200 counts as failure, including a redirect that ends on
            // another status.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DEBUG.e(TAG, "download " + task.getUrl() + ": HTTP " + conn.getResponseCode());
                return false;
            }
            // getContentLength gives -1 when the length is unknown, and total <= 0 turns off both
            // the percentages and the length check below.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int shown = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // Example: 1,000,000 of 2,000,000 bytes gives 50. The notification is
                    // re-posted only when the whole percent rises, so about 100 times at most, not
                    // once per 8 KB read.
                    int percent = (int) (done * 100 / total);
                    if (percent > shown) {
                        shown = percent;
                        showProgress(context, task, label, percent);
                    }
                }
            }
            // The stream is closed, and so flushed, before the length check and rename; nulling it
            // keeps finally from closing it again.
            out.close();
            out = null;
            // A body shorter than the announced length, such as a dropped connection, fails; with
            // an unknown length any end of stream is accepted.
            if (total > 0 && done != total) {
                return false;
            }
            // The old file is removed first, so renameTo, whose handling of an existing target
            // depends on the platform, only has to move tmp.
            if (apk.exists()) {
                apk.delete();
            }
            return tmp.renameTo(apk);
        } catch (IOException e) {
            DEBUG.e(TAG, "download " + task.getUrl() + ": " + e.getMessage());
            return false;
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
            // After a successful rename tmp no longer exists; on every failure path the partial
            // file is deleted here.
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private static NotificationCompat.Builder builder(Context context, RemoteViews views) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; the lookup keeps later calls from creating the channel
        // again, and low importance means no sound.
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载更新",
                    NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce keeps the frequent progress updates under the same id from alerting
        // again.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContent(views)
                .setOnlyAlertOnce(true);
    }

    private static RemoteViews views(Context context, String text, int percent) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.download_layout);
        views.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        // The bar's maximum is 100, so percent is used as it is; false makes the bar determinate.
        views.setProgressBar(R.id.pb, 100, percent, false);
        views.setTextViewText(R.id.tv, text);
        return views;
    }

    private static void showProgress(Context context, DownloadTask task, String label, int percent) {
        // Ongoing, so the user cannot swipe the notification away while bytes are still arriving.
        Notification notification = builder(context, views(context, label + " 正在下载 " + percent + "%", percent))
                .setOngoing(true)
                .build();
        // Posting under the same id replaces the previous notification instead of adding one.
        notify(context, task.getNotifyID(), notification);
    }

    private static void showResult(Context context, DownloadTask task, String label, Class<?> launchActivity,
                                   boolean ok) {
        NotificationCompat.Builder builder;
        if (ok) {
            Intent intent = new Intent(context, launchActivity);
            intent.putExtra(DownloadFileServices.KEY_FILE, task.getDownlonFile().getAbsolutePath());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The request code is the notification id, so downloads with different ids get
            // separate PendingIntents; FLAG_UPDATE_CURRENT refreshes the file path extra of an
            // existing one.
            PendingIntent pi = PendingIntent.getActivity(context, task.getNotifyID(), intent, flags);
            builder = builder(context, views(context, label + " 下载完成，点击安装", 100)).setContentIntent(pi);
        } else {
            builder = builder(context, views(context, label + " 下载失败", 0));
        }
        // Under the same id this replaces the progress notification; it can now be swiped away and
        // is dismissed when tapped.
        Notification notification = builder.setOngoing(false).setAutoCancel(true).build();
        notify(context, task.getNotifyID(), notification);
    }

    private static void notify(Context context, int id, Notification notification) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    /**
     * Opens the platform's package installer for apk. From Android 7 the file is handed over
     * through the app's FileProvider (authority "<package>.upgrade.fileprovider").
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".upgrade.fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (RuntimeException e) {
                DEBUG.e(TAG, "no file provider: " + e.getMessage());
            }
        }
        if (uri == null) {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_TYPE);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            DEBUG.e(TAG, "cannot install " + apk + ": " + e.getMessage());
        }
    }
}
