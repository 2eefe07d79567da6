/*
 * Share screen: builds a default message from the launching intent and places it in an editable
 * field. Tapping a platform button sends the field's current text through ACTION_SEND to the
 * single target package tied to that button. Without a type extra the message is a general
 * invitation; with one, it describes the finished test or exercise.
 */
package com.bravanor.eyemaster;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.view.views.CustomToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 分享：结果页带 num/type/des/moreThan/time，主页进入时不带参数；文字可编辑后用系统分享发到各平台
 */
public class ShareActivity extends BaseActivity implements OnClickListener {
	private EditText et_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initTopView();
		et_share = (EditText) findViewById(R.id.id_share_et);
		et_share.setText(getShareText());
		int[] ids = { R.id.wechat, R.id.wechat_circle, R.id.qq, R.id.qzone, R.id.sina };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.share));
		findViewById(R.id.top_left_iv).setOnClickListener(this);
	}

	/**
	 * 1 散光，2 视力：num 为测试次数；3 眼保健操，4 视疲减缓：num 为获得的护眼币
	 */
	private String getShareText() {
		Intent it = getIntent();
		int type = it.getIntExtra("type", 0);
		// type defaults to 0 when the extra is absent, which is how an entry from the home page is
		// recognised.
		if (type == 0) {
			return "我正在用" + getString(R.string.app_name) + "测视力、做护眼训练，一起来保护眼睛吧！";
		}
		// Indexed by type - 1, so type must be 1 to 4. For example, type 2 picks R.string.eyesTest
		// and, being below 3, gets the test-count ending.
		int[] titles = { R.string.ast_test, R.string.eyesTest, R.string.eye_exercises, R.string.retard };
		String num = it.getStringExtra("num");
		return it.getStringExtra("time") + " 我在" + getString(R.string.app_name) + "完成了"
				+ getString(titles[type - 1]) + "：" + it.getStringExtra("des") + "，"
				+ it.getStringExtra("moreThan")
				+ (type < 3 ? "，已测试" + num + "次。" : "，获得" + num + "护眼币。");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
		case R.id.wechat:
		// Both buttons target the same package; the receiving app decides where the text goes.
		case R.id.wechat_circle:
			share("com.tencent.mm");
			break;
		case R.id.qq:
			share("com.tencent.mobileqq");
			break;
		case R.id.qzone:
			share("com.qzone");
			break;
		case R.id.sina:
			share("com.sina.weibo");
			break;
		}
	}

	private void share(String pkg) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_TEXT, et_share.getText().toString());
		// Restricting the intent to one package skips the system chooser. If that app is missing
		// or cannot handle ACTION_SEND, startActivity throws and the toast below is shown.
		it.setPackage(pkg);
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			CustomToast.showToast(this, "未安装该应用");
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
