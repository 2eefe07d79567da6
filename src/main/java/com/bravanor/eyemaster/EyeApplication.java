/*
 * Process-wide setup and activity bookkeeping. onCreate initialises the shared image loader with
 * its default configuration, builds display options that cache in memory and on disk, and starts
 * the download manager. Screens register through addActivity and removeActivity, and exit finishes
 * every registered one before killing the process.
 */
package com.bravanor.eyemaster;

import android.app.Activity;
import android.app.Application;

import com.aspsine.multithreaddownload.DownloadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：图片加载器、视频下载、Activity 管理
 */
public class EyeApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the Application has been created.
	 */
	private static EyeApplication instance;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		DownloadManager.getInstance().init(this);
	}

	public static EyeApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭所有界面并退出 */
	public void exit() {
		// Iterates over a copy, so removeActivity calls made while screens finish cannot change
		// the list under the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
