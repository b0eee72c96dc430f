package com.tallania.news;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;

import com.tallania.news.helper.ChannelManage;
import com.tallania.news.model.Category;
import com.tallania.news.model.Config;
import com.tallania.news.model.Match;
import com.tallania.news.model.MyLove;
import com.tallania.news.model.User;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.ut.UT;

import java.util.ArrayList;

import org.fenvedor.library.db.DBHelper;
import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.debug.LOG;

/**
 * The application: holds the database, the logged-in user, the server config dates, the share
 * SDK handles and the cached categories, and starts the channel sync.
 */
public class App extends Application {

    private static final String TAG = "App";
    /** The app's own build; false switches the screens to built-in sample data. */
    public static final boolean RELEASE = true;

    private static final String DB_NAME = "news.db";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static App sInstance;

    public IWXAPI mWeixin;
    public Tencent mTencent;

    private DBHelper mDB;
    private Config mConfig;
    private User mUser;
    private ArrayList<Category> mCategories;

    public static App instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Log files older than 90 days are deleted at every start.
        LOG.init(null);

        mDB = new DBHelper(this, DB_NAME);
        mDB.openDBHelper();
        mConfig = new Config();
        mConfig.loadPrefs(this);
        mUser = loadUser();

        mWeixin = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
        mTencent = Tencent.createInstance(QQ_APP_ID, this);

        // The home screen reads the channel table once, when it is built; the sync starts now so
        // that its answer (or, when it fails or is empty, the built-in list) is saved while the
        // splash screen shows.
        ChannelManage.getManage().loadChannel();
    }

    // ------------------------------------------------------------------ user

    /** The logged-in user, or an empty User (isLogined() false) when nobody is logged in. */
    public User getUser_2() {
        return mUser;
    }

    /** Keeps user as the logged-in user, also across restarts; null logs out. */
    public void setUser(User user) {
        try {
            mDB.delete(User.class, null);
            if (user != null) {
                mDB.insert(user);
            }
        } catch (Exception e) {
            DEBUG.e(TAG, e);
        }
        mUser = user != null ? user : new User();
    }

    private User loadUser() {
        User user = null;
        try {
            user = mDB.queryBean(User.class, null);
        } catch (Exception e) {
            DEBUG.e(TAG, e);
        }
        return user != null ? user : new User();
    }

    // ------------------------------------------------------------------ shared state

    public Config getConfig() {
        return mConfig;
    }

    public DBHelper getmDB() {
        return mDB;
    }

    /** The categories saved last (empty before the first save). */
    public ArrayList<Category> getCategories() {
        if (mCategories == null) {
            mCategories = queryAll(Category.class, null);
        }
        return mCategories;
    }

    /** Replaces the saved categories with list. */
    public void updateCategory(ArrayList<Category> list) {
        mCategories = new ArrayList<Category>(list);
        try {
            mDB.delete(Category.class, null);
            for (Category category : mCategories) {
                mDB.insert(category);
            }
        } catch (Exception e) {
            DEBUG.e(TAG, e);
        }
    }

    /** Whether the user has liked the item with this id on this device. */
    public boolean containsLove(String id) {
        if (id == null) {
            return false;
        }
        try {
            return mDB.queryBean(MyLove.class, "id = ?", new String[]{id}) != null;
        } catch (Exception e) {
            DEBUG.e(TAG, e);
            return false;
        }
    }

    public void addLove(String id) {
        if (id == null || containsLove(id)) {
            return;
        }
        try {
            mDB.insert(new MyLove(id));
        } catch (Exception e) {
            DEBUG.e(TAG, e);
        }
    }

    /** The matches saved with arranged set. */
    public ArrayList<Match> getArrangedMatchList() {
        return queryAll(Match.class, "arranged = 1");
    }

    /** The rows of cls matching where, as beans; those read before a failure when one occurs. */
    private <T> ArrayList<T> queryAll(Class<T> cls, String where) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = mDB.queryList(cls, where, null);
            while (cursor.moveToNext()) {
                list.add(DBHelper.cursor2Bean(cursor, cls));
            }
        } catch (Exception e) {
            DEBUG.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** Sets the app-wide "something new" mark, which nothing in the app reads: it keeps no state. */
    public void setNew(boolean isNew) {
    }

    /**
     * Keeps the screens at the text size they were designed for when the system font scale has
     * been changed.
     */
    public void refreshResources(Activity activity) {
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1f) {
            Configuration fixed = new Configuration(config);
            fixed.fontScale = 1f;
            res.updateConfiguration(fixed, res.getDisplayMetrics());
        }
    }

    // ------------------------------------------------------------------ analytics

    public static void initUT(Context context) {
        UT.setEnvironment(context);
        UT.init();
    }

    public static void unInitUT() {
        UT.uninit();
    }
}
