// Stand-in for the QQ open SDK's IUiListener (QQ / Qzone share is not rebuilt here): the answer to
// a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
