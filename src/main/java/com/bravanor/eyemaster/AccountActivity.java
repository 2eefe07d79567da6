/*
 * Displays the user agreement: a titled screen whose back icon finishes it and whose WebView
 * renders a bundled HTML page, with the usual analytics and push pause/resume forwarding.
 */
package com.bravanor.eyemaster;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

/**
 * 用户协议
 */
public class AccountActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acc);
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.acc));
		findViewById(R.id.top_left_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 协议页面放在 assets 中
		WebView web = (WebView) findViewById(R.id.id_web);
		web.loadUrl("file:///android_asset/agreement.html");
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
