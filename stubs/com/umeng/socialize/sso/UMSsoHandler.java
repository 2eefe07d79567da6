package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the Umeng single-sign-on handler base: nothing to register or hand back.
 */
public abstract class UMSsoHandler {

	/**
	 * Umeng registers the handler with the SDK here; this does nothing.
	 */
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
