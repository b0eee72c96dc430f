// Stand-in for the Weibo SDK's AuthInfo (Weibo sign-in is not rebuilt here): the app key, redirect
// address and scope an authorisation would ask for; nothing here authorises.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
