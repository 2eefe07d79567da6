/*
 * Changes the signed-in user's password. The form collects the old password, the new one and a
 * confirmation; isChecked validates them and submit posts them with the saved user id. On success
 * the saved user data is cleared and the login screen opens; on failure the server's text is
 * shown. A progress dialog appears when finish is tapped, and is dismissed when validation fails,
 * when either response arrives, and in onPause.
 */
package com.bravanor.eyemaster;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class ChangedPwdActivity extends BaseActivity {
	private TextView tv_finish;
	private EditText et_oldPwd, et_newPwd, et_confirmPwd;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		initView();
	}

	private void initView() {
		initTopView();
		// These field ids are named phone, authCode and pwd; here they hold the old, new and
		// confirmed passwords.
		et_oldPwd = (EditText) findViewById(R.id.id_rAndF_phone);
		et_newPwd = (EditText) findViewById(R.id.id_rAndF_authCode);
		et_confirmPwd = (EditText) findViewById(R.id.id_rAndF_pwd);
		tv_finish = (TextView) findViewById(R.id.id_rAndF_finish);
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.top_left_iv:
					finish();
					break;
				case R.id.id_rAndF_finish:
					if (!isFinishing()) {
						// The progress dialog opens before validation, so a failed check must
						// dismiss it right away.
						dialog = Tools.showProgress(ChangedPwdActivity.this, "正在修改...");
					}
					if (isChecked()) {
						submit();
					} else {
						Tools.dissmissDialog(dialog);
					}
					break;
				}
			}
		};
		tv_finish.setOnClickListener(clickListener);
		findViewById(R.id.top_left_iv).setOnClickListener(clickListener);
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.newPwd));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);

	}

	/**
	 * Checks in order and stops at the first problem. Each field must be non-empty, and the new
	 * password must equal the confirmation exactly.
	 */
	private boolean isChecked() {
		boolean result = false;
		if (Tools.isEmpty(et_oldPwd.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_phone);
		} else if (Tools.isEmpty(et_newPwd.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_authCode);
		} else if (Tools.isEmpty(et_confirmPwd.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_pwd);
		} else if (!et_newPwd.getText().toString().equals(et_confirmPwd.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_error_notEquls);
		} else {
			result = true;
		}
		return result;
	}

	private void submit() {
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(this, "id"));
		params.put("oldpassword", et_oldPwd.getText().toString());
		params.put("newpassword", et_newPwd.getText().toString());
		params.put("type", "1");
		HttpUrlUtils.doChangePwd(this, "ChangePwd", params, new HttpReqListener() {
			@Override
			public void onSucces(Object tag, String json) {
				Tools.dissmissDialog(dialog);
				// Saved user data is cleared and login opened, so the user signs in again with the
				// new password.
				UserSaveUtil.clear(getApplicationContext());
				Intent it = new Intent(ChangedPwdActivity.this, LoginActivity.class);
				startActivity(it);
				finish();
			}

			@Override
			public void onFail(Object tag, String json) {
				Tools.dissmissDialog(dialog);
				// The failure body is shown as the toast text as-is.
				CustomToast.showToast(ChangedPwdActivity.this, json);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed here so the dialog does not outlive the visible activity.
		Tools.dissmissDialog(dialog);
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
