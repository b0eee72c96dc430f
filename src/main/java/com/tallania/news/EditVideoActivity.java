/*
 * Shows a recorded or chosen video before upload: it reads the path, size, duration and frame
 * picture from the launching intent, plays the video, and posts a title plus the video file
 * through HttpHelper, whose reply comes back in onHttpFinished. The mProgress field doubles as the
 * in-flight flag: onSend only starts a request while it is null, and the cancel path and every
 * reply branch set it back to null. Leaving by the back arrow or the back key deletes the frame
 * picture, and deletes the video too when isRecord is set.
 */
package com.tallania.news;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallania.news.helper.CustomProgress;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.quanjiao.R;
import com.tallania.news.view.CommonVideoView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.FlashHttp;

public class EditVideoActivity extends BaseActivity implements HttpHelper.HttpListener{
	
	private EditText edit_content;
    private CommonVideoView videoView;
    private ImageView imageviewvideo;
	protected HttpHelper mHttpHelper;
	private CustomProgress mProgress;
	private TextView eimgxie;
	
	private String videoPath;
	/**
	 * Set from the intent; only when true is the video file deleted on leaving, so a video not
	 * recorded here stays on disk.
	 */
	private boolean isRecord = false;
	private TextView tvvideosize;
	private TextView tvlztime;
	public final static int SIZETYPE_B = 1;//获取文件大小单位为B的double值
	public final static int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
	public final static int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
	public final static int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值
	
	/**
	 * Path of a frame picture passed in by the caller; it is deleted on back, on success and on an
	 * expired-session reply, but kept after other upload errors, when the screen stays open.
	 */
	private String framePicPath;
	
	public static final String TAG ="EditVideoActivity";   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editvideo);
		videoView = (CommonVideoView) findViewById(R.id.vv_play);
		
		 
		ImageView  backtv = (ImageView) findViewById(R.id.backtv);
		
		backtv.setOnClickListener(new View.OnClickListener() {
            
        	@Override
            public void onClick(View v) {
               
        		// The same cleanup runs in onKeyDown for the hardware back key.
        		if(!TextUtils.isEmpty(videoPath)&&isRecord){
        			File f=new File(videoPath);
     		        f.delete();
     		    }
        		if(!TextUtils.isEmpty(framePicPath)){
        			File fp=new File(framePicPath);
		  		    fp.delete();
        		}
        		finish();
            }
        });
		String videoDuration = getIntent().getStringExtra("videoDuration");
		// Size arrives in bytes as an int and defaults to 0, which shows as 0.0MB; for example
		// 1,500,000 bytes becomes 1.43MB.
		int videoSize= getIntent().getIntExtra("videoSize",0);		
		double videofilesize=formatFileSize(videoSize,EditVideoActivity.SIZETYPE_MB);
		videoPath = getIntent().getStringExtra("videoPath");
		isRecord = getIntent().getBooleanExtra("isRecord", false);
		framePicPath = getIntent().getStringExtra("framePicPath");

		tvvideosize=(TextView)findViewById(R.id.tvvideosize);
		
		tvlztime=(TextView)findViewById(R.id.tvlztime);

		tvvideosize.setText(videofilesize+"MB");
		tvlztime.setText(videoDuration);
        DEBUG.e(TAG,videoPath);
        initSendButton();
        // Without a path nothing plays, and the send button also refuses to upload in that case.
        if(!TextUtils.isEmpty(videoPath)){
		//通知媒体库扫描视频文件
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
		videoView.start(videoPath);
        }else{
        	Toast.makeText(this, "视频路径无效", Toast.LENGTH_SHORT).show();
        }
	}
	   	
    
	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void initView() {
		
	}
	
	
	private void initSendButton() {
		edit_content = (EditText) findViewById(R.id.et_sendmessage);
		eimgxie = (TextView) findViewById(R.id.eimgxie);
		eimgxie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				if(TextUtils.isEmpty(videoPath)){
				Toast.makeText(EditVideoActivity.this,"获取视频失败，请重新录制或选择", Toast.LENGTH_SHORT).show(); 
				}else{
				onSend();
				}
			}
		});
	}
	
	
	/**
	 * 将文件大小转换成B、KB、MB以及双精度的GB
	 * */
	private static double formatFileSize(long bytes,int sizeType){
		// The US symbols keep the decimal separator a '.', so Double.valueOf can parse the
		// formatted text in any device locale; the round trip through "#.00" cuts the value to two
		// decimals, e.g. 500,000 bytes / 1048576 = 0.4768... formats as ".48" and parses to 0.48.
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		double fileSize = 0;
		switch(sizeType){
		case SIZETYPE_B:
			fileSize = Double.valueOf(df.format((double)bytes));
			break;
		case SIZETYPE_KB:
			fileSize = Double.valueOf(df.format((double)bytes/1024));
			break;
		case SIZETYPE_MB:
			fileSize = Double.valueOf(df.format((double)bytes/1048576));
			break;
		case SIZETYPE_GB:
			fileSize = Double.valueOf(df.format((double)bytes/1073741824));
			break;
		// An unknown size type falls through and returns 0.
		default:
			break;
		}
		return fileSize;
	}
	
	
	
	
	private void onSend() {
		// A non-null mProgress means an upload is running, so repeated taps are ignored until it
		// finishes or is cancelled.
		if (mProgress == null) {
            Utils.hideSoftKeyboard(this, edit_content);
            String title = edit_content.getEditableText().toString().trim();
           
            // A blank title after trimming stops the send before any dialog is shown or request is
            // made.
            if (title.equals("")||title==null) {
				Toast.makeText(this, R.string.e_no_title, Toast.LENGTH_LONG).show();
				return;
			}
            
            mProgress = CustomProgress.show(this, "正在上传...", true, mCancelListener);
          
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("title",title));
            // The video goes up as a single file part named "video1", with the title as a form
            // field, to the user API command "postnews".
            FlashHttp.FileInfo[] files = new FlashHttp.FileInfo[1];
            	files[0] = new FlashHttp.FileInfo(new File(videoPath), "video1");
            
			String url = Protocol.genUserApiUrl("postnews", null, null);
			mHttpHelper = new HttpHelper("postnews", this, params, files, 0);
            mHttpHelper.request(url);
        }
	}
	
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelSend();
		}
	};
	
	/**
	 * Clearing mProgress here lets the next tap on send start a fresh upload.
	 */
	private void cancelSend() {
		if (mHttpHelper != null) {
			mHttpHelper.cancel();
		}
		mProgress.dismiss();
		mProgress = null;
		Toast.makeText(this, R.string.canceled, Toast.LENGTH_SHORT).show();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back arrow with the same file cleanup, and returns true so the default back
        // handling does not run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
           if(!TextUtils.isEmpty(videoPath)&&isRecord){
       			File f=new File(videoPath);
    		    f.delete();
    		}
       		if(!TextUtils.isEmpty(framePicPath)){
       			File fp=new File(framePicPath);
    		    fp.delete();
       		}
        	finish();
        		return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onHttpFinished(String cmd, String json, int code, int position) {
		Parser.ParsedResult value = Parser.parseCode(json, code);
		// Success deletes only the frame picture and returns RESULT_OK to the caller; the video
		// file stays on disk.
		if (value.isSuccess()) {
			mProgress.dismiss();
			mProgress = null;  
		    if(!TextUtils.isEmpty(framePicPath)){
       			File fp=new File(framePicPath);
    		    fp.delete();
       		}
			setResult(RESULT_OK);
			finish();
			// Called after finish(), this replaces the slide-out set there, so a successful upload
			// closes without animation.
			overridePendingTransition(0, 0);
		} else if (value.code == ErrorMessage.E_USER_EXPIRED) {
			mProgress.dismiss();
			mProgress = null;
			String message = value.getErrorMessage();
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			if(!TextUtils.isEmpty(framePicPath)){
       			File fp=new File(framePicPath);
    		    fp.delete();
       		}
			finish();
		}
		else {
			mProgress.dismiss();
			mProgress = null;
			String message = value.getErrorMessage();
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Every other close slides out to the right.
		overridePendingTransition(0, R.anim.slide_out_right);
	}
}
