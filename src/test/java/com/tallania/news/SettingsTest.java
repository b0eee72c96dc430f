/*
 * Checks the settings page's cache clearing, About page and upgrade flow against the test server,
 * which offers version 1.1. Every MainActivity built here runs a start-up upgrade check that
 * raises a dialog titled 新闻. openAbout puts that dialog off with its neutral button first, so a
 * later dialog titled 检查更新 can only be About's own. openMine and openAbout walk from the toolbar
 * to the settings page, and from its About entry to AboutActivity, using the intent the click
 * queued. The outcome of each version check is told apart by the toast it ends with.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tallania.news.quanjiao.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的: J29 clear cache, J30 about, J31 upgrade. */
public class SettingsTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clearCacheEmptiesItAndShowsTheNewSize() throws Exception {
        // 4096 bytes are written before MainActivity is built, so the size shown on the settings
        // page is above 0K.
        File cached = new File(app.getCacheDir(), "page.html");
        Files.write(cached.toPath(), new byte[4096]);
        MainActivity main = openMine();
        TextView size = main.findViewById(R.id.action_clear_size);
        assertNotEquals("0K", size.getText().toString());
        main.findViewById(R.id.action_clear_cache).performClick();
        // The size label is refreshed in the same click, with no need to idle the looper.
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0K", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void aboutShowsTheVersionAndUpdateDownloadsAndInstalls() throws Exception {
        AboutActivity about = openAbout();
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
        TextView name = about.findViewById(R.id.text_name);
        // Tapping the app name toasts the name's own text.
        name.performClick();
        assertEquals(name.getText().toString(), ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.btn_check_update).performClick();
        assertEquals(app.getString(R.string.check_upgrading), ShadowToast.getTextOfLatestToast());
        // Waiting on the title skips the start-up dialog, which openAbout has already put off.
        AlertDialog dialog = waitForUpgradeDialog("检查更新");
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("发现新版本 1.1"));
        // The positive button starts downloading the offered package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification can be shown before it has a content intent, so the wait is for one that
        // carries it.
        waitFor(() -> nm.getActiveNotifications().length > 0
                && nm.getActiveNotifications()[0].getNotification().contentIntent != null);
        Notification done = nm.getActiveNotifications()[0].getNotification();
        done.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        File apk = new File(open.getStringExtra("installapk"));
        // Equal length with the server's file shows that the whole package was downloaded to the
        // path passed as installapk.
        assertEquals(new File("stubs/server/data/files/apk/news-1.1.apk").length(), apk.length());
        // MainActivity, given the intent carrying installapk, starts the package installer.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed to the installer through a content URI rather than a file path.
        assertEquals("content", install.getData().getScheme());
        Robolectric.buildActivity(MainActivity.class, open).setup(); // the same file installs once
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autoCheckAtStartOffersTheUpdateAndIgnoredVersionIsNotOfferedAgain() {
        // At start-up the check offers the update on its own, with no click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The negative button ignores this version, and the version code is saved under
        // ignored_version; the test expects 2.
        waitForUpgradeDialog("新闻").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, app.getSharedPreferences("upgrade", 0).getInt("ignored_version", -1));
        // A later manual check from About finds the ignored version and ends with update_ignored
        // instead of a dialog.
        checkFromAbout(main, R.string.update_ignored);
    }

    @Test
    public void servedVersionNotNewerIsAlreadyNewest() {
        // The installed versionCode is forced to 2 and then 3, so the served version is neither
        // newer case.
        for (int installed : new int[]{2, 3}) { // 101 the same, 102 newer than served
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = installed;
            // Cleared so a toast from the previous round cannot satisfy this round's wait.
            ShadowToast.reset();
            checkFromAbout(Robolectric.buildActivity(MainActivity.class).setup().get(), R.string.update_newest);
        }
        // Neither the start-up check nor About's check raised any dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** About's check-update button: waits for the toast it ends with. */
    private void checkFromAbout(MainActivity main, int toast) {
        openAbout(main).findViewById(R.id.btn_check_update).performClick();
        // The check's answer arrives on a background thread, so the main looper is run until its
        // closing toast appears.
        waitFor(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    private MainActivity openMine() {
        return openMine(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static MainActivity openMine(MainActivity main) {
        main.findViewById(R.id.toolbar_layout).findViewById(R.id.action_news).performClick();
        // Idling the main looper lets the switched-to page bind its views before callers look them
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** About over a MainActivity whose start-up check has offered 1.1 and was put off, so the next dialog is About's. */
    private AboutActivity openAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The neutral button closes the start-up offer without saving an ignored version.
        waitForUpgradeDialog("新闻").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        return openAbout(main);
    }

    private AboutActivity openAbout(MainActivity main) {
        openMine(main).findViewById(R.id.action_about).performClick();
        // The click only queues the intent, so AboutActivity is built from it by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    private static AlertDialog waitForUpgradeDialog(String title) {
        // The title is compared because the latest dialog may still be the start-up one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
