// Stand-in for the Weibo SDK's WeiboShareSDK (sharing to Weibo and its sign-in are not rebuilt
// here). The API it makes accepts a share and sends nothing; authorisation would answer the
// listener later from the Weibo client or web page, neither of which exists here, so it is not
// called. A response an intent carries in BaseResponse.EXTRA_ERR_CODE goes to the handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public final class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return appKey != null;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
                    AuthInfo authInfo, String token, WeiboAuthListener listener) {
                return request != null;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(BaseResponse.EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(BaseResponse.EXTRA_ERR_CODE, -1);
                handler.onResponse(resp);
                return true;
            }
        };
    }
}
