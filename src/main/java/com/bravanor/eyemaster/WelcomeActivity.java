/*
 * Launch router: opens the guide page on first entry, otherwise the main screen, then closes
 * itself.
 */
package com.bravanor.eyemaster;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.utils.SaveInfoUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页：第一次进入打开引导页，否则进入首页
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// FirstGuideActivity writes "isFirstEnter" false into the default prefs; unset reads true.
		if (SaveInfoUtils.getBoolean(getApplicationContext(), "isFirstEnter")) {
			startActivity(new Intent(this, FirstGuideActivity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		// Finishing here means back from the next screen leaves the app instead of returning to
		// this splash.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
}
