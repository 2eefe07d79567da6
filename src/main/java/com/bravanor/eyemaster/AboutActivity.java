/*
 * Shows the about screen: sets the top bar title, wires the back icon to finish, and fills the
 * version line from the installed package's versionName. The pause and resume hooks forward each
 * lifecycle change to the analytics and push SDKs, as every screen here does.
 */
package com.bravanor.eyemaster;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们：应用介绍和当前版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.set_about));
		findViewById(R.id.top_left_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_version = (TextView) findViewById(R.id.id_about_version);
		try {
			// Flag 0 asks for no extra package info. The lookup is for this app's own package, and
			// the catch branch only logs, leaving the layout's default version text in place.
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tv_version.setText(getString(R.string.version, name));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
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
