// Stand-in for the WeChat open SDK's IWXAPIEventHandler: receives requests and responses that
// IWXAPI.handleIntent finds in an intent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
