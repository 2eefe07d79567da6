/*
 * Collects a new user's profile (name, birthday, sex, whether they wear glasses and, if so, a
 * degree for each eye), checks it and posts it as a registration request, together with the phone
 * and password passed in as intent extras by the previous step. initView wires one shared click
 * listener and pre-fills the sex and glasses answers from saved user values. The finish button
 * shows a progress dialog, runs isChecked, and calls doRegist only when every check passes;
 * doRegist sends the form built by getRegistParams. Both eye fields share one lazily built list
 * dialog, and the shared OnItemClick decides which field receives the picked degree.
 */
package com.bravanor.eyemaster;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.bravanor.eyemaster.view.views.SuspendDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class RegistInfoActivity extends BaseActivity {
	private EditText et_name;
	private EditText et_phone;
	private TextView tv_fisrt;
	private TextView tv_birthday;
	private TextView tv_finish;
	private TextView tv_OD;
	private TextView tv_OS;
	private RadioGroup rg_sex;
	private RadioGroup rg_q1;
	private RadioButton rb_q1;
	private DatePickerDialog datePickerDialog;
	private LinearLayout linear_q3;
	private SuspendDialog suspendDialog;
	/**
	 * One handler serves both eye fields; initSDialog retargets its TextView before each showing,
	 * so a pick lands in whichever field opened the dialog.
	 */
	OnItemClick itemClick = new OnItemClick();
	/**
	 * Progress dialog for the submit; dismissed on request success, on failure, when isChecked
	 * fails, and in onPause.
	 */
	private ProgressDialog dialog;
	private int type;
	private String phone;
	private String pwd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_info);
		initView();
		// Phone and password come from the earlier registration step and are sent unchanged by
		// getRegistParams.
		phone = getIntent().getStringExtra("phone");
		pwd = getIntent().getStringExtra("pwd");
		// Defaults to 0 when the extra is absent.
		type = getIntent().getIntExtra("loginType", 0);
	}

	private void initView() {
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.id_rInfo_birthdayTv:
					// The date picker is built on the first tap and reused on later taps.
					if (datePickerDialog == null) {
						datePickerDialog = Tools.getDate(RegistInfoActivity.this, tv_birthday);
					}
					datePickerDialog.show();
					break;
				case R.id.id_rInfo_finish:
					// The progress dialog is shown before validation, so a failed check must
					// dismiss it again in the else branch below.
					if (!isFinishing()) {
						dialog = Tools.showProgress(RegistInfoActivity.this, "正在提交...");
					}
					if (isChecked()) {
						doRegist();
					} else {
						Tools.dissmissDialog(dialog);
					}
					break;
				case R.id.id_rInfo_q3Tv1:
					initSDialog(tv_OD);
					break;
				case R.id.id_rInfo_q3Tv2:
					initSDialog(tv_OS);
					break;
				default:
					break;
				}
			}
		};
		if (type != 0) {
			et_phone.setVisibility(View.VISIBLE);
		}
		et_name = (EditText) findViewById(R.id.id_rInfo_nameTv);
		tv_birthday = (TextView) findViewById(R.id.id_rInfo_birthdayTv);
		tv_finish = (TextView) findViewById(R.id.id_rInfo_finish);
		rg_sex = (RadioGroup) findViewById(R.id.id_rInfo_sexRg);
		rg_q1 = (RadioGroup) findViewById(R.id.id_rInfo_q1Rg);
		rb_q1 = (RadioButton) findViewById(R.id.id_rInfo_q1Rb1);
		tv_OD = (TextView) findViewById(R.id.id_rInfo_q3Tv1);
		tv_OS = (TextView) findViewById(R.id.id_rInfo_q3Tv2);
		linear_q3 = (LinearLayout) findViewById(R.id.id_rInfo_q3Linear);
		// The degree row shows only while rb_q1 is checked; hiding it also makes isChecked skip
		// both degree checks.
		OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (!rb_q1.isChecked()) {
					linear_q3.setVisibility(View.GONE);
				} else {
					linear_q3.setVisibility(View.VISIBLE);
				}
			}
		};
		rg_q1.setOnCheckedChangeListener(changeListener);
		tv_birthday.setOnClickListener(clickListener);
		tv_finish.setOnClickListener(clickListener);
		tv_OD.setOnClickListener(clickListener);
		tv_OS.setOnClickListener(clickListener);
		// A saved "sex" of "1" selects the first child of rg_sex, and any other non-empty value
		// selects the second; the casts need both children to be RadioButtons.
		if (!Tools.isEmpty(UserSaveUtil.getString(this, "sex"))) {
			if (UserSaveUtil.getString(this, "sex").equals("1")) {
				((RadioButton) rg_sex.getChildAt(0)).setChecked(true);
			} else {
				((RadioButton) rg_sex.getChildAt(1)).setChecked(true);
			}
		}
		// A saved "isWear" of "1" restores the first answer and both eye degrees; the row's
		// visibility is also set here directly.
		if (!Tools.isEmpty(UserSaveUtil.getString(this, "isWear"))) {
			if (UserSaveUtil.getString(this, "isWear").equals("1")) {
				((RadioButton) rg_q1.getChildAt(0)).setChecked(true);
				linear_q3.setVisibility(View.VISIBLE);
				tv_OD.setText(UserSaveUtil.getString(this, "leftDegree"));
				tv_OS.setText(UserSaveUtil.getString(this, "rightDegree"));
			} else {
				((RadioButton) rg_q1.getChildAt(1)).setChecked(true);
				linear_q3.setVisibility(View.GONE);
			}
		}
	}

	private void doRegist() {

		// On success this closes both this screen and the earlier registration screen through its
		// static mInstance; on failure the server message is shown and the form stays open for
		// another try.
		HttpUrlUtils.doRegist(this, "regist", getRegistParams(), new HttpReqListener() {

			@Override
			public void onSucces(Object tag, String str) {
				Tools.dissmissDialog(dialog);
				RegistActivity.mInstance.finish();
				CustomToast.showToast(RegistInfoActivity.this, "注册成功");
				finish();
			}

			@Override
			public void onFail(Object tag, String str) {
				Tools.dissmissDialog(dialog);
				CustomToast.showToast(RegistInfoActivity.this, str);
			}
		});

	}

	/**
	 * Checks in order and toasts only the first problem: empty name, empty birthday, no glasses
	 * answer (-1 means no button checked), then the left and right degrees, which are required
	 * only while the degree row is visible. Returns true only when every check passes.
	 */
	private boolean isChecked() {
		boolean isAllow = false;
		if (Tools.isEmpty(et_name.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_name);
		} else if (Tools.isEmpty(tv_birthday.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_brithday);
		} else if (rg_q1.getCheckedRadioButtonId() == -1) {
			CustomToast.showToast(this, R.string.toast_no_Degree);
		} else if (linear_q3.getVisibility() == View.VISIBLE && Tools.isEmpty(tv_OD.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_eyedate);
		} else if (linear_q3.getVisibility() == View.VISIBLE && Tools.isEmpty(tv_OS.getText().toString())) {
			CustomToast.showToast(this, R.string.toast_no_eyedate);
		} else {
			isAllow = true;
		}
		return isAllow;
	}

	/**
	 * Degrees are sent as the fields show them, whatever the row's visibility. isWear and sex map
	 * to "1" for the first or boy button and "2" otherwise, so an unanswered sex is sent as "2";
	 * the birthday text is converted by Tools.strToStr first.
	 */
	private RequestParams getRegistParams() {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", pwd);
		params.put("type", "1");
		params.put("username", et_name.getText().toString());
		params.put("leftDegree", tv_OD.getText().toString());
		params.put("rightDegree", tv_OS.getText().toString());
		params.put("isWear", rg_q1.getCheckedRadioButtonId() == R.id.id_rInfo_q1Rb1 ? "1" : "2");
		params.put("birthday", Tools.strToStr(tv_birthday.getText().toString()));
		params.put("sex", rg_sex.getCheckedRadioButtonId() == R.id.id_rInfo_rbBoy ? "1" : "2");
		return params;
	}

	/**
	 * Writes the tapped entry of strs into txtTv and closes the dialog; setStrs must run before
	 * any click, because onItemClick indexes strs by list position.
	 */
	class OnItemClick implements OnItemClickListener {
		private TextView txtTv;
		private String[] strs;

		public void setTxtTv(TextView tv) {
			this.txtTv = tv;
		}

		public void setStrs(String[] strs) {
			this.strs = strs;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			txtTv.setText(strs[position]);
			suspendDialog.dismiss();
		}

	}

	/**
	 * The first call creates the dialog (wrap-content width, 350dp height converted to pixels) and
	 * builds its contents; later calls only retarget itemClick and show the same dialog again.
	 */
	private void initSDialog(TextView txtTv) {
		if (suspendDialog == null) {
			suspendDialog = Tools.showSuspendDialog(this, R.layout.list_dialog,
					WindowManager.LayoutParams.WRAP_CONTENT, Tools.dip2px(this, 350));
			intiDialogView(txtTv);
		} else {
			itemClick.setTxtTv(txtTv);
			suspendDialog.show();
		}
	}

	private void intiDialogView(TextView txtTv) {
		View v = suspendDialog.getView();
		TextView tv = (TextView) v.findViewById(R.id.id_dialog_title);
		tv.setText(getString(R.string.od_os_title));
		tv_fisrt = (TextView) v.findViewById(R.id.id_dialog_firstTv);
		ListView view = (ListView) v.findViewById(R.id.id_dialog_list);
		// Entry 0 of the degree array goes into a separate fixed row above the list, and the list
		// gets the rest; with five entries, the fixed row shows entry 0 and list position 0 maps
		// to entry 1.
		String[] strs = getResources().getStringArray(R.array.Vision_degree);
		tv_fisrt.setText(strs[0]);
		tv_fisrt.setVisibility(View.VISIBLE);
		tv_fisrt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads itemClick.txtTv, so the fixed row follows the same retargeting as list
				// clicks.
				itemClick.txtTv.setText(tv_fisrt.getText());
				suspendDialog.dismiss();
			}
		});
		// Needs at least one array entry, since an empty array would make this length negative and
		// throw.
		String[] newStrs = new String[strs.length - 1];
		for (int i = 0; i < strs.length - 1; i++) {
			newStrs[i] = strs[i + 1];
		}
		view.setAdapter(new ArrayAdapter(this, R.layout.list_dialog_item, R.id.id_title, newStrs));
		itemClick.setStrs(newStrs);
		itemClick.setTxtTv(txtTv);
		view.setOnItemClickListener(itemClick);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		// Closes a still-showing submit dialog when the screen leaves the foreground.
		Tools.dissmissDialog(dialog);
	}

	/**
	 * Paired with onPause so the analytics and push SDKs see each foreground session.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
}
