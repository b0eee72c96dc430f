package com.tallania.news.helper;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.fenvedor.library.debug.DEBUG;

/**
 * Downloads one file and reports its progress to the listener registered last. A listener is
 * told the state as soon as it is registered (the caller re-registers it on a timer to poll),
 * and once more when the download ends: totalSize > 0 with the file while running or done
 * (done when the file length equals totalSize), 0 before the size is known, below 0 on failure.
 */
public class DownloadFileUtil {

    private static final String TAG = "DownloadFileUtil";
    private static final int TIMEOUT = 15 * 1000;

    public interface IOnDownloadListener {
        void updateNotification(int fileSize, int totalSize, File downlonFile);
    }

    private IOnDownloadListener mListener;
    private int mDownloaded;
    private int mTotal;
    private File mFile;
    private boolean mFinished;
    private boolean mFinalReported;

    public DownloadFileUtil() {
    }

    public void setOnDownloadListener(IOnDownloadListener listener) {
        int downloaded, total;
        File file;
        boolean report;
        synchronized (this) {
            mListener = listener;
            downloaded = mDownloaded;
            total = mTotal;
            file = mFile;
            // the final state is told once; before the end every registration gets the progress
            report = listener != null && !(mFinished && mFinalReported);
            if (report && mFinished) {
                mFinalReported = true;
            }
        }
        if (report) {
            listener.updateNotification(downloaded, total, file);
        }
    }

    /**
     * Downloads url into the app's download folder and blocks until it is done or has failed.
     */
    public void downloadFile(String url, Context context) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            File dir = context.getExternalFilesDir("download");
            if (dir == null) {
                dir = new File(context.getFilesDir(), "download");
            }
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IllegalStateException("cannot create " + dir);
            }
            File file = new File(dir, fileName(url));
            synchronized (this) {
                mFile = file;
            }

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            int length = conn.getContentLength();
            synchronized (this) {
                mTotal = Math.max(length, 0);
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            int downloaded = 0;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                downloaded += count;
                synchronized (this) {
                    mDownloaded = downloaded;
                }
            }
            out.close();
            out = null;
            synchronized (this) {
                // a server that sends no length has sent everything once the stream ends
                mTotal = downloaded > 0 ? downloaded : -1;
            }
            ok = downloaded > 0 && (length <= 0 || downloaded == length);
        } catch (Exception e) {
            DEBUG.e(TAG, "download failed " + url + ": " + e.getMessage());
        } finally {
            close(out);
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        finish(ok);
    }

    private void finish(boolean ok) {
        IOnDownloadListener listener;
        int downloaded, total;
        File file;
        synchronized (this) {
            mFinished = true;
            if (!ok) {
                mTotal = -1;
                if (mFile != null) {
                    mFile.delete();
                }
            }
            listener = mListener;
            downloaded = mDownloaded;
            total = mTotal;
            file = mFile;
            if (listener != null) {
                mFinalReported = true;
            }
        }
        if (listener != null) {
            listener.updateNotification(downloaded, total, file);
        }
    }

    private static String fileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "download";
        }
        return System.currentTimeMillis() + "_" + name;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
