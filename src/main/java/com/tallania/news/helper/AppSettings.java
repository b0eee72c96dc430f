/*
 * Holds one notification interval, in milliseconds, in a static field. loadSettings reads it from
 * the default shared preferences, setArranged updates the field and writes it back asynchronously
 * with apply, and getArrangedNotify() returns the field. The default is 10*60*1000 = 600000 ms;
 * before loadSettings runs, the field is 0.
 */
package com.tallania.news.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {

    private static final String KEY_ARRANGED = "s_arranged_noti";
    private static final long D_notifyArranged = 10*60*1000L;
    private static long notifyArranged;


    public static void loadSettings(Context ctx){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        try {
            // If the stored value is not a long, getLong throws and the catch falls back to the
            // default.
            notifyArranged = sp.getLong(KEY_ARRANGED, D_notifyArranged);
        } catch (Exception e) {
            reset2Default();
        }

    }

    public static long getArrangedNotify() {
        return notifyArranged;
    }

    public static void reset2Default(){
        notifyArranged = D_notifyArranged;
    }

    /**
     * Ignores ctx and whatever is stored; it always returns the 600000 ms default.
     */
    public static long getArrangedNotify(Context ctx){
        return D_notifyArranged;
    }

    public static void setArranged(Context ctx, long arrange){
        notifyArranged = arrange;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(KEY_ARRANGED, arrange).apply();
    }
}
