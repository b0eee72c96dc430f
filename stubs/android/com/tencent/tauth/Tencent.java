// Stand-in for the QQ open SDK's Tencent (sharing to QQ and Qzone is not rebuilt here). A share is
// accepted and nothing is sent; its answer would come back through onActivityResultData when the
// QQ app returns, and no QQ app is started, so no activity result is ever this SDK's.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
    }

    /** Returns whether the result belonged to a QQ request; none is ever started here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
