package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social platform enum: the platforms this app signs in with.
 */
public enum SHARE_MEDIA {
	/**
	 * Umeng's enum also lists more platforms, such as QZONE.
	 */
	SINA, WEIXIN, QQ
}
