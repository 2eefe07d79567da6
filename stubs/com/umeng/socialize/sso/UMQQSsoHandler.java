package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the Umeng QQ sign-on handler.
 */
public class UMQQSsoHandler extends UMSsoHandler {

	/**
	 * Umeng's handler keeps appId and appKey; this ignores them.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
