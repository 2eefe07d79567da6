/*
 * Feedback form: the text on the right of the top bar submits and the back icon finishes. submit
 * requires non-blank content, then posts it with the user id and the optional phone and qq fields
 * to the suggest endpoint. Success shows a toast and closes the screen; failure shows the
 * listener's message and keeps the form.
 */
package com.bravanor.eyemaster;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见建议界面
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Only et_content is required; the other two fields are sent even when empty.
	 */
	private EditText et_content, et_phone, et_qq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initView();
	}

	private void initView() {
		initTopView();
		et_content = (EditText) findViewById(R.id.id_fb_et);
		et_phone = (EditText) findViewById(R.id.id_fbPhone_et);
		et_qq = (EditText) findViewById(R.id.id_fbQQ_et);
	}

//	初始化头部，右侧“提交”发送建议
	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.sugest));
		TextView tv_right = (TextView) findViewById(R.id.top_right_tv);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.up));
		tv_right.setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
		case R.id.top_right_tv:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Trimmed before the check, so input made only of whitespace counts as empty and triggers
		// the toast.
		String content = et_content.getText().toString().trim();
		if (Tools.isEmpty(content)) {
			CustomToast.showToast(this, getString(R.string.toast_no_fb));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(this, "id"));
		params.put("content", content);
		// The contact fields are trimmed and sent as they are, possibly empty, so the server
		// receives all four keys on every submit.
		params.put("phone", et_phone.getText().toString().trim());
		params.put("qq", et_qq.getText().toString().trim());
		HttpUrlUtils.doSuggest(this, "suggest", params, new HttpReqListener() {

			@Override
			public void onSucces(Object tag, String json) {
				CustomToast.showToast(SuggestActivity.this, "提交成功，感谢您的建议");
				// Finishes only on success, so a failed submit leaves the typed text in place for
				// another try.
				finish();
			}

			@Override
			public void onFail(Object tag, String msg) {
				// The second callback argument is shown directly as the toast text, unlike
				// AskActivity, which shows a fixed message.
				CustomToast.showToast(SuggestActivity.this, msg);
			}
		});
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
