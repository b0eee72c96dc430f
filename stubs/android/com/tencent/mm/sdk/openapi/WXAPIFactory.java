// Stand-in for the WeChat open SDK's WXAPIFactory (sharing to WeChat is not rebuilt here). The
// API it makes asks the package manager whether WeChat is installed, accepts share requests
// without sending anything, and hands to the handler a response that an intent carries in
// BaseResp.EXTRA_ERR_CODE.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext());
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp(String id) {
            return id != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // accepted; there is no WeChat to send it to
            return req != null;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
                return false;
            }
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, -1);
            handler.onResp(resp);
            return true;
        }
    }
}
