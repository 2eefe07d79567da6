package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng Sina Weibo sign-on handler.
 */
public class SinaSsoHandler extends UMSsoHandler {
}
