// Stand-in for the WeChat open SDK's BaseResp (share is not rebuilt here): WeChat's answer to a
// request; errCode 0 is success.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    /** Intent extra in which a response handed to IWXAPI.handleIntent carries its errCode. */
    public static final String EXTRA_ERR_CODE = "wx_resp_errcode";

    public int errCode;
}
