/*
 * Runs the launch splash: it plays a cached splash video if a path is stored in preferences,
 * otherwise it shows the stored image with a skip countdown, and either way it moves on to
 * MainActivity. At the same time getSplash asks the server for the current splash, and
 * onHttpFinished rewrites the preferences for the next launch, starting a download service when a
 * new video is needed. The type field is "0" until the reply sets it, and every exit path reads
 * it: when it is not "0", the cached video file is deleted before leaving. Push registration and
 * the permission request also run from onCreate.
 */
package com.tallania.news;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.igexin.sdk.PushManager;
import com.tallania.news.helper.FileUtils;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.helper.WeakHandler;
import com.tallania.news.quanjiao.R;
import com.tallania.news.service.DownloadFileServices;
import com.tallania.news.service.PushIntentService;
import com.tallania.news.service.PushService;
import com.tallania.news.view.VideoFullScreenView;
import com.ut.UT;

import org.fenvedor.library.debug.DEBUG;

public class FlashActivity extends BaseActivity implements HttpHelper.HttpListener{

	private static final String TAG="FlashActivity";
    /**
     * Countdown start; it is shown as "跳过4" and decremented once per second by task until it
     * reaches 1.
     */
    private int mCount = 4;
    private int currentType = -1;
    private TextView mKeepBt;
    private ImageView mImageSplash;
    private VideoFullScreenView videoView;
	protected HttpHelper mHttpHelper;
	private String type="0";
	
	private static final int REQUEST_PERMISSION = 0;
	private String mVideopath;
	private String mVideourl;
	private String mImgUrl;
	private WeakHandler handler = new WeakHandler();
	/**
	 * Each run calls getCount, which decrements and may already launch MainActivity, and reposts
	 * itself only while more than one remains. Trace: 4 is shown at first, 3 after one second, 2
	 * after two, and at three seconds getCount reaches 1 and leaves.
	 */
	private final Runnable task = new Runnable() { 
        @Override
        public void run() {
            mKeepBt.setText("跳过" + getCount());
            if (mCount > 1) {
                handler.postDelayed(task, DELAYTIME);
            }
        }
    };
    /**
     * Time of the last back press, used for the two-second double-press exit.
     */
    private long mExitTime = 0;
    private static final int DELAYTIME = 1000;
       

	public static void action(Context context) {
		Intent intent = new Intent(context, FlashActivity.class);
		if(intent!=null){
    		intent.getAction();
    		
    		String dataString = intent.getDataString();
    		if(dataString!=null){
    			Toast.makeText(context, "dataString", Toast.LENGTH_SHORT).show();
    		}
    	}
		
		context.startActivity(intent);
	}
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		// All three splash values come from preferences written by onHttpFinished on an earlier
		// launch.
		mImgUrl=Utils.getPrefString(this, "splash_url");
		mVideourl=Utils.getPrefString(this, "splash_video_url");
		mVideopath=Utils.getPrefString(this, "splash_video_path");
		pushService();	
		App.initUT(getApplicationContext());
		mImageSplash = (ImageView) findViewById(com.yalantis.ucrop.R.id.image);
		videoView = (VideoFullScreenView) findViewById(R.id.sp_play);
		mKeepBt = (TextView) findViewById(R.id.keep_bt);
		AnimationUtils.loadAnimation(this, R.anim.text_animation);
		mKeepBt.setText("跳过" + mCount);
		//图片加载
		if (mVideopath == null||mVideopath.equals("")) {
			handler.postDelayed(task, DELAYTIME);
			display(mImgUrl);
			currentType=1;
		}
		
		//视频加载
		if(mVideopath!=null&&!mVideopath.equals("")){
		displayVideo(mVideopath);
		currentType=0;
		}
		
		// The request is sent on every launch; its reply mostly changes what the next launch
		// shows, apart from playing a still valid cached video here.
		getSplash();
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// If the video can't play, the saved image is shown instead, with its countdown.
				display(mImgUrl);
				handler.postDelayed(task, DELAYTIME);
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The video ending on its own is another exit path, with the same cleanup rule on
				// type.
				if(type!=null && !type.equals("0")){
				FileUtils.deleteFile(mVideopath);
				}
				MainActivity.action(FlashActivity.this);
				FlashActivity.this.finish();
				
			}
		});
		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

    		@Override  
    	    public boolean onInfo(MediaPlayer mp, int what, int extra) {  
    	        // Clears the view background once the first video frame renders.
    	        if(what==MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){  
    	        videoView.setBackgroundColor(Color.TRANSPARENT);  
    	                    return true;    
    	      
    	        }  
    	   return false;    
    	    }
			
		});
		
		mKeepBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Skipping also removes any pending task, so the countdown cannot reach getCount
				// again after leaving.
				if(type!=null && !type.equals("0")){
					FileUtils.deleteFile(mVideopath);
					}
			
				MainActivity.action(FlashActivity.this);
				FlashActivity.this.finish();
				handler.removeCallbacks(task);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void initView() {
		
	}
    private int getCount() {
        mCount--;
        // Reaching 1 ends the splash: the cached video is deleted unless type is "0", MainActivity
        // opens, this screen finishes, and further runs are stopped.
        if (mCount <= 1) {
        	if(type!=null && !type.equals("0")){
    			FileUtils.deleteFile(mVideopath);
    			}
            MainActivity.action(FlashActivity.this);
            FlashActivity.this.finish();
            handler.removeCallbacks(task);
        }
        return mCount;
    }
	@Override
	protected void onPause() {
		try {
			UT.Page.leave(this, TAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
    protected void onResume() {
		try {
			// Resumes the video view on each return; a failure here is only logged.
			videoView.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onResume();
    }
	
	private void getSplash() {
        String cmd = "getsplash";
        // The reply comes back to onHttpFinished with cmd "getsplash"; no parameters or files are
        // sent.
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genApiUrlServer(cmd, null, null);
        mHttpHelper.request(url);
        DEBUG.e(TAG,url);
    }
	
	@Override
	public void onHttpFinished(String cmd, String json, int code, int position) {

		// value.obj holds the splash URL and value.name its type: "0" means video, "1" or "4"
		// means image, and anything else clears the cache.
		Parser.ParsedResult value = Parser.parseSpalshImage(json, code);
		boolean success = value.isSuccess();
		try {
		if (success) {

			String url = (String) value.obj;// 闪屏地址
			type=value.name;//闪屏类型
			if(type.equalsIgnoreCase("0")){    //视频
						if(url!=null){
							Utils.savePref(this, "splash_url", "");//清空静态图片
							// A cached video is reused only when the server URL equals the stored
							// one and a local path exists; otherwise the old file is deleted and
							// DownloadFileServices is started with the URL and notification id 11.
							if(mVideourl.equals(url)&&(mVideopath!=null&&!mVideopath.equals(""))){ //url相同，并且路径不为空
								Utils.savePref(this, "splash_video_url", url);
								videoView.setVisibility(View.VISIBLE);
								if(!videoView.isPlaying()){
									displayVideo(mVideopath);
								}
							}else{   //url不同，或者未下载过
								FileUtils.deleteFile(mVideopath); //删掉原视频
								Utils.savePref(this, "splash_video_path", "");//清空视频路径
								videoView.setVisibility(View.GONE);	
							    Utils.savePref(this, "splash_video_url", url);//存地址
							    Intent intent = new Intent(this,DownloadFileServices.class);
								intent.putExtra("url", url);
								intent.putExtra("notifyId",11);
								startService(intent);
							   //下载
							}
						}
			}else if(type.equals("4")||type.equals("1")){   //图片
				Utils.savePref(this, "splash_video_url", "");//清空视频地址
				Utils.savePref(this, "splash_video_path", "");//清空视频路径
				// The image URL is stored only when it differs; display reads it from preferences
				// on the next launch.
				if(url!=null&&!mImgUrl.equals(url)){
					Utils.savePref(this, "splash_url", url); //存图片地址，加载闪屏时展示
				}
				
			}else{ //其他类型，清空缓存
				FileUtils.deleteFile(mVideopath);
				Utils.savePref(this, "splash_url", "");//清空緩存图片
				Utils.savePref(this, "splash_video_url", "");//清空緩存视频
				Utils.savePref(this, "splash_video_path", "");//清空緩存视频路徑
				}
		
		}
		}
				catch (Exception e) {
			}

	}
	
	private void displayVideo(String path) {
		mImageSplash.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		// The countdown text is replaced by a fixed skip label, since no timer runs for video.
		mKeepBt.setText("跳过广告");
		videoView.playVideo(path);
	}
	
	private void display(String pic) {
		DEBUG.i(TAG, "splash " + pic);
		mImageSplash.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.GONE);
		// dontAnimate skips Glide's fade, and a failed load shows the bundled splash drawable.
		Glide.with(this).load(pic)
				.apply(new RequestOptions().dontAnimate().error(R.drawable.splash)).into(mImageSplash);
	}
	
	@Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit: a press at 0 ms shows the toast, one at 1500 ms exits,
        // and one at 2500 ms only shows the toast again.
        if ((System.currentTimeMillis() - mExitTime) < 2000) {
        	handler.removeCallbacks(task);
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.press_to_exit, Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        }
    }
	
	private void pushService() {
		boolean sdCard = false;
		boolean phoneState = false;
		// Because && binds tighter than ||, the permission request below runs when storage is
		// missing on Android M or later, or when phone state is missing on any version; push is
		// then not initialised on this launch.
		PackageManager pm = getPackageManager();
		boolean isPermissionSDCard = (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED );
		if(isPermissionSDCard)sdCard = true;
		
		boolean isPermissionState = (pm.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED);
		if(isPermissionState)phoneState = true;
		// 注册 push 服务
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCard
				|| !phoneState) {
			requestPermission();
		} else if (Utils.isPush(this)) {
			PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
			if(PushManager.getInstance().getClientid(this.getApplicationContext())!=null){
				 String clientId=PushManager.getInstance().getClientid(this.getApplicationContext());
				 DEBUG.e(TAG,clientId);
				}
		} else {
			PushManager.getInstance().stopService(this.getApplicationContext());
		}
		// 注册 intentService
		PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushIntentService.class);
	}
	private static final String[] PUSH_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE };
	
	private Class userPushService = PushService.class;
	
	private void requestPermission() {
		ActivityCompat.requestPermissions(this,PUSH_PERMISSIONS,REQUEST_PERMISSION);
	}
}
