// Stand-in for the Weibo SDK's BaseResponse (Weibo share is not rebuilt here): Weibo's answer to a
// share request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** Intent extra in which a response handed to IWeiboShareAPI.handleWeiboResponse carries errCode. */
    public static final String EXTRA_ERR_CODE = "weibo_resp_errcode";

    public int errCode;
}
