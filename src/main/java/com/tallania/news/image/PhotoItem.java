package com.tallania.news.image;

/**
 * A picture on the device shown in the photo picker, and whether it is picked.
 */
public class PhotoItem {
    public String sdcardPath;
    public boolean isSeleted;
}
