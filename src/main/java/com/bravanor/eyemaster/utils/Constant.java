/*
 * Gathers the fixed values used across the app: the server base URL, the SMS SDK credentials, the
 * QQ group key and the app's folders on external storage.
 */
package com.bravanor.eyemaster.utils;

import android.os.Environment;

/**
 * 常量：服务器地址、第三方 key、本地目录
 */
public class Constant {
	/** 服务器地址，以 / 结尾；可用系统属性 eyemaster.host 指定 */
	public static final String HOST = System.getProperty("eyemaster.host", "http://203.0.113.10/");
	/** 短信验证 SDK 的 key */
	public static final String APPKEY = "YOUR_SMS_APP_KEY";
	public static final String APPSECRET = "YOUR_SMS_APP_SECRET";
	/** QQ 群 key */
	public static final String QQ_GROUP_KEY = "YOUR_QQ_GROUP_KEY";
	/**
	 * ROOT is computed once, at class load, from the external storage directory. VIDEO_PATH and
	 * MUSIC_PATH both end with a slash, so callers append only a file name.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory() + "/eyemaster/";
	/** 视频下载目录 */
	public static final String VIDEO_PATH = ROOT + "video/";
	/** 眼保健操音频目录 */
	public static final String MUSIC_PATH = ROOT + "music/";
}
