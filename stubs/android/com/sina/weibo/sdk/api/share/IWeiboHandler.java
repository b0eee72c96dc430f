// Stand-in for the Weibo SDK's IWeiboHandler: Response receives the answer to a share request.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
