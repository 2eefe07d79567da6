package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Umeng WeChat callback screen: no WeChat reply to hand on, so it closes.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
