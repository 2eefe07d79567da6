/*
 * Final step of asking a doctor: takes the patient checked in PersonActivity and the question kind
 * from that screen's intent, shows both in the title, and posts the typed description to the
 * server. Both inputs are read through PersonActivity.mInstance in onCreate, so that screen must
 * still be alive beneath this one. A progress dialog is shown while the request runs; success
 * opens the user's question list and closes both PersonActivity and this screen.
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
import com.bravanor.eyemaster.modle.PersonModle.Person;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

/**
 * 提问：为PersonActivity中选中的就诊人提交问题
 */
public class AskActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_des;
	private Person person;
	private String kind;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		// The chosen person is the checked row of PersonActivity, and the kind is the extra
		// AskKindActivity gave it.
		for (Person p : PersonActivity.mInstance.data) {
			// If several rows are checked, the last one in data wins.
			if (p.isChecked()) {
				person = p;
			}
		}
		kind = PersonActivity.mInstance.getIntent().getStringExtra("kind");
		initTopView();
		et_des = (EditText) findViewById(R.id.id_ask_des);
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		// The title joins the patient's nick and the kind with a full-width colon.
		tv_center.setText(person.getNick() + "：" + kind);
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		TextView tv_right = (TextView) findViewById(R.id.top_right_tv);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.up));
		tv_right.setOnClickListener(this);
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
		}
	}

	private void submit() {
		String content = et_des.getText().toString();
		// An empty description stops here with a toast, and no dialog or request is created.
		if (Tools.isEmpty(content)) {
			CustomToast.showToast(this, "请描述您的问题");
			return;
		}
		// Kept in a field so that both callbacks below can dismiss it.
		dialog = Tools.showProgress(this, "正在提交...");
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(this, "id"));
		params.put("personId", person.getId());
		params.put("kind", kind);
		params.put("content", content);
		HttpUrlUtils.doAsk(this, "ask", params, new HttpReqListener() {

			@Override
			public void onSucces(Object tag, String json) {
				Tools.dissmissDialog(dialog);
				CustomToast.showToast(AskActivity.this, "提交成功");
				// With PersonActivity and this screen finished, AskKindActivity sits directly
				// under MyAskActivity, so back returns to the kind picker.
				startActivity(new Intent(AskActivity.this, MyAskActivity.class));
				PersonActivity.mInstance.finish();
				finish();
			}

			@Override
			public void onFail(Object tag, String json) {
				// On failure the screen stays open with the text intact, so the user can tap
				// submit again.
				Tools.dissmissDialog(dialog);
				CustomToast.showToast(AskActivity.this, "提交失败");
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
