package org.fenvedor.upgrade;

import java.io.File;

/**
 * One file download: where from, the id of its progress notification, and the file it is
 * written to.
 */
public class DownloadTask {

    private String url;
    private int notifyID;
    private File downlonFile;

    public DownloadTask() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getNotifyID() {
        return notifyID;
    }

    public void setNotifyID(int notifyID) {
        this.notifyID = notifyID;
    }

    /** The progress notification: no download keeps its own, so always null. */
    public Object getNotification() {
        return null;
    }

    public File getDownlonFile() {
        return downlonFile;
    }

    public void setDownlonFile(File downlonFile) {
        this.downlonFile = downlonFile;
    }
}
