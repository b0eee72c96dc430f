/*
 * Each public builder passes fixed name/value pairs to build, which appends them to the base
 * address plus "/api". The video builders delegate to the API builders. The user builders read the
 * session id through sessionId on every call. Nothing is cached, so a changed system property or a
 * new login shows up in the next URL built.
 */
package com.tallania.news.helper;

import com.tallania.news.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds every server URL on one base address, the system property "news.server" (default
 * http://127.0.0.1:8080):
 * {base}/api?cmd=CMD&id=ID&type=TYPE&page=P&size=S&userid=U
 * Empty or null parameters are left out and values are URL-encoded. The user-scoped builders add
 * userid, the session id login gave the current user (User.userid).
 */
public final class Protocol {

    public static final String KEY_SERVER = "news.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    private Protocol() {
    }

    public static String genApiUrlServer(String cmd, String id, String type) {
        return build("cmd", cmd, "id", id, "type", type);
    }

    /** The video backend answers on the same address and form as the API. */
    public static String genVideoUrl(String cmd, String id, String type) {
        return genApiUrlServer(cmd, id, type);
    }

    public static String genPageUrl(String cmd, String id, int page, int size) {
        // page and size are always non-empty strings, so they are always sent, even as page=0.
        return build("cmd", cmd, "id", id, "page", String.valueOf(page), "size", String.valueOf(size));
    }

    public static String genVideoPageUrl(String cmd, String id, int page, int size) {
        return genPageUrl(cmd, id, page, size);
    }

    public static String genUserApiUrl(String cmd, String id, String type) {
        return build("cmd", cmd, "id", id, "type", type, "userid", sessionId());
    }

    public static String genUserPageUrl(String cmd, String id, int page, int size) {
        return build("cmd", cmd, "id", id, "page", String.valueOf(page), "size", String.valueOf(size),
                "userid", sessionId());
    }

    public static String genUserInfo() {
        return build("cmd", "getuserinfo", "userid", sessionId());
    }

    public static String genApiConfig(String cmd) {
        return build("cmd", cmd);
    }

    public static String genUserLogin() {
        return build("cmd", "login");
    }

    public static String genUserUrl(String cmd) {
        return build("cmd", cmd);
    }

    public static String genUserSignupCode(String mobile) {
        return build("cmd", "regcode", "phone", mobile);
    }

    public static String genCheckUpgrade() {
        return build("cmd", "checkupgrade");
    }

    private static String sessionId() {
        App app = App.instance();
        // With no App instance this returns null, and build then leaves userid out of the URL.
        return app == null ? null : app.getUser_2().getId();
    }

    /** nameValue holds names and values in turn. */
    private static String build(String... nameValue) {
        StringBuilder url = new StringBuilder(System.getProperty(KEY_SERVER, DEFAULT_SERVER)).append("/api");
        // Only the first pair that is kept gets '?'. For example, build("cmd", null, "phone",
        // "138") gives {base}/api?phone=138.
        char separator = '?';
        // The bound i + 1 < length drops a trailing name that has no value: ("cmd", "login", "x")
        // gives ?cmd=login.
        for (int i = 0; i + 1 < nameValue.length; i += 2) {
            String value = nameValue[i + 1];
            if (value == null || value.length() == 0) {
                continue;
            }
            // Only values are encoded, not names. A value of "a b&c" is written as a+b%26c,
            // because URLEncoder turns a space into '+'.
            url.append(separator).append(nameValue[i]).append('=').append(encode(value));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception cannot happen in practice.
            throw new IllegalStateException(e);
        }
    }
}
