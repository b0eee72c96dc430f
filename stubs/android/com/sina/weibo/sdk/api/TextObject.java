// Stand-in for the Weibo SDK's TextObject (Weibo share is not rebuilt here): the text a share
// carries.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
