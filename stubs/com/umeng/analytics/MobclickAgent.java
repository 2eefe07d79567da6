package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics MobclickAgent (written from this app's callers). The served
 * com.umeng.umsdk:common classes.jar fails the JVM verifier under Robolectric (VerifyError:
 * missing stack map frames), so this plain stand-in records nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
