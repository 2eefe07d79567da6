/*
 * Business contact screen: the back icon finishes it, and tapping the website row hands that row's
 * displayed text to the system as a URI to view.
 */
package com.bravanor.eyemaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

/**
 * 商务合作：QQ、邮箱和官网，点击官网一行用浏览器打开
 */
public class BusinessActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.set_business));
		findViewById(R.id.top_left_iv).setOnClickListener(this);
		findViewById(R.id.id_bus_home_linear).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
		case R.id.id_bus_home_linear:
			// 打开的网址即这一行显示的文字
			TextView tv_home = (TextView) findViewById(R.id.id_bus_home_tv);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tv_home.getText().toString())));
			break;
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
