// Stand-in for PictureSelector's PictureMimeType (replaced by the platform's own picker): the kind
// of media openGallery picks; the app asks for pictures only.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
