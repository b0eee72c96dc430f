/*
 * A compose screen for posting a news item with a title, body text and attached media, uploaded as
 * one multipart request. initView reads selectType, sets the selection cap and may open the
 * PictureSelector gallery at once. The picked media come back through onActivityResult, replace
 * mItems and are shown in a GridImageAdapter grid. onSend checks the inputs, shows a progress
 * dialog that can be cancelled and sends the text pairs plus one file part per item through
 * HttpHelper. onHttpFinished then closes the screen, reports an expired login, or shows the error.
 * mProgress is not null only while an upload is running, which keeps a second send from starting.
 */
package com.tallania.news;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tallania.news.adapter.GridImageAdapter;
import com.tallania.news.helper.CustomProgress;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.FullyGridLayoutManager;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.quanjiao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.FlashHttp;

public class PhotoUploadActivity extends BaseActivity implements HttpHelper.HttpListener, View.OnClickListener {
    private static final String TAG = "PhotoUploadActivity";

    //拍照的照片路径
    private String IMAGE_FILE_LOCATION;

    /**
     * The currently attached media. A gallery result replaces the whole list, it is saved and
     * restored across state changes, and it is passed back to the selector as the preselection.
     */
    private ArrayList<LocalMedia> mItems = new ArrayList<>();

    public static final  int TAKE_BIG_PICTURE = 1;
    public static final  int CROP_BIG_PICTURE = 3;
    public static final  int CHOOSE_BIG_PICTURE = 5;
    private static final int TAKE_SMALL_PICTURE = 2;
    private static final int CROP_SMALL_PICTURE = 4;
    private static final int CHOOSE_SMALL_PICTURE = 6;
    public static final int REQUEST_USER_EXPIRED = 7;

    public static final int PICK_IMAGE = 8;
    public static final int PICK_VIDEO = 9;

    /**
     * Not null only between the start of onSend and the finish, cancel or destroy that dismisses
     * it, which is the check onSend uses to refuse a second upload.
     */
    private CustomProgress mProgress;
    protected HttpHelper mHttpHelper;

    @BindView(R.id.titlebar_text)
    TextView mTitlebar_text;

    @BindView(R.id.titlebar_bt)
    ImageView mBackBt;

    @BindView(R.id.toolbarRight_tv)
    TextView mTitlebar_rTv;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.content_Et)
    EditText mContent;
    @BindView(R.id.title_Et)
    EditText mTitle;

    private boolean mbVideo = false;
    private GridImageAdapter mAdapter;

    /**
     * Public, static and changeable: initView overwrites it for each opening, and
     * PhotoSelectActivity reads it as its cap, so both screens see the value from the most recent
     * initView.
     */
    public static int MAX_NUM_ITEMS = 8;

	/**
	 * The caller must be a FragmentActivity, or the cast for the slide-in transition throws
	 * ClassCastException after the activity has already been started.
	 */
	public static void action(Activity context, int requestCode,int selectType) {
		Intent intent = new Intent(context, PhotoUploadActivity.class);
        intent.putExtra("selectType",selectType);
		context.startActivityForResult(intent, requestCode);
        ((FragmentActivity)context).overridePendingTransition(R.anim.slide_in_right, 0);
	}

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_upload;
    }
    @Override
    public void initView() {
        // Defaults to 1 when the extra is missing. A value equal to PictureMimeType.ofImage()
        // allows 8 items and opens the gallery immediately; 11 allows 8 items of the image type
        // without opening the gallery; any other value allows 1 item.
        selectType = getIntent().getIntExtra("selectType",1);
        if (selectType== PictureMimeType.ofImage()){
            MAX_NUM_ITEMS = 8;
            selectPicture();
        }else if (selectType==11){
            MAX_NUM_ITEMS = 8;
            selectType= PictureMimeType.ofImage();
        }else{
            MAX_NUM_ITEMS = 1;
        }
        // Without mounted external storage the screen shows a toast and closes, even though the
        // image branch above has already launched the gallery.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            IMAGE_FILE_LOCATION = "file://" + Environment.getExternalStorageDirectory().getPath() + "/";

            mBackBt.setOnClickListener(this);
            mTitlebar_text.setText("现场发稿");
            mTitlebar_rTv.setText("发布");
            mTitlebar_rTv.setOnClickListener(this);

            // Four-column grid; the adapter gets the same cap as the selector, so both limit the
            // count to MAX_NUM_ITEMS.
            FullyGridLayoutManager manager=new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL,false);
            mRecyclerView.setLayoutManager(manager);

            mAdapter = new GridImageAdapter(this,onAddPicClickListener);
            mAdapter.setSelectMax(MAX_NUM_ITEMS);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            Toast.makeText(this, R.string.e_no_sdcard, Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Type 0 is the add tile and reopens the gallery; type 1 deletes the item at the given
     * position from mItems and notifies the adapter of that single removal.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener=new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            switch (type) {
                case 0:
                    selectPicture();

                    break;
                case 1:
                    Log.i("删除的下标---->", "" + position);
                    // 删除选中的条目
                    mItems.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    break;

            }

        }
    };

    @Override
    public void onClick(View v) {
        // Logs memory use on every click before handling it.
        showMem();
        switch (v.getId()) {
            case R.id.titlebar_bt: {
                onBackPressed();
                break;
            }
            case R.id.toolbarRight_tv:
            case R.id.btn_send: {
                onSend();
                break;
            }
            default:
                break;
        }
    }


    /**
     * Asks ActivityManager about this process only, so the result array holds one entry, read at
     * index 0.
     */
    private void showMem() {
        int pid = android.os.Process.myPid();
        int[] pids = {pid};
        ActivityManager mAM = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        Debug.MemoryInfo[] myMemInfo = mAM.getProcessMemoryInfo(pids);
        DEBUG.e(TAG, "dalvikPss (beginning) = " + myMemInfo[0].dalvikPss);

    }





    private void onSend() {
        // An upload is already in flight, so the click is ignored.
        if(mProgress != null) {
            return;
        }

        Utils.hideSoftKeyboard(this, mContent);

        String content = mContent.getEditableText().toString();
        // Only the title is trimmed, so a title of spaces is rejected, while body text of spaces
        // passes the empty check.
        String title = mTitle.getEditableText().toString().trim();
        if("".equals(title)||title==null){
            Toast.makeText(this, R.string.e_no_title, Toast.LENGTH_LONG).show();
            return;
        }

        if("".equals(content)||content==null) {
            //没有输入新闻，不允许上传
            Toast.makeText(this, R.string.e_no_news, Toast.LENGTH_LONG).show();
            return;
        }

        // Cancelling the dialog runs mCancelListener, which calls cancelSend.
        mProgress = CustomProgress.show(this, "正在上传...", true, mCancelListener);

        List<NameValuePair> textParam = new ArrayList<NameValuePair>();
        textParam.add(new BasicNameValuePair("content", content));
        textParam.add(new BasicNameValuePair("title", title));

        // Part names are numbered from 1, so the third image is sent as "img3"; only images get
        // considerExif(true).
        int num = mItems.size();
        FlashHttp.FileInfo[] files = new FlashHttp.FileInfo[num];
        for(int i = 0; i < num; i++) {
            LocalMedia localMedia = mItems.get(i);
            String media = localMedia.getPath();
            if (selectType==2){
                files[i] = new FlashHttp.FileInfo(new File(media), "video" + (i+1));
            }else if (selectType==1){
                files[i] = new FlashHttp.FileInfo(new File(media), "img" + (i+1));
                files[i].considerExif(true);
            }else if (selectType==3){
                files[i] = new FlashHttp.FileInfo(new File(media), "audio" + (i+1));
            }
        }

        // The "postnews" command both builds the URL and is handed to HttpHelper, which returns it
        // as cmd in onHttpFinished.
        String url = Protocol.genUserApiUrl("postnews", null, null);

        // HttpHelper reports back to this activity through onHttpFinished.
        mHttpHelper = new HttpHelper("postnews", this, textParam, files, 0);
        mHttpHelper.request(url);
    }

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            cancelSend();

        }
    };

    /**
     * Clearing mProgress re-enables onSend. This is reached only from the dialog's cancel
     * listener, so mProgress is set when it runs.
     */
    private void cancelSend() {
        if(mHttpHelper != null) {
            mHttpHelper.cancel();
        }
        mProgress.dismiss();
        mProgress = null;

        Toast.makeText(this, R.string.canceled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Leaves at once only when there are no media, no body text and no title; otherwise it
        // asks first, and only the dialog's btn_ok closes the screen.
        if(mItems.size() <= 0 && mContent.getEditableText().toString().length() <= 0&&mTitle.getEditableText().toString().length() <= 0) {
            super.onBackPressed();
        } else {

            String message = "您确定要放弃编辑吗？";
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_ok) {
                        finish();
                    }

                }
            };
            FlashAlert.showAsk(this, message, null, null, 0, listener, null);
        }
    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replaces mItems with the list saved under "items" and pushes it to the adapter only when
        // it is not empty.
        mItems = (ArrayList<LocalMedia>) savedInstanceState.getSerializable("items");
        if(mItems.size() > 0) {
            mAdapter.setList(mItems);
            mAdapter.notifyDataSetChanged();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //这里需要保存list
        outState.putSerializable("items", mItems);
        super.onSaveInstanceState(outState);

    }


    @Override
    protected void onDestroy() {
        DEBUG.i(TAG, "onDestroy...");

        // Dismiss the progress dialog so it is not left showing over a destroyed activity, and
        // drop the upload so its answer does not reach this screen.
        if(mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        if(mHttpHelper != null) {
            mHttpHelper.cancel();
        }

        super.onDestroy();
    }


    @Override
    public void onHttpFinished(final String cmd, final String json, final int code, int position) {
        // Combines the response body and the HTTP code into one parsed result whose code is
        // checked below.
        Parser.ParsedResult parsed = Parser.parseCode(json, code);

        if(parsed.isSuccess()) {
            // On success the inputs are cleared and the screen closes. The (0, 0) transition set
            // after finish() replaces the slide-out that finish() requests.
            mItems.clear();
            mTitle.setText("");
            mContent.setText("");

            finish();
            overridePendingTransition(0, 0);
        } else if (parsed.code == ErrorMessage.E_USER_EXPIRED){
            setResult(RESULT_OK);
            finish();

        } else {
            String errMessage = parsed.getErrorMessage();
            FlashAlert.showAlert(this, errMessage, null, 0, null, null);
        }

        // The dialog is dismissed on every outcome, so the user can send again after a failure.
        if(mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }

    }



    /**
     * Removes the element that equals the view's tag from mItems; the adapter is not notified
     * here.
     */
    private void remove(View view,boolean deleteFile) {
        mItems.remove(view.getTag());
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with code 188 from selectPicture is handled, and it replaces
        // the list instead of adding to it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    mItems=(ArrayList<LocalMedia>)PictureSelector.obtainMultipleResult(data);
                    if(mItems!=null){
                        mAdapter.setList(mItems);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

    }

    /**
     * Sets the gallery's media type and, in onSend, picks each part name; initView overwrites it
     * from the intent.
     */
    private int selectType = PictureMimeType.ofImage();

    private void selectPicture(){
        // Opens the gallery with a cap of MAX_NUM_ITEMS, a minimum of one, multiple selection and
        // mItems preselected; the result arrives in onActivityResult under code 188.
        PictureSelector.create(this)
                .openGallery(selectType)
                .theme(R.style.picture_default_style)
                .maxSelectNum(MAX_NUM_ITEMS)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(2)// 多选
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(true)// 是否可预览视频 true or false
                .enablePreviewAudio(true) // 是否可播放音频 true or false
                .compressGrade(3)// luban压缩档次
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪 true or false
                .compress(false)// 是否压缩 true or false
                .compressMode(2)// 压缩模式
                .glideOverride(200, 200)// glide 加载宽高
                .withAspectRatio(1, 1)// 裁剪比例
                .hideBottomControls(false)// 是否隐藏uCrop工具栏
                .isGif(true)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)//是否开启点击声音 true or false
                .selectionMedia(mItems)// 是否传入已选图片 List<LocalMedia> list
                .forResult(188);//结果回调onActivityResult code
    }

    /**
     * Every path that closes the screen goes through here, so each exit slides out to the right
     * unless the caller sets another transition afterwards.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }


}
