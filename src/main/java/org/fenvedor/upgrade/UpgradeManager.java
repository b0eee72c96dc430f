package org.fenvedor.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.model.Upgrade;

import org.fenvedor.library.debug.DEBUG;

import java.io.File;

/**
 * App self-update. checkVersion() asks the check URL for the newest version
 * ({"code":200,"data":{"version":"2","versionname":"1.1","url":"...apk","changes":"..."}}) and
 * compares it with the installed versionCode. A newer version that the user has not ignored is
 * offered in a dialog: update now (the APK is downloaded with a progress notification, whose tap
 * opens the launch activity with the extra "installapk"), remind me later, or ignore this version
 * (later checks then report RESULT_IGNORED for it). Every check ends with exactly one
 * IUpgradeListener.onUpgradeResult call; the listener tells the user what the result means.
 */
public class UpgradeManager implements HttpHelper.HttpListener {

    private static final String TAG = "UpgradeManager";

    /** The check failed (no answer, bad answer) or its screen is gone. */
    public static final int RESULT_CHECK_FAILED = 100;
    /** The installed version is the served one. */
    public static final int RESULT_NEWEST = 101;
    /** The installed version is newer than the served one. */
    public static final int RESULT_NO_NEWER = 102;
    /** The served version is newer but the user chose to ignore it. */
    public static final int RESULT_IGNORED = 103;
    /** The user chose "update now"; the download has started. */
    public static final int RESULT_UPDATE_NOW = 104;
    /** The user chose "remind me later" or closed the dialog. */
    public static final int RESULT_REMIND_LATER = 105;

    private static final String PREFS = "upgrade";
    private static final String KEY_IGNORED_VERSION = "ignored_version";
    private static final String CMD = "checkupgrade";
    private static final int NOTIFY_ID = 0x5550;

    private Activity mActivity;
    private Class<?> mLaunchActivity;
    private String mCheckUrl;
    private String mTitle;
    private String mRemindMeLaterLabel = "以后再说";
    private String mUpdateNowLabel = "立即更新";
    private String mIgnoreThisVersionLabel = "忽略此版本";
    private IUpgradeListener mListener;
    private boolean mReported;

    public UpgradeManager(Activity activity, Class<?> launchActivity) {
        mActivity = activity;
        mLaunchActivity = launchActivity;
    }

    public void setCheckUrl(String url) {
        mCheckUrl = url;
    }

    /** The automatic check at start and the user's own check work alike. */
    public void setAuto(boolean auto) {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setRemindMeLaterLabel(String label) {
        mRemindMeLaterLabel = label;
    }

    public void setUpdateNowLabel(String label) {
        mUpdateNowLabel = label;
    }

    public void setIgnoreThisVersionLabel(String label) {
        mIgnoreThisVersionLabel = label;
    }

    public void setUpgradeListener(IUpgradeListener listener) {
        mListener = listener;
    }

    /** Starts the check; the answer is handled on the UI thread. */
    public void checkVersion() {
        mReported = false;
        new HttpHelper(CMD, this, null, null, 0).request(mCheckUrl);
    }

    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {
        if (mActivity.isFinishing()) {
            report(RESULT_CHECK_FAILED);
            return;
        }
        Parser.ParsedResult result = Parser.parseUpgrade(json, code);
        Upgrade upgrade = result.obj instanceof Upgrade ? (Upgrade) result.obj : null;
        int served = upgrade == null ? -1 : parseVersion(upgrade.getVersion());
        if (!result.isSuccess() || served < 0) {
            DEBUG.e(TAG, "check failed: " + code + " " + json);
            report(RESULT_CHECK_FAILED);
            return;
        }

        int installed = installedVersion(mActivity);
        DEBUG.i(TAG, "served version " + served + ", installed " + installed);
        if (served == installed) {
            report(RESULT_NEWEST);
        } else if (served < installed) {
            report(RESULT_NO_NEWER);
        } else if (served == ignoredVersion(mActivity)) {
            report(RESULT_IGNORED);
        } else {
            showUpgradeDialog(upgrade, served);
        }
    }

    private void showUpgradeDialog(final Upgrade upgrade, final int version) {
        StringBuilder message = new StringBuilder("发现新版本");
        if (!TextUtils.isEmpty(upgrade.getVersionName())) {
            message.append(' ').append(upgrade.getVersionName());
        }
        if (!TextUtils.isEmpty(upgrade.getChanges())) {
            message.append("\n\n").append(upgrade.getChanges());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }
        builder.setMessage(message.toString());
        builder.setPositiveButton(mUpdateNowLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload(upgrade, version);
                report(RESULT_UPDATE_NOW);
            }
        });
        builder.setNeutralButton(mRemindMeLaterLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                report(RESULT_REMIND_LATER);
            }
        });
        builder.setNegativeButton(mIgnoreThisVersionLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs(mActivity).edit().putInt(KEY_IGNORED_VERSION, version).apply();
                report(RESULT_IGNORED);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                report(RESULT_REMIND_LATER);
            }
        });
        builder.show();
    }

    private void startDownload(Upgrade upgrade, int version) {
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = mActivity.getFilesDir();
        }
        File apk = new File(dir, mActivity.getPackageName() + "_" + version + ".apk");
        String label = mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
        Toast.makeText(mActivity, "开始下载新版本", Toast.LENGTH_SHORT).show();
        DownloadUtil.download(mActivity, upgrade.getUrl(), apk, NOTIFY_ID, label, mLaunchActivity);
    }

    private void report(int code) {
        if (mReported) {
            return;
        }
        mReported = true;
        if (mListener != null) {
            mListener.onUpgradeResult(code);
        }
    }

    private static int parseVersion(String version) {
        if (version == null) {
            return -1;
        }
        try {
            return Integer.parseInt(version.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int installedVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int ignoredVersion(Context context) {
        return prefs(context).getInt(KEY_IGNORED_VERSION, -1);
    }
}
