package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the Umeng QZone sign-on handler.
 */
public class QZoneSsoHandler extends UMSsoHandler {

	/**
	 * Umeng's handler keeps appId and appKey; this ignores them.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
