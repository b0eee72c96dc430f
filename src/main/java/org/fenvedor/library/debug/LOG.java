/*
 * Appends timestamped lines to hourly log files in a folder on external storage, and deletes files
 * there that are older than ninety days. The static methods forward to one shared instance, whose
 * synchronized log method formats each line and appends it to a file. The folder is worked out
 * again on every write from the storage state and LOG_PATH, so setLogDir, called directly or
 * through init, must run first for writes to reach a chosen folder.
 */
package org.fenvedor.library.debug;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LOG {
    /**
     * One shared instance serves all static calls and owns the date formatter, which log uses
     * one thread at a time.
     */
    static private LOG    gLog               = new LOG();
    /**
     * This path is appended to the storage root; after setLogDir it always starts and ends with
     * "/".
     */
    static private String LOG_PATH           = "/log/";

    @SuppressLint("SimpleDateFormat")
    private DateFormat      formatter        = new SimpleDateFormat (
                                                     "yyyy-MM-dd HH:mm:ss");

    
    /**
     * Sets the folder before pruning, so pruning scans the new folder.
     */
    static public void init(String path) {
    	setLogDir(path);
    	gLog.clearOldLogFiles();
    }

    public void clearOldLogFiles() {
        // remove logs older than 90 days
        String logPath = getLogDir();
        if (logPath != null) {
            // 90 × 24 × 3600 × 1000 is 7,776,000,000, which is more than an int can hold, so the
            // long literals keep the product correct.
            long daysMillSecond = 90L * 24L * 3600L * 1000L;
            long now = System.currentTimeMillis();
            File dir = new File(logPath);
            // listFiles returns null when the folder is missing or can't be read, and then there
            // is nothing to prune.
            File[] files = dir.listFiles();
            if (files == null)
                return;
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                // Only regular files older than the cutoff are deleted; subfolders stay.
                if (file.isFile() && now - file.lastModified() > daysMillSecond) {
                    file.delete();
                    DEBUG.i("LOG.java" , "delete " + file.getName());
                }
            }
        }
    }

    public static String getLogDir() {
        String status = Environment.getExternalStorageState();
        // Returns null when external storage isn't mounted, and writes and pruning are then
        // skipped.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getPath() + LOG_PATH;
        } else {
            return null;
        }
    }
    
    /**
     * For example, "app/logs" becomes "/app/logs/", and null restores "/log/".
     */
    public static void setLogDir (String path) {
    	if (path == null) {
    		path = "/log/";
    	} else {
    		if (!path.startsWith("/")) 
    			path = "/" + path;
    		if (!path.endsWith("/"))
    			path = path + "/";
    	}
    	
    	LOG_PATH = path;
    }

    public static void i(String TAG, String message) {
        gLog.log(TAG, message, "info:");
    }

    public static void w(String TAG, String message) {
        gLog.log(TAG, message, "warn:");
    }

    public static void e(String TAG, String message) {
        gLog.log(TAG, message, "err:");
    }

    /**
     * Synchronized because the shared SimpleDateFormat is not thread-safe and writes to the same
     * file must not interleave.
     */
    public synchronized void log (String TAG, String message, String add) {
        StringBuffer sb = new StringBuffer();
        String now = formatter.format(new Date());
        // "yyyy-MM-dd HH" is the first 13 characters of the timestamp, so all lines from the same
        // hour go into one file.
        String name = "log-" + now.substring (0, 13) + ".log";
        // Any failure, from mkdirs to write, is caught and dropped, so a log call never throws to
        // its caller.
        try {
            Writer writer = new StringWriter ();
            writer.write(now); writer.write(" ");
            writer.write(TAG); writer.write(" ");
            writer.write(add); writer.write(" ");
            writer.write(message);
            writer.write("\n");
            sb.append(writer.toString());
            
            String path = getLogDir();
            if (path != null) {
            	File dir = new File (path);
            	if (!dir.exists())
            		dir.mkdirs ();
            	// Append mode adds to the existing file for the hour instead of replacing it.
            	FileOutputStream fos = new FileOutputStream(path + name, true);
            	try {
            		fos.write(sb.toString().getBytes());
            	} finally {
            		// The finally block closes the stream even when write throws.
            		fos.close();
            	}
            }
        } catch (Exception e) {
        }
    }
}
