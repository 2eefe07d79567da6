package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social service factory.
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
