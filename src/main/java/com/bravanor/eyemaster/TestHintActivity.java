/*
 * Interstitial shown before testing the left eye: the title names the test from the type extra,
 * and the start button returns result code 1 to the caller before closing. Leaving by the back
 * icon sets no result, so the caller receives the default canceled code.
 */
package com.bravanor.eyemaster;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

/**
 * 切换到左眼的提示页。type 1 散光测试，2 视力测试；点开始返回结果 1，调用方随即测试左眼
 */
public class TestHintActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_hint);
		// A missing type falls back to 2, so the title shows the eye-test name.
		int type = getIntent().getIntExtra("type", 2);
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(type == 1 ? R.string.ast_test : R.string.eyesTest));
		TextView tv_hint = (TextView) findViewById(R.id.id_title);
		tv_hint.setText(getString(R.string.test_left));
		findViewById(R.id.top_left_iv).setOnClickListener(this);
		findViewById(R.id.id_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_start:
			setResult(1);
			finish();
			break;
		case R.id.top_left_iv:
			finish();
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
