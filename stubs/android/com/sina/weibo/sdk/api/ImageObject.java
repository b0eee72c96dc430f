// Stand-in for the Weibo SDK's ImageObject (Weibo share is not rebuilt here): the picture a share
// carries; nothing is sent, so the picture is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public void setImageObject(Bitmap bitmap) {
    }
}
