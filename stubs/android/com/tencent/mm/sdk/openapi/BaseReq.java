// Stand-in for the WeChat open SDK's BaseReq (share is not rebuilt here): a request to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
