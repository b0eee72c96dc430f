// Stand-in for the WeChat open SDK's SendMessageToWX (share is not rebuilt here): a share request
// to a chat (WXSceneSession) or to Moments (WXSceneTimeline), and its response.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    static final int TYPE = 2;

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
    }
}
