/*
 * Shows the installed version name under an about title and lets the user start an update check.
 * The check is built lazily in checkUpgrade: an UpgradeManager is configured with the server check
 * URL and the dialog labels, and its listener turns the result code into a toast and drops the
 * manager, so a non-null mUpdator marks a check in progress. Page enter and leave events go to UT
 * from onResume and onPause.
 */
package com.tallania.news;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.quanjiao.R;
import com.ut.UT;

import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;
import org.fenvedor.upgrade.IUpgradeListener;
import org.fenvedor.upgrade.UpgradeManager;

public class FeedBackActivity extends BaseActivity {
    private static final String TAG = "AboutActivity";
    /**
     * Non-null only while a version check is running; reset to null in onUpgradeResult.
     */
    private UpgradeManager mUpdator;

    public static void action(Context context, String name) {
    	App.instance().setNew(false);
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        TextView mTextTitle = (TextView) findViewById(R.id.titlebar_text);
        mTextTitle.setText(R.string.action_about);
        ImageView mImageHome = (ImageView) findViewById(R.id.titlebar_bt);
        mImageHome.setImageResource(R.drawable.ic_back_white);
        TextView textView = (TextView) findViewById(R.id.text_version);
        mImageHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        // The version text is the app_version string, a space, then versionName; if the package
        // lookup fails, the text view keeps its layout value.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            String versionName =packageInfo.versionName;
            String text = getResources().getString(R.string.app_version);
            text = text+" "+versionName;
            textView.setText(text);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Button btnCheck = (Button) findViewById(R.id.btn_check_update);
        btnCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkUpgrade();
			}
		});
    }

	@Override
	public int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	public void initView() {
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home item acts like the back key; the call still falls through to the
            // default handling afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Leave and enter are reported with the same TAG, so each visit forms one matching pair.
        UT.Page.leave(this, TAG);
        super.onPause();
    }

    @Override
    protected void onResume() {
        UT.Page.enter(this, TAG);
        super.onResume();
    }
    private void checkUpgrade() {
        if (!Connectivity.isConnected(this)) {
            Utils.notifyNoNetwork(this);
        } else {
            // The toast shows on every tap, but a new check starts only when none is pending.
            Toast.makeText(this, R.string.check_upgrading, Toast.LENGTH_LONG).show();
            if (mUpdator == null) {
                mUpdator = new UpgradeManager(this, MainActivity.class);
                String url = Protocol.genCheckUpgrade();
                DEBUG.i(TAG, "check upgrade:" + url);
                mUpdator.setCheckUrl(url);
                Resources res = getResources();
                mUpdator.setTitle(res.getString(R.string.btn_checkupdate));
                mUpdator.setRemindMeLaterLabel(res.getString(R.string.btn_remind_later));
                mUpdator.setUpdateNowLabel(res.getString(R.string.btn_update_now));
                mUpdator.setIgnoreThisVersionLabel(res.getString(R.string.btn_ignore_version));
                mUpdator.setUpgradeListener(new IUpgradeListener() {

                    @Override
                    public void onUpgradeResult(int code) {
                        int label = 0;
                        // RESULT_NEWEST and RESULT_NO_NEWER both report being up to date; any
                        // other code leaves label at 0 and shows no toast.
                        switch (code) {
							case UpgradeManager.RESULT_NEWEST:
							    DEBUG.i(TAG, "code:" + code);
							    label = R.string.update_newest;
							    break;
							case UpgradeManager.RESULT_NO_NEWER:
							    label = R.string.update_newest;
							    DEBUG.i(TAG, "code:" + code);
							    
							    break;
							case UpgradeManager.RESULT_IGNORED:
							    label = R.string.update_ignored;
							    break;
                        }
                        // Dropped for every result, so the next tap builds and configures a new
                        // manager.
                        mUpdator = null;
                        if (label > 0) {
                            Toast.makeText(FeedBackActivity.this, label, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                mUpdator.checkVersion();
            }
        }
    }
}
