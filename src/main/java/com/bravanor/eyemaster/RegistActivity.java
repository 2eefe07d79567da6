/*
 * Runs registration: it validates the phone, code and password fields, verifies the SMS code
 * through SMSSDK, asks the server to check the phone number, and on success passes the phone and
 * password to RegistInfoActivity. onCreate finds the views, builds a countdown that locks the
 * get-code button, and registers an SMSSDK event handler. SMSSDK results arrive in afterEvent and
 * are forwarded as a Message to handler, which calls doCheckPhone after a successful code
 * submission. The progress dialog opened on the finish click is closed by a failed validation, an
 * SMSSDK error, the server's reply, or onPause.
 */
package com.bravanor.eyemaster;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.listener.TimeCountListsner;
import com.bravanor.eyemaster.service.TimeCount;
import com.bravanor.eyemaster.utils.Constant;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 
 * @说明:注册
 */
public class RegistActivity extends BaseActivity {
	public static RegistActivity mInstance;
	private EditText et_phone, et_auth, et_pwd, et_confirm;
	private TextView tv_getAuth, tv_finish;
	private TimeCount count;
	/**
	 * Shared by the click listener, the SMS result handler and the doCheckPhone callbacks, which
	 * all dismiss it through Tools.dissmissDialog.
	 */
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		mInstance = this;
		intiView();
		initCount();
		// Registers a handler each time the screen is created; onDestroy unregisters all of them.
		setRegister();
	}

	private void initCount() {
		// The countdown is created with 60 * 1000 and 1000; each tick rewrites the button label
		// and the finish callback re-enables the button.
		count = new TimeCount(60 * 1000, 1000);
		count.setCountListsner(new TimeCountListsner() {

			@Override
			public void onTimeTick(long currHour, long currMin, long currSec) {
				// Only currSec is shown; hours and minutes are passed but ignored.
				tv_getAuth.setText(getString(R.string.nextAuthCode, currSec));
			}

			@Override
			public void onTimeFinish() {
				tv_getAuth.setText(getString(R.string.getAuthCode));
				tv_getAuth.setEnabled(true);
				tv_getAuth.setClickable(true);
			}
		});
	}

	private void intiView() {
		TextView tv = (TextView) findViewById(R.id.id_rAndF_title);
		tv.setText(getString(R.string.newUser));
		et_phone = (EditText) findViewById(R.id.id_rAndF_phone);
		// Restricts typing in the phone field to the characters listed in the register_digits
		// resource.
		et_phone.setKeyListener(DigitsKeyListener.getInstance(getResources()
				.getString(R.string.register_digits)));
		et_auth = (EditText) findViewById(R.id.id_rAndF_authCode);
		et_pwd = (EditText) findViewById(R.id.id_rAndF_pwd);
		et_confirm = (EditText) findViewById(R.id.id_rAndF_confirm_pwd);
		tv_getAuth = (TextView) findViewById(R.id.id_rAndF_getAuthCode);
		tv_finish = (TextView) findViewById(R.id.id_rAndF_finish);
		tv_finish.setText(getString(R.string.next));
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.id_rAndF_getAuthCode:
					// A code is requested only for a number that passes Tools.isCellphone; the
					// button is then disabled until onTimeFinish runs.
					if (Tools.isCellphone(et_phone.getText().toString())) {
						SMSSDK.getVerificationCode("86", et_phone.getText().toString());
						tv_getAuth.setEnabled(false);
						tv_getAuth.setClickable(false);
						count.start();
					} else {
						CustomToast.showToast(getApplicationContext(),
								R.string.toast_error_phone, Toast.LENGTH_SHORT);
					}
					break;

				case R.id.id_rAndF_finish:
					// The dialog opens before validation, so a failed isChecked dismisses it right
					// away; the isFinishing guard keeps it from opening on a closing activity.
					if (!isFinishing()) {
						dialog = Tools.showProgress(RegistActivity.this, "");
					}
					if (isChecked()) {
						// The result comes back through afterEvent and handler, and the dialog
						// stays open until doCheckPhone's callback or an error closes it.
						SMSSDK.submitVerificationCode("86",
								et_phone.getText().toString(), et_auth
										.getText().toString());
					} else {
						Tools.dissmissDialog(dialog);
					}

					break;
				// Both agreement views open AccountActivity.
				case R.id.id_rAndF_accord:
				case R.id.id_rAndF_acc:
					startActivity(new Intent(RegistActivity.this,
							AccountActivity.class));
					break;
				}
			}
		};
		tv_getAuth.setOnClickListener(clickListener);
		tv_finish.setOnClickListener(clickListener);
		findViewById(R.id.id_rAndF_accord).setOnClickListener(clickListener);
		findViewById(R.id.id_rAndF_acc).setOnClickListener(clickListener);
	}

	/** 注册一个事件回调，用于处理发送验证码操作的结果 */
	public void setRegister() {
		SMSSDK.initSDK(this, Constant.APPKEY, Constant.APPSECRET, false);
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				// afterEvent packs event into arg1, result into arg2 and the payload into obj;
				// handler is built with the no-argument Handler constructor during activity
				// construction, so handleMessage runs on the main thread where views can be
				// updated.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			// A completed get-code event only shows a toast; a completed submit moves on to the
			// server phone check.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// 验证码验证成功
					doCheckPhone();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					CustomToast.showToast(getApplicationContext(), "验证码已经发送");
				}
			} else {
				((Throwable) data).printStackTrace();
				// On failure the payload is treated as a Throwable whose message is parsed as
				// JSON, and its status, description and detail are logged; any parse error is
				// caught, so the error toast and dialog dismissal below always run.
				try {
					JSONObject josn = new JSONObject(
							((Throwable) data).getMessage().toString());
					Log.e("MOB", josn.get("status").toString());
					Log.e("MOB", josn.get("description").toString());
					Log.e("MOB", josn.get("detail").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				CustomToast.showToast(getApplicationContext(),
						getString(R.string.toast_error_authCode));
				Tools.dissmissDialog(dialog);
			}
		}
	};

	/**
	 * @说明: 注册时检测是否已经注册
	 */
	private void doCheckPhone() {
		RequestParams params = new RequestParams();
		params.put("phone", et_phone.getText().toString());
		// Sends the entered phone with a fixed type value of "1" to the checkPhone request.
		params.put("type", "1");
		// 电话号码检测
		HttpUrlUtils.doCheckPhone(this, "checkPhone", params,
				new HttpReqListener() {

					@Override
					public void onSucces(Object tag, String json) {
						// On success the dialog closes and RegistInfoActivity starts with the
						// phone and pwd extras; on failure the server's json text is shown as the
						// toast.
						Tools.dissmissDialog(dialog);
						Intent it = new Intent(RegistActivity.this,
								RegistInfoActivity.class);
						it.putExtra("phone", et_phone.getText().toString());
						it.putExtra("pwd", et_pwd.getText().toString());
						startActivity(it);
					}

					@Override
					public void onFail(Object tag, String json) {
						Tools.dissmissDialog(dialog);
						CustomToast.showToast(RegistActivity.this, json);
					}
				});
	}

	// 表单是否完整
	@SuppressWarnings("deprecation")
	private boolean isChecked() {
		// Checks run in order and the first failure shows its toast and returns false: empty
		// phone, invalid phone, empty code, empty password, empty confirmation, mismatch. For
		// example, a valid phone, code "1234", password "abc" and confirmation "abd" pass the
		// first five and fail on the mismatch.
		boolean bRet = false;
		if (Tools.isEmpty(et_phone.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_phone);
		} else if (!Tools.isCellphone(et_phone.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_error_phone);
		} else if (Tools.isEmpty(et_auth.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_authCode);
		} else if (Tools.isEmpty(et_pwd.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_pwd);
		} else if (Tools.isEmpty(et_confirm.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_confirm_pwd);
		} else if (!et_confirm.getText().toString()
				.equals(et_pwd.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_error_notEquls);
		} else {
			bRet = true;
		}
		return bRet;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering the SMSSDK handlers and cancelling the countdown stops later events and
		// ticks from touching this screen's views after destroy.
		SMSSDK.unregisterAllEventHandler();
		count.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed whenever the screen pauses, so leaving mid-request does not keep
		// it showing.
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
