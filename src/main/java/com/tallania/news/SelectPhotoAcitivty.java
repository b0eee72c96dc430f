package com.tallania.news;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallania.news.helper.FileUtils;
import com.tallania.news.helper.Utils;
import com.tallania.news.quanjiao.R;

import java.io.File;

/**
 * Picks an image for the user's avatar or background (String extra "cmd": "changeportrait" or
 * "changeuserbgimg") through the platform's picker, copies it to a temporary file and finishes
 * with result code RESULT_PHOTO (11) and the file's path in the String extra "tempPath". Cancelled
 * or unreadable, it finishes with RESULT_CANCELED.
 */
public class SelectPhotoAcitivty extends BaseActivity {

    public static final int RESULT_PHOTO = 11;
    public static final String KEY_TEMP_PATH = "tempPath";
    public static final String KEY_CMD = "cmd";

    private static final int REQUEST_PICK = 1;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File file = copyToTemp(uri);
        if (file == null) {
            Toast.makeText(this, R.string.views_photo_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(KEY_TEMP_PATH, file.getAbsolutePath());
            setResult(RESULT_PHOTO, result);
        }
        finish();
    }

    /** Copies the picked image into the app's cache; null when it cannot be read. */
    private File copyToTemp(Uri uri) {
        String cmd = getIntent().getStringExtra(KEY_CMD);
        File file = new File(Utils.getDiskCacheDir(this), (TextUtils.isEmpty(cmd) ? "photo" : cmd) + "_" + System.currentTimeMillis() + ".jpg");
        return FileUtils.copy(this, uri, file) ? file : null;
    }
}
