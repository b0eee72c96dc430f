/*
 * Shows the about screen: a titlebar whose button closes the activity, a version line built from
 * the installed package info, and a button that runs a manual upgrade check. Opening through
 * action first clears the app's new flag. The activity reports page enter and leave to UT on
 * resume and pause. The upgrade check needs a network connection; it builds a fresh
 * UpgradeManager, sets its URL and dialog labels before calling checkVersion, and its listener
 * turns the result code into a toast and drops the manager reference.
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

public class AboutActivity extends BaseActivity {

    /**
     * Clears the app-wide new flag before starting the screen.
     */
    public static void action(Context context, String from) {
        App.instance().setNew(false);
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId(){
        return R.layout.activity_about;
    }

    @Override
    public void initView(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout that getLayoutId returns.
        setContentView(R.layout.activity_about);

        TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
        titlebar_text.setText(R.string.action_about);

        ImageView mImageHome = (ImageView)findViewById(R.id.titlebar_bt);
        mImageHome.setImageResource(R.drawable.ic_back_white);

        TextView versionNameTextView = (TextView) findViewById(R.id.text_version);

        // The titlebar button acts as back: it closes the activity with the exit animation set in
        // finish.
        mImageHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The version line is the app_version label, a space, then the package versionName; a
        // label "Version" with versionName "1.2" gives "Version 1.2". If the package lookup fails,
        // the stack trace is printed and the text view keeps its layout text.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info;
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String versionName = info.versionName;
            Resources res = this.getResources();
            String version = res.getString(R.string.app_version);
            version = version + " " + versionName;

            versionNameTextView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        Button checkUpgrade = (Button) findViewById(R.id.btn_check_update);
        checkUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkUpgrade();

            }
        });

        text_name = (TextView)findViewById(R.id.text_name);
        // Tapping the name shows its full text in a long toast.
        text_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AboutActivity.this, text_name.getText().toString(), Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Leave is reported before super.onPause, mirroring onResume, which reports enter before
        // super.onResume; both use TAG as the page name.
        UT.Page.leave(this, TAG);
        super.onPause();
    }

    @Override
    protected void onResume() {
        UT.Page.enter(this, TAG);
        super.onResume();
    }

    /**
     * Set on each check and cleared in the listener once a result arrives.
     */
    private UpgradeManager mUpdator;

    private void checkUpgrade() {

        // Without a connection the user is told and no manager is created.
        if (Connectivity.isConnected(this) == false) {
            Utils.notifyNoNetwork(this);
            return;
        }

        Toast.makeText(AboutActivity.this, R.string.check_upgrading,
                Toast.LENGTH_LONG).show();

        // Each call replaces any previous manager, so an earlier check's listener can clear this
        // newer reference.
        mUpdator = new UpgradeManager(this, MainActivity.class);
        String url = Protocol.genCheckUpgrade();
        DEBUG.i(TAG, "check upgrade:" + url);

        mUpdator.setCheckUrl(url);

        Resources resource = this.getResources();
        // Manual mode; the labels below are for the dialog the manager shows.
        mUpdator.setAuto(false);
        mUpdator.setTitle(resource.getString(R.string.btn_checkupdate));
        mUpdator.setRemindMeLaterLabel(resource
                .getString(R.string.btn_remind_later));
        mUpdator.setUpdateNowLabel(resource.getString(R.string.btn_update_now));
        mUpdator.setIgnoreThisVersionLabel(resource
                .getString(R.string.btn_ignore_version));

        mUpdator.setUpgradeListener(new IUpgradeListener() {
            @Override
            public void onUpgradeResult(int code) {
                int msgid = 0;
                // RESULT_NEWEST and RESULT_NO_NEWER both map to the same up-to-date message; any
                // other code leaves msgid at 0, so no toast is shown.
                switch (code) {
                    case UpgradeManager.RESULT_NEWEST:
                        DEBUG.i(TAG, "code:" + code);
                        msgid = R.string.update_newest;
                        break;
                    case UpgradeManager.RESULT_NO_NEWER:
                        msgid = R.string.update_newest;
                        DEBUG.i(TAG, "code:" + code);
                        break;
                    case UpgradeManager.RESULT_IGNORED:
                        msgid = R.string.update_ignored;
                        break;
                }

                mUpdator = null;

                if (msgid > 0) {
                    Toast.makeText(AboutActivity.this, msgid,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Called last, after the URL, labels and listener are set.
        mUpdator.checkVersion();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing screen slides out to the right, with no animation
        // for the screen beneath.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    private static final String TAG = "AboutActivity";
    private TextView text_name;
}
