/*
 * Static entry points for page tracking, event commits, environment, key, channel, start and stop,
 * and user account calls. Every method here has an empty body, so each call returns at once and
 * changes nothing.
 */
package com.ut;

import android.content.Context;

public class UT {
    /**
     * enter and leave take a context and a page name but ignore both.
     */
    static public class Page {
        static public void enter (Context context, String page){};
        static public void leave (Context context, String page){};
    }

    static public class Ext {
        static public void commitEvent(int type, String status) {};
    }

    public static void setEnvironment(Context context) {};

    public static void setKey(String key, String value) {};
    public static void setChannel(String channel) {};

    public static void init() {};
    public static void uninit() {};

    public static void updateUserAccount(String provider, String userAccount){};
    public static void userRegister(String region, String userAccount){};
}
