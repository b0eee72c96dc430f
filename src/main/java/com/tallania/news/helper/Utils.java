package com.tallania.news.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.model.News;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide helpers: date formats, settings, display helpers for lists and HTML.
 */
public final class Utils {

    /** Server dates, e.g. 2018-05-01 08:30:00. */
    public static final SimpleDateFormat YMD_HMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat YMD_HM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    public static final SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final SimpleDateFormat HM = new SimpleDateFormat("HH:mm", Locale.CHINA);

    private static final SimpleDateFormat MD_HM = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    private static final SimpleDateFormat MD = new SimpleDateFormat("MM-dd", Locale.CHINA);

    private static final String KEY_PUSH = "push_enabled";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private Utils() {
    }

    // ------------------------------------------------------------------ settings

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void savePref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void savePref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void savePref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** "" when the key is not set. */
    public static String getPrefString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** 0 when the key is not set. */
    public static long getPrefLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    /** false when the key is not set. */
    public static boolean getPrefBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** Whether push messages are wanted; on until the user turns them off. */
    public static boolean isPush(Context context) {
        return prefs(context).getBoolean(KEY_PUSH, true);
    }

    public static void savePushStyle(Context context, boolean enabled) {
        savePref(context, KEY_PUSH, enabled);
    }

    /**
     * An id for this device: ANDROID_ID, or a random id when there is none (Config keeps the
     * first answer).
     */
    public static String getUDID(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // no id from the system
        }
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        return id;
    }

    /**
     * The app's cache folder (Glide's disk cache, picked photos and videos): the external cache
     * when storage is mounted, else the internal one.
     */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    // ------------------------------------------------------------------ text

    /**
     * Short date for list rows: 刚刚 within a minute (and for dates ahead of now), N分钟前 within an
     * hour, N小时前 within a day, MM-dd this year, else yyyy-MM-dd.
     */
    public static String getShortestDateString(long millis) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        Date date = new Date(millis);
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (diff < DAY) {
            return (diff / HOUR) + "小时前";
        }
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            synchronized (MD) {
                return MD.format(date);
            }
        }
        synchronized (YMD) {
            return YMD.format(date);
        }
    }

    /** Counts as shown in lists: below 10000 as they are, above as e.g. 1.2万. */
    public static String getNumString(int n) {
        if (n < 10000) {
            return String.valueOf(n);
        }
        int tenth = n / 1000; // tenths of 万
        if (tenth % 10 == 0) {
            return (tenth / 10) + "万";
        }
        return (tenth / 10) + "." + (tenth % 10) + "万";
    }

    /** Plain text of an HTML snippet: tags dropped, common entities decoded, trimmed. Never null. */
    public static String stripHTMLTag(String html) {
        if (html == null) {
            return "";
        }
        String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?s)<[^>]*>", "")
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&");
        return text.trim();
    }

    /**
     * A whole HTML page for WebView.loadDataWithBaseURL: optional title, a line with source and
     * date, then content, at fontSize px, with pictures fitted to the width.
     */
    public static String getHtml(String title, String from, String date, String content, int fontSize) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>")
                .append("<style>")
                .append("body{margin:12px;color:#333333;line-height:1.6;word-wrap:break-word;font-size:")
                .append(fontSize).append("px;}")
                .append("h1{font-size:").append(fontSize + 4).append("px;margin:0 0 8px 0;}")
                .append(".info{color:#999999;font-size:").append(Math.max(fontSize - 6, 10))
                .append("px;margin-bottom:12px;}")
                .append("img,video,iframe{max-width:100%;height:auto;}")
                .append("</style></head><body>");
        if (!TextUtils.isEmpty(title)) {
            html.append("<h1>").append(title).append("</h1>");
        }
        boolean hasFrom = !TextUtils.isEmpty(from);
        boolean hasDate = !TextUtils.isEmpty(date);
        if (hasFrom || hasDate) {
            html.append("<div class=\"info\">");
            if (hasFrom) {
                html.append(from);
            }
            if (hasFrom && hasDate) {
                html.append("&nbsp;&nbsp;");
            }
            if (hasDate) {
                html.append(date);
            }
            html.append("</div>");
        }
        if (content != null) {
            html.append(content);
        }
        html.append("</body></html>");
        return html.toString();
    }

    // ------------------------------------------------------------------ views

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static float px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    public static void notifyNoNetwork(Context context) {
        Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftKeyboard(Activity activity, View focused) {
        View view = focused;
        if (view == null && activity != null) {
            view = activity.getCurrentFocus();
        }
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Badge for the kind of item: video (0, live 33), album (2), audio (3); hidden for the rest.
     */
    public static void setNewsTypeImage(ImageView view, int newsType) {
        if (view == null) {
            return;
        }
        int icon;
        switch (newsType) {
            case News.TYPE_VIDEO:
            case News.TYPE_LIVE:
                icon = android.R.drawable.ic_media_play;
                break;
            case News.TYPE_ALBUM:
                icon = android.R.drawable.ic_menu_gallery;
                break;
            case News.TYPE_AUDIO:
                icon = android.R.drawable.ic_lock_silent_mode_off;
                break;
            default:
                icon = 0;
                break;
        }
        if (icon == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(icon);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Shows message (null: 暂无数据) where the list has no rows. */
    public static void setEmptyView(PullToRefreshListView list, LayoutInflater inflater, String message) {
        list.setEmptyView(makeEmptyView(inflater, message));
    }

    /** Shows message (null: 暂无数据) where the grid has no cells. */
    public static void setEmptyView(PullToRefreshGridView list, LayoutInflater inflater, String message) {
        list.setEmptyView(makeEmptyView(inflater, message));
    }

    private static View makeEmptyView(LayoutInflater inflater, String message) {
        Context context = inflater.getContext();
        TextView empty = new TextView(context);
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        empty.setGravity(Gravity.CENTER);
        empty.setTextColor(Color.GRAY);
        empty.setTextSize(16);
        empty.setText(message != null ? message : "暂无数据");
        return empty;
    }

    /**
     * Sets the refresh header's label: message, or with null the time of this update. The
     * loading-layout proxy covers both ends, so mode only names the end the caller pulls.
     */
    public static void setRefreshViewMessage(PullToRefreshListView list, PullToRefreshBase.Mode mode, String message) {
        String label;
        if (message != null) {
            label = message;
        } else {
            synchronized (MD_HM) {
                label = "最后更新：" + MD_HM.format(new Date());
            }
        }
        list.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    /**
     * Loads url into view and sets the view's height so that the picture fills its width with
     * the picture's own aspect ratio.
     */
    public static void loadIntoUseFitWidth(Context context, String url, final ImageView view) {
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                int intrinsicWidth = resource.getIntrinsicWidth();
                int intrinsicHeight = resource.getIntrinsicHeight();
                if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
                    return false;
                }
                int padding = view.getPaddingLeft() + view.getPaddingRight();
                int width = view.getWidth();
                if (width <= 0) {
                    width = view.getResources().getDisplayMetrics().widthPixels;
                }
                int contentWidth = width - padding;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null && contentWidth > 0) {
                    params.height = Math.round(contentWidth * (float) intrinsicHeight / intrinsicWidth)
                            + view.getPaddingTop() + view.getPaddingBottom();
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setLayoutParams(params);
                }
                return false;
            }
        }).into(view);
    }
}
