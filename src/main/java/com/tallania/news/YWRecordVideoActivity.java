/*
 * Two buttons launch an external app, a camera recorder or a video picker, through start, which
 * shows a toast instead of failing when no app answers. onActivityResult takes only an OK result
 * that carries a Uri, shows a progress dialog and runs prepare on a worker thread. Back on the UI
 * thread it dismisses the dialog and, unless the screen is finishing, opens the editor and closes
 * itself. mProgress is shared by that callback and onDestroy, and both run on the UI thread.
 */
package com.tallania.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.tallania.news.helper.CustomProgress;
import com.tallania.news.helper.FileUtils;
import com.tallania.news.helper.Utils;
import com.tallania.news.quanjiao.R;

import org.fenvedor.library.debug.DEBUG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * First step of posting a video: records one with the platform's camera
 * (MediaStore.ACTION_VIDEO_CAPTURE) or picks one, copies it into the app's cache, takes its
 * length, size and first frame, and hands over to EditVideoActivity with the extras videoPath,
 * videoDuration ("mm:ss"), videoSize (bytes), isRecord (true for a recording, which
 * EditVideoActivity deletes when it is left) and framePicPath.
 */
public class YWRecordVideoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "YWRecordVideoActivity";
    /**
     * The request code is the only thing that tells a recording from a pick: it sets isRecord and
     * the file prefix, record_ or video_.
     */
    private static final int REQUEST_RECORD = 1;
    private static final int REQUEST_PICK = 2;

    private CustomProgress mProgress;

    public static void action(Activity activity) {
        Intent intent = new Intent(activity, YWRecordVideoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.views_record_video;
    }

    @Override
    public void initView() {
        findViewById(R.id.views_title_back).setOnClickListener(this);
        findViewById(R.id.views_record_capture).setOnClickListener(this);
        findViewById(R.id.views_record_pick).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.views_title_back:
                finish();
                break;
            case R.id.views_record_capture:
                start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD);
                break;
            case R.id.views_record_pick: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                start(intent, REQUEST_PICK);
                break;
            }
        }
    }

    /**
     * startActivityForResult throws ActivityNotFoundException when no installed app handles the
     * intent, for example on a device with no camera app.
     */
    private void start(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.views_record_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored without any message, and the
        // screen stays open.
        if ((requestCode != REQUEST_RECORD && requestCode != REQUEST_PICK) || resultCode != RESULT_OK) {
            return;
        }
        final Uri uri = data == null ? null : data.getData();
        // An OK result with no data or no Uri is treated as a failure and only shown as a toast.
        if (uri == null) {
            Toast.makeText(this, R.string.views_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        final boolean isRecord = requestCode == REQUEST_RECORD;
        mProgress = CustomProgress.show(this, getString(R.string.views_record_processing), false, null);
        // Copying a video takes a while: done off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent edit = prepare(uri, isRecord);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy may already have dismissed and cleared the dialog; both run on
                        // the UI thread, so this check cannot race with it.
                        if (mProgress != null) {
                            mProgress.dismiss();
                            mProgress = null;
                        }
                        // If the user left during the copy, the editor is not opened, and the
                        // copied files stay in the cache directory.
                        if (isFinishing()) {
                            return;
                        }
                        if (edit == null) {
                            Toast.makeText(YWRecordVideoActivity.this, R.string.views_record_failed,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startActivity(edit);
                        // Finishing here means that going back from the editor does not return to
                        // this chooser.
                        finish();
                    }
                });
            }
        }, "video-prepare").start();
    }

    /** Copies the video and builds the EditVideoActivity intent; null when it cannot be read. */
    private Intent prepare(Uri uri, boolean isRecord) {
        File dir = new File(Utils.getDiskCacheDir(this));
        // One timestamp names both files so they pair up: now 12345 gives record_12345.mp4 and
        // frame_12345.jpg.
        long now = System.currentTimeMillis();
        File video = new File(dir, (isRecord ? "record_" : "video_") + now + ".mp4");
        // A failed copy makes the whole result null, which the caller shows as the failure toast.
        if (!FileUtils.copy(this, uri, video)) {
            return null;
        }

        String duration = "00:00";
        String framePicPath = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null) {
                // Whole seconds, rounded down: ms 125400 gives 125 s and "02:05"; minutes are not
                // capped, so 3700 s gives "61:40".
                long seconds = Long.parseLong(ms) / 1000;
                duration = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                File pic = new File(dir, "frame_" + now + ".jpg");
                // The stream is closed in finally, so a failing compress does not leave the file
                // open, and framePicPath is set only after a successful write.
                OutputStream out = new FileOutputStream(pic);
                try {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    out.close();
                }
                framePicPath = pic.getAbsolutePath();
            }
        } catch (Exception e) {
            // Length and picture are extras; the video itself is still posted.
            DEBUG.e(TAG, "read video " + video + ": " + e.getMessage());
        } finally {
            // release is wrapped so that its own failure cannot throw out of prepare and end the
            // worker thread.
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }

        Intent intent = new Intent(this, EditVideoActivity.class);
        intent.putExtra("videoPath", video.getAbsolutePath());
        intent.putExtra("videoDuration", duration);
        // The byte count goes out as an int extra, so the editor has to read it with getIntExtra.
        intent.putExtra("videoSize", (int) video.length());
        intent.putExtra("isRecord", isRecord);
        intent.putExtra("framePicPath", framePicPath);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the window, and clearing mProgress makes
        // the pending UI callback skip its own dismiss.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        super.onDestroy();
    }
}
