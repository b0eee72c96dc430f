/*
 * Runs a Weibo share for a news item passed as a Parcelable extra. onCreate creates and registers
 * the Weibo API, then prepares a picture and calls Share.shareSina. Weibo's reply comes back
 * through onNewIntent or the restored launch intent, and onResponse closes the activity with no
 * transition animation.
 */
package com.tallania.news.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.util.concurrent.ExecutionException;

//微博分享
public class WeiboShareActivity extends Activity implements IWeiboHandler.Response{


    /**
     * Created in onCreate before any share starts, and used again in onNewIntent to route Weibo's
     * reply.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    private News news;

    /**
     * The News goes in as a Parcelable extra under "news", which onCreate reads back.
     */
    public static void action(Context context, News news){
        Intent intent =new Intent(context,WeiboShareActivity.class);
        intent.putExtra("news",news);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_share);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        // Only a recreated activity treats its launch intent as a Weibo response; a fresh launch
        // goes straight to sharing.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        news = getIntent().getParcelableExtra("news");
        // Every onCreate starts a share, so a recreated activity shares again.
        shareSina(news);

    }


    public void shareSina(final News news) {
        final Bitmap[] bitmap = {null};
        final String picUrl = news.getPicurl();
        if(picUrl!=null && !picUrl.equals("")){
            // Glide's blocking get() runs on a new thread, and Share.shareSina is then called from
            // that same thread.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        bitmap[0] = Glide.with(WeiboShareActivity.this).asBitmap().load(picUrl).apply(new RequestOptions().centerCrop())
                                .submit(500,500).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    // A loaded picture is scaled to 400×300; on failure bitmap stays null and
                    // Share.shareSina falls back to the launcher icon.
                    if(bitmap[0]!=null){
                        bitmap[0] = Bitmap.createScaledBitmap(bitmap[0], 400, 300, true);
                    }

                    Share.shareSina(WeiboShareActivity.this, news, Share.getShareurl(news), bitmap[0], mWeiboShareAPI);
                }
            }).start();
        }else{
            Bitmap shareBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), 400, 300, true);
            Share.shareSina(this, news, Share.getShareurl(news), shareBitmap, mWeiboShareAPI);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从微博返回到当前应用时，接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Any response, success or not, closes the activity.
        finish();
    }

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations makes the close instant.
		overridePendingTransition(0, 0);
	}

}
