// Stand-in for the WeChat open SDK's WXWebpageObject (share is not rebuilt here): a web page link.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
