/*
 * Exercises posting from MainActivity's post button: the post sheet opens a photo/text upload
 * screen or a video recorder, the test answers their picker requests, fills in the fields and
 * sends, then reads the logged-in user's posts back from the server to check what was stored.
 * openFromPostSheet builds a fresh MainActivity, taps a sheet cell and builds the activity the
 * resulting intent names. myPosts fetches getmypost synchronously with FlashHttp and parses it
 * with Parser. Tests that need a silent server point the news.server property at a loopback socket
 * that never answers, and restore the real base in finally.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import org.fenvedor.library.net.FlashHttp;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J27: posting news (photos, video) from the title bar's post button. */
@Config(shadows = PostNewsTest.ProcessMemory.class)
public class PostNewsTest extends ServerTestCase {

    /** The host answers the memory query the post screen logs on each tap, as a device does. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Returns one default MemoryInfo whatever pids are asked for, so the post screen's memory
         * logging has something to read.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            return new Debug.MemoryInfo[]{new Debug.MemoryInfo()};
        }
    }

    @Before
    public void mountStorage() {
        // Runs before each test, so each post screen finds external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void photoPostIsStoredUnderMyPosts() throws Exception {
        login("tester", "test123");
        Activity upload = openFromPostSheet(1);
        // Choosing photos opens the content picker right away, and the test answers that request.
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent data = new Intent();
        // Two picked files through ClipData give two picture cells plus the add cell.
        data.setClipData(clip(file("a.png"), file("b.png")));
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, data);
        RecyclerView grid = upload.findViewById(R.id.recyclerview);
        assertEquals(3, grid.getAdapter().getItemCount()); // two pictures and the add cell

        upload.findViewById(R.id.toolbarRight_tv).performClick();
        // Sending without a title is refused with a toast, and the screen stays open.
        assertEquals(upload.getString(R.string.e_no_title), ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.title_Et)).setText("  现场照片 ");
        ((EditText) upload.findViewById(R.id.content_Et)).setText("江边的晨雾");
        // The padded title is stored trimmed, as the check on post.getTitle() shows.
        upload.findViewById(R.id.toolbarRight_tv).performClick();
        waitFor(upload::isFinishing);

        News post = myPosts().get(0);
        assertEquals("现场照片", post.getTitle());
        // The stored picture URL points into the server's files path, so the upload reached the
        // server.
        assertTrue(post.getImg(0).contains("/files/"));
    }

    @Test
    public void videoPostIsStoredUnderMyPosts() throws Exception {
        login("reader", "reader123");
        Activity record = openFromPostSheet(2);
        record.findViewById(R.id.views_record_pick).performClick();
        Intent picker = shadowOf(record).getNextStartedActivityForResult().intent;
        File video = file("clip.mp4");
        // 3 << 19 is 1572864 bytes, which is 1.5 × 1048576, so the size shows as 1.5MB.
        Files.write(video.toPath(), new byte[3 << 19]); // 1.5 MB
        shadowOf(record).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // After a valid pick the recorder finishes and starts the edit screen, whose intent is
        // taken next.
        waitFor(record::isFinishing);
        Intent next = shadowOf(record).getNextStartedActivity();
        Locale locale = Locale.getDefault();
        // The edit screen is created under a locale that uses a decimal comma; the size must still
        // read "1.5MB", so its formatting does not follow the default locale. The locale is
        // restored in finally.
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        Activity edit;
        try {
            edit = Robolectric.buildActivity(EditVideoActivity.class, next).setup().get();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("1.5MB", ((TextView) edit.findViewById(R.id.tvvideosize)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_sendmessage)).setText("晨练");
        edit.findViewById(R.id.eimgxie).performClick();
        waitFor(edit::isFinishing);

        News post = myPosts().get(0);
        assertEquals("晨练", post.getTitle());
        // A video post is stored with type 0.
        assertEquals(0, post.getType());
    }

    @Test
    public void textPostNeedsContentAndNoPicture() throws Exception {
        login("zhaomin", "zhaomin123");
        Activity upload = openFromPostSheet(0);
        // Choosing text starts no picker; one opens only from the add cell.
        assertEquals(null, shadowOf(upload).getNextStartedActivityForResult()); // waits for the add cell
        ((EditText) upload.findViewById(R.id.title_Et)).setText("路况");
        upload.findViewById(R.id.toolbarRight_tv).performClick();
        // A title without content is refused with e_no_news.
        assertEquals(upload.getString(R.string.e_no_news), ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.content_Et)).setText("环城路畅通");
        upload.findViewById(R.id.toolbarRight_tv).performClick();
        waitFor(upload::isFinishing);
        News post = myPosts().get(0);
        assertEquals("路况", post.getTitle());
        // A post without pictures stores an empty first image.
        assertEquals("", post.getImg(0));
    }

    @Test
    public void gridTakesAtMostEightPicturesAndDeleteBringsBackTheAddCell() throws Exception {
        login("sunhao", "sunhao123");
        Activity upload = openFromPostSheet(0);
        RecyclerView grid = upload.findViewById(R.id.recyclerview);
        // The grid is measured and laid out by hand at 480×2000, so its cells exist as children
        // that can be clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 2000);
        grid.getChildAt(0).performClick(); // the add cell opens the picker
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        File[] nine = new File[9];
        // Nine files are picked, but the adapter keeps eight, and at eight the add cell
        // disappears.
        for (int i = 0; i < 9; i++) nine[i] = file("p" + i + ".png");
        Intent data = new Intent();
        data.setClipData(clip(nine));
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, data);
        assertEquals(8, grid.getAdapter().getItemCount()); // eight pictures, no add cell
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 2000);
        // Deleting one picture leaves seven, and the add cell returns, so the count stays 8.
        grid.getChildAt(0).findViewById(R.id.views_grid_delete).performClick();
        assertEquals(8, grid.getAdapter().getItemCount()); // seven pictures and the add cell
    }

    @Test
    public void cancellingTheUploadKeepsTheDraft() throws Exception {
        login("tester", "test123");
        Activity upload = openFromPostSheet(0);
        ((EditText) upload.findViewById(R.id.title_Et)).setText("草稿");
        ((EditText) upload.findViewById(R.id.content_Et)).setText("未完");
        // With a backlog of 5 and no accept, the system takes the connection but no answer ever
        // comes, so the upload waits with its progress dialog showing.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("news.server", "http://127.0.0.1:" + silent.getLocalPort()); // never answers
            upload.findViewById(R.id.toolbarRight_tv).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Cancelling the progress dialog and idling the looper must abort the send with a
            // canceled toast, keep the screen and its draft, and still allow a later send to the
            // real server.
            progress.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("news.server", server.getBaseUrl());
        }
        assertEquals(upload.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());
        upload.findViewById(R.id.toolbarRight_tv).performClick(); // send again
        waitFor(upload::isFinishing);
    }

    @Test
    public void leavingDuringAnUploadDropsItsAnswer() throws Exception {
        // The upload screen is built directly with selectType 11, without going through the sheet.
        ActivityController<PhotoUploadActivity> screen = Robolectric.buildActivity(PhotoUploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoUploadActivity.class).putExtra("selectType", 11)).setup();
        Activity upload = screen.get();
        ((EditText) upload.findViewById(R.id.title_Et)).setText("草稿");
        ((EditText) upload.findViewById(R.id.content_Et)).setText("未完");
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("news.server", "http://127.0.0.1:" + silent.getLocalPort()); // never answers; closing it fails the upload
            upload.findViewById(R.id.toolbarRight_tv).performClick();
            // Back during an upload asks for confirmation; btn_ok abandons the edit, and the
            // screen is then destroyed while the request is still pending.
            upload.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // 放弃编辑
            // Closing the socket at the end of the try makes the pending upload fail after the
            // screen is gone.
            screen.pause().stop().destroy();
        }
        // The dialog count taken before the answer arrives must not grow afterwards, so the failed
        // answer shows nothing on the destroyed screen.
        int dialogs = ShadowDialog.getShownDialogs().size();
        waitForAnswers();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void postingNeedsLoginAndAVideoAndATitle() throws Exception {
        App.instance().setUser(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a user, the post button shows the fragment tagged "login" instead of the sheet.
        main.findViewById(R.id.action_post_news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("login") != null);

        login("lihua", "lihua123");
        Activity record = openFromPostSheet(2);
        record.findViewById(R.id.views_record_pick).performClick();
        Intent picker = shadowOf(record).getNextStartedActivityForResult().intent;
        // A picker result that carries no data gives the views_record_failed toast.
        shadowOf(record).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals(record.getString(R.string.views_record_failed), ShadowToast.getTextOfLatestToast());

        // An edit screen started without videoPath shows an invalid-path toast; with a path but no
        // title, sending is refused and the screen stays open.
        Robolectric.buildActivity(EditVideoActivity.class, new Intent(record, EditVideoActivity.class)).setup();
        assertEquals("视频路径无效", ShadowToast.getTextOfLatestToast());
        Intent edit = new Intent(record, EditVideoActivity.class).putExtra("videoPath", file("v.mp4").getPath());
        Activity editor = Robolectric.buildActivity(EditVideoActivity.class, edit).setup().get();
        editor.findViewById(R.id.eimgxie).performClick();
        assertEquals(editor.getString(R.string.e_no_title), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /** Opens the post sheet from MainActivity's title bar and taps item, returning the screen it opens. */
    private static Activity openFromPostSheet(int item) {
        // Each call builds its own MainActivity, and the sheet is read as the latest dialog.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_post_news).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = sheet.findViewById(R.id.share_gridview);
        grid.performItemClick(grid.getChildAt(item), item, item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(intentClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // An unknown class name fails the test through AssertionError instead of a checked
            // exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ArrayList<News> myPosts() {
        StringBuilder body = new StringBuilder();
        // A direct, blocking get with the logged-in user's URL, page 1 of 20; focus is passed as
        // null, so only the news list is filled.
        int code = new FlashHttp().get(Protocol.genUserPageUrl("getmypost", null, 1, 20), body);
        ArrayList<News> list = new ArrayList<>();
        assertTrue(Parser.parseNewsList(body.toString(), code, list, null).isSuccess());
        return list;
    }

    private static File file(String name) throws Exception {
        // Files live under the app's files directory and hold "data of" plus their name, so none
        // of them is empty.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), ("data of " + name).getBytes());
        return f;
    }

    private static ClipData clip(File... files) {
        // The first file creates the ClipData with an empty label and the rest are added as items,
        // so at least one file is needed.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        return clip;
    }
}
