/*
 * Builds share payloads for a news item and hands them to a system chooser, a share dialog,
 * WeChat, QQ, Qzone or Weibo. shareNews and shareVideo pick a share URL from the item's type and
 * open FlashAlert's share dialog, while the per-platform methods take a URL and build each SDK's
 * request. shareWX loads a thumbnail on a worker thread before calling shareWeb2WX, and shareToQQ
 * posts its call to a lazily created main-thread Handler. Weibo tokens go to and come from one
 * SharedPreferences file, so shareSina reads the last saved token and its callback stores a fresh
 * one.
 */
package com.tallania.news.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ShareCompat;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.App;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.ImageLoaderUtils;
import com.tallania.news.helper.Util;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * 分享
 */
public class Share {
    /**
     * Edge in pixels of the square thumbnail that shareWX scales Glide results to before
     * shareWeb2WX encodes it.
     */
    private static final int THUMB_SIZE = 100;
    /**
     * Guards the one-time creation of mManinHandler in getMainHandler; both are static, so one
     * Handler serves every caller.
     */
    private static Object mMainHandlerLock = new java.lang.Object();
    private static Handler mManinHandler;
	private static String TAG = Share.class.getSimpleName(); 
	
    public static void share(Activity activity, String title, String shareText) {
	    // Only the text is shared; title becomes the chooser's heading, not part of the content.
	    ShareCompat.IntentBuilder intent = ShareCompat.IntentBuilder.from(activity)
	                .setType("text/plain")
	                .setText(shareText);
	    intent.setChooserTitle(title);
	    intent.startChooser();
    }
    
    public static void shareNews(Context context,News news,boolean isHideLike){
    	// Uses the WeChat API instance held by App, so callers need not pass one.
    	shareNews(context, App.instance().mWeixin, news,isHideLike);
    }
    /** 分享新闻 */
    public static void shareNews(Context context,IWXAPI mWeixin,News news,boolean ishidelike) {
    	// A URL is built only for article, album and audio items; any other type, video included,
    	// reaches the share dialog with an empty URL. For an album the item's picture is
    	// overwritten with the first photo's thumbnail, so the dialog and the share targets it
    	// opens use that image.
    	String shareurl = "";
    	if(news.getType() == News.TYPE_ARTICLE){
    		shareurl = String.format("http://www.news-share.example/share/articledetail.do?id=%s", news.getId());
    	}else if(news.getType() == News.TYPE_ALBUM){
    		shareurl = String.format("http://www.news-share.example/share/album.do?id=%s", news.getId());
    		news.setPicurl(news.getPhotos().get(0).getThumb());
    	}else if(news.getType() == News.TYPE_AUDIO){
    		shareurl = String.format("http://www.news-share.example/share/audio.do?id=%s", news.getId());
    	}
    	share(context,mWeixin, news, shareurl,null,ishidelike);
    }

	public static String getShareurl(News news) {
		// Unlike shareNews, this also covers video and falls back to the item's own URL for any
		// other type. Example: an audio item with id 42 yields the audio share page with id=42,
		// while a live item returns news.getUrl().
		String shareurl = "";
		if(news.getType() == News.TYPE_ARTICLE){
			shareurl = String.format("http://www.news-share.example/share/articledetail.do?id=%s", news.getId());
		}else if(news.getType() == News.TYPE_ALBUM){
			shareurl = String.format("http://www.news-share.example/share/album.do?id=%s", news.getId());
		}else if(news.getType() == News.TYPE_AUDIO){
			shareurl = String.format("http://www.news-share.example/share/audio.do?id=%s", news.getId());
		}else if(news.getType() == News.TYPE_VIDEO) {
			shareurl = String.format("http://www.news-share.example/share/video.do?id=%s", news.getId());
		}else{
			shareurl = news.getUrl();
		}
		return shareurl;
	}

	/** 分享 */
	public static void shareVideo(Context context,IWXAPI mWeixin,News news,String cid,boolean ishidelikebtn){
		// Live items keep an empty URL; others get the video share page with both the item id and
		// cid in the query.
		String shareurl = "";
		if(news.getType() != News.TYPE_LIVE) {
			shareurl = String.format("http://www.news-share.example/share/video.do?id=%s&&cid=%s", news.getId(), cid);
		}
		share(context,mWeixin, news, shareurl,null,ishidelikebtn);
	}

    /** 分享 */
	private static void share(Context context,IWXAPI mWeixin,News news, String url, String body,boolean ishidelikebtn){
		// A new FlashAlert is made on each call; both callers here pass a null body.
		new FlashAlert().showShare(context, news, url, body, mWeixin,ishidelikebtn);
	}
	
	/** 分享-微信 */
	public static void shareWX(final Context context,final IWXAPI api,final News news, final String url,final boolean isTimeline){
		// Each check toasts and stops before any thread starts, so nothing is sent when WeChat is
		// missing or registration fails.
		boolean wxSsoSupported = api.isWXAppInstalled();
		if(!wxSsoSupported){
			Toast.makeText(context, "微信未安装!", Toast.LENGTH_LONG).show();
		}else{
			boolean isregsuccess = api.registerApp("YOUR_WECHAT_APP_ID");
			if(!isregsuccess){
				Toast.makeText(context, "微信API注册失败!", Toast.LENGTH_LONG).show();
			}else{
				// Glide's submit().get() blocks until the image arrives, so the work runs on a new
				// thread, and shareWeb2WX is then called from that thread too.
				new Thread(new Runnable(){
					@Override
					public void run(){
						final String title = news.getTitle();
						final String value = Utils.stripHTMLTag(news.getDesc());
						String desc;
						// Only text longer than 1024 characters is cut, and then to its first 100:
						// a 1500-character description becomes 100 characters, while a
						// 900-character one is kept whole.
						if(value.length() > 1024){
							desc = value.substring(0, 100);
						}else{
							desc = value;
						}


						final Bitmap[] bitmap = {null};
						final String picUrl = news.getPicurl();
						if(picUrl != null && !picUrl.equals("")){
							try {
								// Glide fetches a 500×500 center-cropped bitmap that is then
								// shrunk to THUMB_SIZE square; if Glide yields null, the image is
								// fetched directly and left at its own size.
								bitmap[0] = Glide.with(context).asBitmap().load(picUrl)
										.apply(new RequestOptions().centerCrop())
										.submit(500,500).get();
								if(bitmap[0]!=null){
									bitmap[0] = Bitmap.createScaledBitmap(bitmap[0], THUMB_SIZE, THUMB_SIZE, true);
								}else{
									bitmap[0] = ImageLoaderUtils.getHttpBitmap(picUrl);//连接地址转换图片
								}
							} catch (InterruptedException e) {
								// On any of these failures bitmap stays null, and shareWeb2WX
								// substitutes the launcher icon.
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else{
							// Items without a picture share the launcher icon scaled to the
							// thumbnail size.
							bitmap[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher), THUMB_SIZE, THUMB_SIZE, true);
						}

						shareWeb2WX(context,url, title, desc, bitmap[0], isTimeline,api);

					}
				}).start();
			}
		}
	}

    public static void shareToQQ(final Context context, final News news, final String url,final Tencent mTencent) {
        // summary repeats the title rather than the description, and imageUrl is the item's
        // picture URL as-is.
        final Bundle params = new Bundle();
		params.putString("title", news.getTitle());
		params.putString("targetUrl", url);
		params.putString("summary", news.getTitle());
		params.putString("imageUrl", news.getPicurl());

		// The Tencent call is posted to the main looper, so it runs on the UI thread whichever
		// thread calls shareToQQ; context must be an Activity because of the cast.
		getMainHandler().post(new Runnable(){
			@Override
			public void run(){
				if (mTencent != null)
				{
					// All three callbacks are empty, so the outcome of the QQ share is not
					// reported anywhere.
					mTencent.shareToQQ((Activity) context, params, new IUiListener()
					{
						@Override
						public void onCancel()
						{
						}

						@Override
						public void onComplete(Object response)
						{
						}

						@Override
						public void onError(UiError e)
						{
						}
					});
				}
			}
		});
    }

    public static Handler getMainHandler()
	{
		// Double-checked creation: the outer test skips locking once the Handler exists, and the
		// test inside the lock stops two racing threads from each creating one.
		if (mManinHandler == null)
		{
			synchronized (mMainHandlerLock)
			{
				if (mManinHandler == null)
				{
					mManinHandler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return mManinHandler;
	}

    public static void shareToQzone(final Context context, final News news, final String url,final Tencent mTencent){
    	ArrayList<String> imgs = new ArrayList<>();
		final String picUrl = news.getPicurl();
		// The list holds exactly one URL: the item's picture, or a fixed default image when the
		// picture is null or empty.
		if(picUrl!=null && !picUrl.equals("")){
			imgs.add(picUrl);
		}else{
			imgs.add("http://www.tv-images.example/uploadimg/default.png");
		}
    	Bundle params = new Bundle();
    	// The parameters go straight to the Tencent SDK on the caller's thread, not through
    	// getMainHandler, and every callback is empty.
    	params.putInt("req_type", 1);
    	params.putString("title", news.getTitle());
    	params.putString("summary", news.getTitle());
    	params.putString("targetUrl", url);
    	params.putStringArrayList("imageUrl", imgs);
        mTencent.shareToQzone((Activity) context, params, new IUiListener(){
			@Override
			public void onCancel(){
			}

			@Override
			public void onComplete(Object response){
			}

			@Override
			public void onError(UiError e){
			}
		});
    }

    //分享到新浪微博
	public static void shareSina(final Context context, final News news, final String url, final Bitmap bitmap,IWeiboShareAPI mWeiboShareAPI) {
    	// 1. 初始化微博的分享消息
    	WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// A null bitmap is replaced by the unscaled launcher icon, so the Weibo message always
		// carries an image.
		final Bitmap sharebitmap;
		if(bitmap == null){
			sharebitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		}else{
			sharebitmap = bitmap;
		}
		TextObject textObject = new TextObject();
		// Text joins app name, title and URL: app name N, title T and url U give "N | T U".
		textObject.text = context.getText(R.string.app_name).toString()+" | "+news.getTitle()+" "+url;

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(sharebitmap);


		weiboMessage.imageObject = imageObject;
		weiboMessage.textObject = textObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		//用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;


		AuthInfo authInfo = new AuthInfo((Activity) context, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// For a non-null context readAccessToken returns a token even when nothing was saved, with
		// empty fields, so a first share sends an empty token string.
		Oauth2AccessToken accessToken = readAccessToken((Activity) context);
		String token = "";
		if (accessToken != null) token = accessToken.getToken();
		mWeiboShareAPI.sendRequest((Activity) context, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
			}

			@Override
			public void onComplete(Bundle bundle) {
				// After a successful authorization the returned bundle is parsed and saved, so the
				// next shareSina call reads this token.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				writeAccessToken((Activity)context, newToken);
			}

			@Override
			public void onCancel() {
			}
		});
	}
    
    /**
     * Keys of the Weibo token store; writeAccessToken and readAccessToken must use the same names
     * for a saved token to be read back.
     */
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    /**
     * 保存 Token 对象到 SharedPreferences。
     * 
     * @param context
     *            应用程序上下文环境
     * @param token
     *            Token 对象
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token is ignored and nothing is stored.
        if (null == context || null == token) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
        editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
        // commit writes the four values before returning rather than in the background.
        editor.commit();
    }
    
    /**
     * 从 SharedPreferences 读取 Token 信息。
     * 
     * @param context
     *            应用程序上下文环境
     * 
     * @return 返回 Token 对象
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }

        // Missing keys give empty strings and an expiry of 0, so the result is never null for a
        // non-null context.
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        return token;
    }

	//分享到朋友圈和微信好友
    public static void shareWeb2WX(final Context context, final String url, final String title, final String value,final Bitmap bitmap,boolean isTimeline,IWXAPI mWeixin){
    	WXWebpageObject webpage = new WXWebpageObject();
    	webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		// A null or empty description falls back to the title.
		if(value==null || value.equals("")){
			msg.description = title;
		}else{
			msg.description = value;
		}
		
		final Bitmap sharebitmap;
		if(bitmap==null){
			sharebitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		}else{
			sharebitmap = bitmap;
		}
		// The chosen bitmap becomes the message's thumbnail bytes through Util.bmpToByteArray.
		msg.thumbData = Util.bmpToByteArray(sharebitmap, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// isTimeline sends the page to the Moments feed; otherwise it goes to a chat.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mWeixin.sendReq(req);
		
	}

    private static String buildTransaction(final String type) {
        // Appends the current milliseconds to type, e.g. "webpage" followed by the time digits, so
        // requests made in different milliseconds get different IDs.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
