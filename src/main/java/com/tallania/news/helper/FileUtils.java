package com.tallania.news.helper;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes the file if it exists; a null or empty path does nothing. */
    public static void deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
