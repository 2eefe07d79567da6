/*
 * Runs video downloads through DownloadManager inside a started service driven by three intent
 * actions, which the static intent helpers build. onStartCommand routes each action. The download
 * action registers a callback, and every event of that callback calls send. send copies the Video,
 * stamps status, percent and size text on the copy, and posts it through LocalBroadcastManager
 * together with the list position, so a screen can update the matching row. The tag is the key
 * DownloadManager uses for pause, so intentPause must receive the same tag that was given to
 * intentDownload. Nothing binds to the service.
 */
package com.bravanor.eyemaster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.aspsine.multithreaddownload.DownloadManager;
import com.bravanor.eyemaster.downvideo.Utils;
import com.bravanor.eyemaster.modle.VideoModle;
import com.bravanor.eyemaster.utils.Constant;

import java.io.File;

/**
 * 视频下载服务：下载到 Constant.VIDEO_PATH 下的 "标题.mp4"，状态用本地广播通知
 * （1 连接中，3 下载中，4 暂停，5 失败，6 完成）
 */
public class DownloadService extends Service {
	/**
	 * Receivers must register for this action through LocalBroadcastManager; a receiver registered
	 * globally never sees these broadcasts.
	 */
	public static final String ACTION_DOWNLOAD_BROAD_CAST = "com.aspsine.multithreaddownload.demo:action_download_broad_cast";
	public static final String EXTRA_POSITION = "extra_position";
	public static final String EXTRA_APP_INFO = "extra_app_info";
	private static final String EXTRA_TAG = "extra_tag";
	private static final String ACTION_DOWNLOAD = "action_download";
	private static final String ACTION_PAUSE = "action_pause";
	private static final String ACTION_PAUSE_ALL = "action_pause_all";

	/** 开始或继续下载，tag 为视频地址 */
	public static void intentDownload(Context context, int position, String tag, VideoModle.Video info) {
		// info goes in as a Serializable extra. position is not used by the service and is handed
		// back unchanged in every broadcast.
		Intent it = new Intent(context, DownloadService.class);
		it.setAction(ACTION_DOWNLOAD);
		it.putExtra(EXTRA_POSITION, position);
		it.putExtra(EXTRA_TAG, tag);
		it.putExtra(EXTRA_APP_INFO, info);
		context.startService(it);
	}

	public static void intentPause(Context context, String tag) {
		Intent it = new Intent(context, DownloadService.class);
		it.setAction(ACTION_PAUSE);
		it.putExtra(EXTRA_TAG, tag);
		context.startService(it);
	}

	public static void intentPauseAll(Context context) {
		Intent it = new Intent(context, DownloadService.class);
		it.setAction(ACTION_PAUSE_ALL);
		context.startService(it);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY means a killed service is not recreated with a null intent, so intent
		// comes only from startService. An unknown action falls through and does nothing.
		String action = intent.getAction();
		if (ACTION_DOWNLOAD.equals(action)) {
			// A missing position arrives as -1 and is broadcast as -1.
			download(intent.getIntExtra(EXTRA_POSITION, -1), intent.getStringExtra(EXTRA_TAG),
					(VideoModle.Video) intent.getSerializableExtra(EXTRA_APP_INFO));
		} else if (ACTION_PAUSE.equals(action)) {
			DownloadManager.getInstance().pause(intent.getStringExtra(EXTRA_TAG));
		} else if (ACTION_PAUSE_ALL.equals(action)) {
			DownloadManager.getInstance().pauseAll();
		}
		return START_NOT_STICKY;
	}

	private void download(final int position, String tag, final VideoModle.Video info) {
		// The output file is VIDEO_PATH plus the title plus ".mp4", so two videos with the same
		// title write to the same file name.
		DownloadManager.getInstance().download(tag, new File(Constant.VIDEO_PATH), info.getTitle() + ".mp4", info.getImage(),
				new DownloadManager.CallBack() {
					@Override
					public void onConnecting() {
						send(position, info, 1, 0, "");
					}

					@Override
					public void onProgress(long finished, long length) {
						// The percent is computed in long arithmetic before the int cast. For
						// example, 25,000,000 of 100,000,000 bytes gives 2,500,000,000 /
						// 100,000,000 = 25, a product that would overflow an int.
						send(position, info, 3, (int) (finished * 100 / length), Utils.getDownloadPerSize(finished, length));
					}

					@Override
					public void onCompleted(long length) {
						// Completion reports 100 and builds the size text from the full length on
						// both sides.
						send(position, info, 6, 100, Utils.getDownloadPerSize(length, length));
					}

					@Override
					public void onPaused() {
						// Pause and failure both broadcast progress 0, so a receiver that wants to
						// keep the last percent must ignore progress for status 4 and 5.
						send(position, info, 4, 0, "");
					}

					@Override
					public void onFailed(Exception e) {
						send(position, info, 5, 0, "");
					}
				});
	}

	/** 每次广播一个新的 Video，避免接收前被后续状态改写 */
	private void send(int position, VideoModle.Video info, int status, int progress, String perSize) {
		// Only id, title, image and allVideo are copied. Any other fields of info stay at their
		// defaults in the broadcast copy.
		VideoModle.Video video = new VideoModle.Video(info.getId(), info.getTitle(), info.getImage(), info.getAllVideo());
		video.setStatus(status);
		video.setProgress(progress);
		video.setDownloadPerSize(perSize);
		Intent it = new Intent(ACTION_DOWNLOAD_BROAD_CAST);
		it.putExtra(EXTRA_POSITION, position);
		it.putExtra(EXTRA_APP_INFO, video);
		LocalBroadcastManager.getInstance(this).sendBroadcast(it);
	}
}
