package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social sign-in service (written from LoginActivity): OAuth completes on
 * the main thread with a fixed uid for the platform, and getPlatformInfo answers 200 with that
 * platform's profile keys (no picture, so the head URL is empty).
 */
public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/**
	 * Umeng calls onError or onCancel on failure or cancel; this stub always ends in onComplete.
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				Bundle value = new Bundle();
				value.putString("uid", uid(platform));
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				Map<String, Object> info = new HashMap<String, Object>();
				switch (platform) {
				case SINA:
					info.put("uid", uid(platform));
					info.put("profile_image_url", "");
					info.put("gender", "1");
					info.put("screen_name", "微博用户");
					break;
				case WEIXIN:
					info.put("openid", uid(platform));
					info.put("headimgurl", "");
					info.put("sex", "1");
					info.put("nickname", "微信用户");
					break;
				case QQ:
					info.put("openid", uid(platform));
					info.put("profile_image_url", "");
					info.put("gender", "男");
					info.put("screen_name", "QQ用户");
					break;
				}
				listener.onComplete(200, info);
			}
		});
	}

	private static String uid(SHARE_MEDIA platform) {
		return platform.name().toLowerCase() + "_10001";
	}
}
