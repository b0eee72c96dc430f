/*
 * Runs as a started service that downloads the file named by the url extra of each start intent.
 * Active downloads are tracked in a static map keyed by url, so a url already in progress is not
 * started twice. Each download runs on its own thread, while the shared Timer periodically
 * registers a progress listener on that download's DownloadFileUtil. The listener posts progress,
 * completion or failure messages to a handler. On completion the handler stores the file path in
 * preferences under splash_video_path and stops the service; on failure it drops the url from the
 * map and stops the service.
 */
package com.tallania.news.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tallania.news.helper.DownloadFileUtil;
import com.tallania.news.helper.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.upgrade.DownloadTask;

public class DownloadFileServices extends Service {

	
	private static String TAG = DownloadFileServices.class.getSimpleName();
	private Context mContext = this;

	protected Timer mTimer;

	/**
	 * Entries are removed on completion or failure, so the same url can be fetched again later;
	 * onCreate replaces the map with an empty one.
	 */
	protected static Map<String, DownloadTask> map_downloadtask;
	/**
	 * Milliseconds between listener registrations by each download's timer task.
	 */
	private final int TIMER_PERIOD = 1500;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mTimer = new Timer();
		map_downloadtask = new HashMap<String, DownloadTask>();
		
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A restart after the system killed the process brings no intent, so nothing to download.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		String url = intent.getExtras().getString("url");
		int notifyId = intent.getExtras().getInt("notifyId");
		
		
		// A url that is already downloading is ignored, and the notifyId in this intent is then
		// unused.
		if (!map_downloadtask.containsKey(url)) {
			DownloadTask downloadTask = new DownloadTask();
			downloadTask.setUrl(url);
			downloadTask.setNotifyID(notifyId);
			
			map_downloadtask.put(url, downloadTask);
			new Thread(new DownloadRunnable(downloadTask)).start();
		}
		
		
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	
	
	/** 下载状态 */
	private final static int DOWN_LOADING = 0;
	private final static int DOWN_COMPLETE = 1;
	private final static int DOWN_ERR = 2;
	/** 下载安装文件的Key **/
	public static final String KEY_FILE = "installapk";
	
	
	/**
	 * Pairs one DownloadTask with its own DownloadFileUtil, handler and timer task.
	 */
	class DownloadRunnable implements Runnable {

		private DownloadFileUtil mDownUtil = new DownloadFileUtil();
		private TimerTask mTimerTask;
		private DownloadTask mDownTask;
		private Handler mHandler;

		public DownloadRunnable(DownloadTask downTask) {
			mDownTask = downTask;
			// Built here, on the thread running onStartCommand, so messages are handled on that
			// thread and not on the download thread.
			mHandler = new DownloadHandler(DownloadFileServices.this);
			mTimerTask = new DownloadTimerTask(mDownUtil, mHandler, mDownTask);
		}

		public void run() {
			// Scheduling comes before downloadFile, which blocks this thread for the whole
			// download, so listener registration starts while the download runs.
			mTimer.schedule(mTimerTask, 0, TIMER_PERIOD);
			mDownUtil.downloadFile(mDownTask.getUrl(), mContext);
		}
	}
	

    class DownloadTimerTask extends TimerTask {

		private DownloadFileUtil.IOnDownloadListener mListener;
		private DownloadTask mDownTask;
		private Handler mHandler;
		private DownloadFileUtil mDownUtil;

		public DownloadTimerTask(DownloadFileUtil downUtil, Handler handler, DownloadTask downTask) {
			mHandler = handler;
			mDownUtil = downUtil;
			mDownTask = downTask;
			mListener =  new DownloadFileUtil.IOnDownloadListener() {
				public void updateNotification(int fileSize, int totalSize, File downlonFile) {
					int rate = 0;
					// Progress is the percentage of totalSize received: 300000 of 1200000 bytes
					// gives 25. A totalSize of 0 reports 0%, and a negative one is treated as
					// failure.
					if (totalSize > 0) { // 没有完成
						rate = fileSize * 100 / totalSize;
						mHandler.obtainMessage(DOWN_LOADING, rate, mDownTask.getNotifyID(), mDownTask.getNotification()).sendToTarget();
					} else if (totalSize == 0) {
						rate = 0;
						mHandler.obtainMessage(DOWN_LOADING, rate, mDownTask.getNotifyID(), mDownTask.getNotification()).sendToTarget();
					} else { // 下载失败
						cancel(); // 定时器失败也要停止
						mHandler.obtainMessage(DOWN_ERR, mDownTask).sendToTarget();
					}

					// Completion is detected when the file on disk is as long as totalSize; the
					// timer task is then cancelled and the url leaves the map so it can be
					// requested again.
					if (totalSize > 0 && downlonFile != null) {
						if (totalSize == (int) downlonFile.length()) {
							cancel();
							mDownTask.setDownlonFile(downlonFile);
							mHandler.obtainMessage(DOWN_COMPLETE, mDownTask).sendToTarget();
							map_downloadtask.remove(mDownTask.getUrl());
							System.out.println("DOWN_COMPLETE ==> totalSize ==> " + totalSize);
						}
					}
				}
			};
		}

		@Override
		public void run() {
			// Each period only hands the listener to the download utility; progress itself arrives
			// through the listener's callback.
			mDownUtil.setOnDownloadListener(mListener);
		}
	}
    
    private static class DownloadHandler extends Handler {
		/**
		 * Held weakly so that pending messages do not keep the service reachable after it is
		 * destroyed.
		 */
		private final WeakReference<DownloadFileServices> mContext;

		public DownloadHandler(DownloadFileServices downloadFileServices) {
			mContext = new WeakReference<DownloadFileServices>(downloadFileServices);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_LOADING:
				int rate = msg.arg1; // 下载进度
				DEBUG.e(TAG, "下载" + rate + "%");
				break;
			case DOWN_COMPLETE:
				DownloadTask appDownTask = (DownloadTask) msg.obj;
				// Drops queued progress messages so none are handled after completion.
				removeMessages(DOWN_LOADING);

				Utils.savePref(mContext.get(), "splash_video_path", appDownTask.getDownlonFile().getAbsolutePath());

				DEBUG.e(TAG, "下载完成");
				mContext.get().stopSelf();
				break;
			case DOWN_ERR:
				DownloadTask appDownTaskErr = (DownloadTask) msg.obj;
				removeMessages(DOWN_LOADING);
				map_downloadtask.remove(appDownTaskErr.getUrl());
				DEBUG.e(TAG, "下载失败");
				mContext.get().stopSelf();
				break;

			default:
				break;
			}
		}
	}

	
}
