package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social config. The stand-in sign-in starts no activity, so no request
 * code belongs to a handler and getSsoHandler answers null.
 */
public class SocializeConfig {

	/**
	 * Umeng's config keeps the handler; this drops it.
	 */
	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void closeToast() {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
