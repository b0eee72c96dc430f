// Stand-in for the QQ open SDK's UiError: why a QQ request failed (the app reads none of it).
package com.tencent.tauth;

public class UiError {
}
