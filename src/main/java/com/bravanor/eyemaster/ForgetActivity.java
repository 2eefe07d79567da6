/*
 * Resets a password after confirming a phone number by SMS. A phone number and a country code of
 * "86" go to SMSSDK to request a code, and a 60-second TimeCount locks the request button
 * meanwhile. The SDK's asynchronous results go through the EventHandler registered in setRegister,
 * which posts them to handler. When the code check succeeds, handler calls submit, which sends the
 * phone number and new password to the "forgetPwd" request and opens LoginActivity on success.
 * onDestroy unregisters the SDK callbacks, cancels the countdown and dismisses the progress
 * dialog.
 */
package com.bravanor.eyemaster;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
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

public class ForgetActivity extends BaseActivity {

    private EditText et_phone, et_auth, et_pwd;
    private TextView tv_getAuth, tv_finish;
    private TimeCount count;
    ProgressDialog dialog;
    /**
     * Read from the "type" extra, which defaults to 0. A value of 1 shows the top bar with the
     * bind-phone title and hides the inline title; any other value hides no title and shows the
     * new-password text instead.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        type = getIntent().getIntExtra("type", 0);
        initView();
        setRegister();
        // setRegister runs before any click is possible, so every SDK result already has a handler
        // to reach.
        initCount();
    }

    private void initView() {
        if (type == 1) {
            initTopView();
        }
        TextView tv = (TextView) findViewById(R.id.id_rAndF_title);
        if (type == 1) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(getString(R.string.newPwd));
        }
        et_phone = (EditText) findViewById(R.id.id_rAndF_phone);
        // The phone field only accepts the characters listed in the register_digits string.
        et_phone.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(
                R.string.register_digits)));
        et_auth = (EditText) findViewById(R.id.id_rAndF_authCode);
        et_pwd = (EditText) findViewById(R.id.id_rAndF_pwd);
        tv_getAuth = (TextView) findViewById(R.id.id_rAndF_getAuthCode);
        tv_finish = (TextView) findViewById(R.id.id_rAndF_finish);
        findViewById(R.id.id_rAndF_accord).setVisibility(View.GONE);
        findViewById(R.id.id_rAndF_acc).setVisibility(View.GONE);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.id_rAndF_finish:
                        // The SDK checks the code only after all four inputs pass isChecked; the
                        // password itself is sent later, from submit, once the SDK reports
                        // success.
                        if (isChecked()) {
                            SMSSDK.submitVerificationCode("86", et_phone.getText().toString(),
                                    et_auth.getText().toString());
                        }
                        break;
                    case R.id.id_rAndF_getAuthCode:
                        if (Tools.isCellphone(et_phone.getText().toString())) {
                            SMSSDK.getVerificationCode("86", et_phone.getText().toString());
                            // The button is locked only when the number passes isCellphone.
                            // Starting the countdown keeps it locked until onTimeFinish re-enables
                            // it, which prevents a second request within the minute.
                            tv_getAuth.setEnabled(false);
                            tv_getAuth.setClickable(false);
                            count.start();
                        } else {
                            CustomToast.showToast(getApplicationContext(),
                                    R.string.toast_error_phone, Toast.LENGTH_SHORT);
                        }
                        break;
                    case R.id.top_left_iv:
                        finish();
                        break;

                    default:
                        break;
                }
            }
        };
        tv_getAuth.setOnClickListener(clickListener);
        tv_finish.setOnClickListener(clickListener);
        findViewById(R.id.top_left_iv).setOnClickListener(clickListener);
    }

    private void initTopView() {
        TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
        tv_center.setText(getString(R.string.set_bindPhone));
        findViewById(R.id.top_left_iv).setVisibility(View.VISIBLE);
    }

    /**
     * 检查用户输入信息是否合法
     * 
     * @return true合法， false不合法
     */
    private boolean isChecked() {
        // Emptiness is checked before format, so a blank field gets the no-phone toast rather than
        // the bad-phone toast.
        if (Tools.isEmpty(et_phone.getText().toString())) {
            CustomToast.showToast(this, R.string.toast_no_phone);
            return false;
        }
        if (!Tools.isCellphone(et_phone.getText().toString())) {
            CustomToast.showToast(this, R.string.toast_error_phone);
            return false;
        }
        if (Tools.isEmpty(et_auth.getText().toString())) {
            CustomToast.showToast(this, R.string.toast_no_authCode);
            return false;
        }
        if (Tools.isEmpty(et_pwd.getText().toString())) {
            CustomToast.showToast(this, R.string.toast_no_pwd);
            return false;
        }
        return true;
    }

    private void initCount() {
        // 60,000 ms in total with 1,000 ms ticks, so the label updates once a second for one
        // minute. For example, a tick with currSec 42 shows nextAuthCode formatted with 42.
        count = new TimeCount(60 * 1000, 1000);
        count.setCountListsner(new TimeCountListsner() {

            @Override
            public void onTimeTick(long currHour, long currMin, long currSec) {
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

    /**
     * 注册短信sdk
     */
    public void setRegister() {
        SMSSDK.initSDK(this, Constant.APPKEY, Constant.APPSECRET, false);
        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // event, result and data are packed into arg1, arg2 and obj, and handleMessage
                // unpacks the same fields. The UI work then runs through handler instead of inside
                // the SDK callback.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh); // 注册短信回调
    }

    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;

            // Only a complete result moves on. A completed code check starts the server password
            // reset, and a completed code request just shows a toast. Any other result prints data
            // as a Throwable and shows the auth-code error toast.
            if (result == SMSSDK.RESULT_COMPLETE) {

                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    submit();
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    CustomToast.showToast(getApplicationContext(), "验证码已经发送");
                }
            } else {
                ((Throwable) data).printStackTrace();
                CustomToast
                        .showToast(getApplicationContext(),
                                ForgetActivity.this.getString(R.string.toast_error_authCode));
            }
        };

    };

    private void submit() {
        if (!isFinishing()) {
            // The dialog is skipped if the activity is already finishing. Both request callbacks
            // and onDestroy dismiss it.
            dialog = Tools.showProgress(this, "提交中...");
        }
        RequestParams params = new RequestParams();
        params.put("phone", et_phone.getText().toString());
        params.put("newpassword", et_pwd.getText().toString());
        // Every request made here sends type as "1", no matter which type extra opened the screen.
        params.put("type", "1");
        HttpUrlUtils.doForgetPwd(this, "forgetPwd", params, new HttpReqListener() {

            @Override
            public void onSucces(Object tag, String json) {
                Tools.dissmissDialog(dialog);
                // finish is not called, so this screen stays on the back stack under
                // LoginActivity.
                Intent it = new Intent(ForgetActivity.this, LoginActivity.class);
                startActivity(it);
            }

            @Override
            public void onFail(Object tag, String json) {
                Tools.dissmissDialog(dialog);
                CustomToast.showToast(ForgetActivity.this, json);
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
    protected void onDestroy() {
        super.onDestroy();
        // 注销本页的短信回调，结果不再发给已销毁的页面
        SMSSDK.unregisterAllEventHandler();
        // Stops the countdown so that onTimeTick and onTimeFinish no longer touch the views of a
        // destroyed activity.
        count.cancel();
        Tools.dissmissDialog(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
}
