// Stand-in for PictureSelector's PictureMimeType (replaced by the platform's own picker): the kinds
// of media openGallery can pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }
}
