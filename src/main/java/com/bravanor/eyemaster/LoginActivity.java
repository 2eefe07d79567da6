/*
 * Signs a user in either by phone and password or by third-party OAuth for SINA, QQ or WEIXIN, and
 * both paths end in doLogin posting RequestParams to the "login" request. The OAuth path runs
 * login, then getUserInfo, then getLoginInfo, then doLogin. It depends on configPlatforms having
 * registered the handlers and on onActivityResult forwarding SSO results. On success the user is
 * saved, a push alias is set and the next screen is chosen from the login counters and the
 * "action" extra. Both flows share the dialog field, and each finishing callback dismisses it.
 */
package com.bravanor.eyemaster;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.modle.UserMolde;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.CircleImageView;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText						et_name;
	private EditText						et_pwd;
	private TextView						tv_forget;
	private TextView						tv_login;
	private TextView						tv_regist;
	private CircleImageView					iv_sina;
	private CircleImageView					iv_qq;
	private CircleImageView					iv_wx;

	/**
	 * Optional "action" extra from the launching intent. When it is set, a successful login starts
	 * an intent with this action, carrying the original extras, instead of MainActivity. The value
	 * "eyemaster.intent.action.RESULT" also keeps the stored degrees.
	 */
	private String							action;

	/**
	 * Shared by the password and OAuth flows and replaced on each attempt. The success, fail,
	 * cancel and error callbacks dismiss it, and so does onDestroy.
	 */
	ProgressDialog							dialog;

	/**
	 * The handlers registered in configPlatforms attach to this service, and onActivityResult asks
	 * it for the handler matching a request code.
	 */
	private UMSocialService					mController		= UMServiceFactory.getUMSocialService("com.umeng.login");

	// 第三方授权返回的 uid
	private String							uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Read before any click can occur, because the doLogin success callback reads action long
		// after onCreate returns.
		action = getIntent().getStringExtra("action");
		initView();
		// Registers the SSO handlers right after the views are bound, so they exist before any
		// third-party button can be pressed.
		configPlatforms();

	}

	private void initView() {

		et_name = (EditText) findViewById(R.id.id_login_name);
		// Limits the phone field to the characters listed in the register_digits string resource.
		et_name.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.register_digits)));
		et_pwd = (EditText) findViewById(R.id.id_login_pwd);
		tv_forget = (TextView) findViewById(R.id.id_login_forget);
		tv_login = (TextView) findViewById(R.id.id_login);
		tv_regist = (TextView) findViewById(R.id.id_login_regist);

		iv_sina = (CircleImageView) findViewById(R.id.id_login_sina);
		iv_qq = (CircleImageView) findViewById(R.id.id_login_qq);
		iv_wx = (CircleImageView) findViewById(R.id.id_login_wx);

		setOnClickListener(tv_login, tv_forget, tv_regist, iv_sina, iv_qq, iv_wx);
	}

	private void setOnClickListener(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_login_forget:
			startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
			break;
		case R.id.id_login_regist:
			startActivity(new Intent(LoginActivity.this, RegistActivity.class));
			break;
		case R.id.id_login:
			if (isChecked()) {
				// Avoids showing a window on a finishing activity. In that case dialog keeps
				// whatever it held before.
				if (!this.isFinishing()) {
					dialog = Tools.showProgress(this, "正在登录...");
				}
				RequestParams params = new RequestParams();
				params.put("phone", et_name.getText().toString());
				params.put("password", et_pwd.getText().toString());
				// Password login sends type "1" and tag "1". getLoginInfo sends tag "2" for
				// third-party logins through the same request.
				params.put("type", "1");
				params.put("tag", "1");
				doLogin(params);
			}
			break;
		case R.id.id_login_sina:
			login(SHARE_MEDIA.SINA);
			break;
		case R.id.id_login_wx:
			// WEIXIN login starts only when the com.tencent.mm package is installed. Otherwise the
			// user gets a toast and no dialog is shown.
			if (Tools.hasApp(this, "com.tencent.mm")) {
				login(SHARE_MEDIA.WEIXIN);
			} else {
				CustomToast.showToast(getApplicationContext(), "请先安装微信");
			}
			break;
		case R.id.id_login_qq:
			login(SHARE_MEDIA.QQ);
			break;
		}
	}

	/**
	 * 普通登录
	 * @param params
	 */
	private void doLogin(RequestParams params) {
		HttpUrlUtils.doLogin(this, "login", params, new HttpReqListener() {
			@Override
			public void onSucces(Object tag, String json) {
				// Resumes push if it was stopped, so the alias set below can take effect.
				if (JPushInterface.isPushStopped(getApplicationContext())) {
					JPushInterface.resumePush(getApplicationContext());
				}
				UserMolde userMolde = JsonUtils.shareJsonUtils().parseJson2Obj(json, UserMolde.class);
				if (userMolde != null) {
					// 从测试结果来登录时，保留刚测的度数
					String left = UserSaveUtil.getString(getApplicationContext(), "leftDegree");
					String right = UserSaveUtil.getString(getApplicationContext(), "rightDegree");
					UserSaveUtil.saveUser(getApplicationContext(), userMolde.getData());
					if ("eyemaster.intent.action.RESULT".equals(action)) {
						UserSaveUtil.saveString(getApplicationContext(), "leftDegree", left);
						UserSaveUtil.saveString(getApplicationContext(), "rightDegree", right);
					}
					String id = userMolde.getData().getId();
					setTagAndAlias(id);
				}
				// Dismissed before the null check, so a response that fails to parse still closes
				// the dialog; the screen then stays open with no navigation.
				Tools.dissmissDialog(dialog);
				if (userMolde == null) {
					return;
				}
				// When loginCount and otherLogin are both 1, the user goes to FirstInfoActivity
				// whatever action holds; every other case honours action.
				if (userMolde.getData().getLoginCount() == 1 && userMolde.getData().getOtherLogin() == 1) {
					startActivity(new Intent(LoginActivity.this, FirstInfoActivity.class));
					finish();
				} else {
					if (Tools.isEmpty(action)) {
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
					} else {
						// Sends the "all" broadcast, then re-dispatches the requested action with
						// this intent's extras. FLAG_ACTIVITY_FORWARD_RESULT makes the new
						// activity reply to whoever started this one for a result.
						Tools.setBroadCast("all", LoginActivity.this);
						Intent it = getIntent();
						Bundle bundle = it.getExtras();
						Intent actionIntent = new Intent(action);
						actionIntent.putExtras(bundle);
						actionIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						startActivity(actionIntent);
					}
					finish();
				}
			}

			// Uses the user id as the push alias with a one-element tag set holding the literal
			// "id". An empty id skips registration.
			private void setTagAndAlias(final String id) {
				if (!Tools.isEmpty(id)) {
					Set<String> set = new HashSet<String>();
					set.add("id");
					JPushInterface.setAliasAndTags(getApplicationContext(), id, set, new TagAliasCallback() {
						@Override
						public void gotResult(int code, String arg1, Set<String> arg2) {
							switch (code) {
							// Result code 6002 re-issues the same call with the same id. Every
							// other code is ignored.
							case 6002:
								setTagAndAlias(id);
								break;
							}
						}
					});
				}
			}

			@Override
			public void onFail(Object tag, String json) {
				// The fail payload is shown to the user as-is.
				CustomToast.showToast(LoginActivity.this, json);
				Tools.dissmissDialog(dialog);
			}
		});

	}

	/**
	 * 校验输入的手机号和密码
	 * @return
	 */
	private boolean isChecked() {
		// The phone field is checked before the password, so only the first empty field is
		// reported.
		boolean isChecked = false;
		if (Tools.isEmpty(et_name.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_phone);
		} else if (Tools.isEmpty(et_pwd.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_pwd);
		} else {
			isChecked = true;
		}
		return isChecked;
	}

	/**
	 * 配置第三方登录平台
	 */
	private void configPlatforms() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().closeToast();
		addQQQZonePlatform();
		addWXPlatform();
	}

	/**
	 * @功能描述 : 添加QQ及QQ空间平台支持
	 */
	private void addQQQZonePlatform() {
		// The same id and key configure both the QQ and QZone handlers.
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加微信平台支持
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
	}

	/**
	 * 授权。如果授权成功，则获取用户信息
	 */
	private void login(SHARE_MEDIA platform) {
		// The dialog stays up through OAuth and the profile fetch, and is dismissed only by
		// doLogin's callbacks or by a failing branch below.
		if (!this.isFinishing()) {
			dialog = Tools.showProgress(this, "正在登录...");
		}
		mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				CustomToast.showToast(getApplicationContext(), "开始登录");
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Tools.dissmissDialog(dialog);
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// Stored in the field because getLoginInfo sends this.uid as the "id" parameter.
				uid = value.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					getUserInfo(platform);
				} else {
					CustomToast.showToast(getApplicationContext(), "授权失败");
					Tools.dissmissDialog(dialog);
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				CustomToast.showToast(getApplicationContext(), "授权取消");
				Tools.dissmissDialog(dialog);
			}
		});
	}

	/**
	 * 获取个人信息
	 */
	private void getUserInfo(final SHARE_MEDIA platform) {
		mController.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// Only status 200 with a non-null map proceeds. Any other result logs the status
				// and closes the dialog.
				if (status == 200 && info != null) {
					StringBuilder sb = new StringBuilder();
					Set<String> keys = info.keySet();
					for (String key : keys) {
						// Writes every profile entry as a key=value line for the log.
						sb.append(key + "=" + info.get(key).toString() + "\r\n");
					}
					Log.d("TestData", sb.toString());
					doLogin(getLoginInfo(platform, info));
				} else {
					Log.d("TestData", "发生错误：" + status);
					Tools.dissmissDialog(dialog);
				}
			}
		});
	}

	/**
	 * 第三方登录，获取信息
	 * @param platform 
	 * @param info
	 * @return
	 */
	private RequestParams getLoginInfo(SHARE_MEDIA platform, Map<String, Object> info) {
		String head = "";
		String sex = "";
		String userName = "";
		String uid = "";
		// Maps each platform's profile keys onto the server fields. For sex, SINA gender "0"
		// becomes "2" and any other value "1"; QQ "男" becomes "1" and anything else "2"; WEIXIN
		// sex is passed through unchanged. Other platforms leave every field empty.
		switch (platform) {
		case SINA:
			uid = info.get("uid") + "";
			head = (String) info.get("profile_image_url");
			sex = (info.get("gender") + "").equals("0") ? "2" : "1";
			userName = (String) info.get("screen_name");
			break;
		case WEIXIN:
			sex = info.get("sex") + "";
			uid = (String) info.get("openid");
			head = (String) info.get("headimgurl");
			userName = (String) info.get("nickname");
			break;
		case QQ:
			sex = ((String) info.get("gender")).equals("男") ? "1" : "2";
			uid = (String) info.get("openid");
			head = (String) info.get("profile_image_url");
			userName = (String) info.get("screen_name");
			break;
		default:
			break;
		}
		RequestParams params = new RequestParams();
		// Sends the uid field set in onComplete, not the local uid read from info.
		params.put("id", this.uid);
		params.put("head", head);
		params.put("type", "1");
		params.put("tag", "2");
		params.put("sex", sex);
		params.put("username", userName);
		return params;
	}

	/**
	 * 根据requestCode获取相应的SsoHandler
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code selects the registered handler. Without this call, SSO results would
		// never reach the UMAuthListener in login.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses analytics and push tracking in step with onResume.
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing from an unfinished request when the activity goes away.
		Tools.dissmissDialog(dialog);
	}

	@Override
	public void onBackPressed() {
		// Back always opens MainActivity and finishes this screen, rather than returning to the
		// previous activity.
		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		finish();
	}

}
