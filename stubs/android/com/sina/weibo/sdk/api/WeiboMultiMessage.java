// Stand-in for the Weibo SDK's WeiboMultiMessage (Weibo share is not rebuilt here): text and
// picture of one share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
