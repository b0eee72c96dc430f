// Stand-in for the Weibo SDK's ImageObject (Weibo share is not rebuilt here): the picture a share
// carries.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
