/*
 * Shows a form to add a new person or edit an existing one, chosen by the "type" extra: 1 means
 * edit, using the Person passed under "user". onCreate reads both extras before initView, because
 * the title and the prefill depend on them. Tapping finish runs check and then submit, which posts
 * the name, sex and birthday. On success the activity hands the updated or new Person back to the
 * caller with result code 1 for an edit or 2 for an add, then finishes.
 */
package com.bravanor.eyemaster;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddPersonActivity extends BaseActivity implements OnClickListener {
	/**
	 * Person passed in for editing, or null if none was supplied. A successful edit changes this
	 * same object before it is returned.
	 */
	private Person person;
	/**
	 * 1 selects edit mode. Any other value, including the default 0 when the extra is absent,
	 * means add.
	 */
	private int type;

	/**
	 * Built on the first birthday tap and reused on later taps.
	 */
	private DatePickerDialog datePickerDialog;
	private TextView tv_finish, tv_brithday;
	private LinearLayout linear_brithday;
	private RadioButton rb_boy, rb_girl;
	private EditText et_name;

	/**
	 * Person built after a successful add, holding the id the server returned.
	 */
	private Person returnPerson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);
		person = (Person) getIntent().getSerializableExtra("user");
		type = getIntent().getIntExtra("type", 0);
		initView();
	}

	private void initView() {
		initTopView();
		tv_finish = (TextView) findViewById(R.id.id_addPerson_finish);
		linear_brithday = (LinearLayout) findViewById(R.id.id_addPerson_brithdayLinear);
		rb_boy = (RadioButton) findViewById(R.id.id_addPerson_boy);
		rb_girl = (RadioButton) findViewById(R.id.id_addPerson_gril);
		et_name = (EditText) findViewById(R.id.id_addPerson_name);
		tv_brithday = (TextView) findViewById(R.id.id_addPerson_brithday);

		linear_brithday.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		// The form is prefilled only when editing and a person was actually passed.
		if (type == 1 && person != null) {
			tv_finish.setText("提	交");
			et_name.setText(person.getNick());
			// Sex code 1 checks the boy button; any other value checks the girl button.
			if (person.getSex() == 1) {
				rb_boy.setChecked(true);
			} else {
				rb_girl.setChecked(true);
			}
			// Keeps only the text before the first space, so "2010-05-01 00:00:00" shows as
			// "2010-05-01". split returns an empty array only when the time is all spaces, and
			// then the raw value is shown.
			String[] parts = person.getTime().split(" ");
			if (parts != null && parts.length > 0) {
				tv_brithday.setText(parts[0]);
			} else {
				tv_brithday.setText(person.getTime());
			}
		}
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		// The title uses the same type rule as the form: 1 means edit, anything else means add.
		if (type == 1) {
			tv_center.setText(getString(R.string.person_edit));
		} else {
			tv_center.setText(getString(R.string.person_add));
		}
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
		case R.id.id_addPerson_brithdayLinear:
			if (datePickerDialog == null) {
				// The dialog is built once with the birthday label and kept, so later taps reopen
				// the same dialog.
				datePickerDialog = Tools.getDate(this, tv_brithday);
			}
			datePickerDialog.show();
			break;
		case R.id.id_addPerson_finish:
			if (check()) {
				submit();
			}
			break;
		}
	}

	/**
	 * Checks the name first and then the birthday. It toasts about the first empty field and
	 * returns false, and submit is then skipped.
	 */
	private boolean check() {
		boolean result = false;
		if (Tools.isEmpty(et_name.getText().toString())) {
			CustomToast.showToast(this, "请输入称呼");
		} else if (Tools.isEmpty(tv_brithday.getText().toString())) {
			CustomToast.showToast(this, "请输入生日");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 提交任务
	 */
	private void submit() {
		RequestParams params = new RequestParams();
		// The saved user id goes with every request. The person id is added only when editing, so
		// the server knows which record to change.
		params.put("userId", UserSaveUtil.getString(getApplicationContext(), "id"));
		if (type == 1) {
			params.put("id", person.getId());
		}
		params.put("nick", et_name.getText().toString());
		// Sex is sent as "1" for boy and "2" otherwise, the same 1/2 codes stored on Person.
		params.put("sex", rb_boy.isChecked() ? "1" : "2");
		params.put("birthday", tv_brithday.getText().toString());
		if (type == 1) {
			HttpUrlUtils.doUpdataPerson(this, "", params, new HttpReqListener() {

				@Override
				public void onSucces(Object tag, String json) {
					// The local copy takes the form values only after the server has accepted
					// them, so the caller never sees unsaved changes.
					person.setSex(rb_boy.isChecked() ? 1 : 2);
					person.setTime(tv_brithday.getText().toString());
					person.setNick(et_name.getText().toString());
					Intent it = new Intent(AddPersonActivity.this, PersonActivity.class);
					it.putExtra("user", person);
					// Result code 1 tells the caller an existing person changed; the add path
					// returns 2.
					setResult(1, it);
					finish();
				}

				@Override
				public void onFail(Object tag, String json) {
					CustomToast.showToast(getApplicationContext(), "修改失败");
				}
			});
		} else {
			HttpUrlUtils.doAddPerson(this, "", params, new HttpReqListener() {

				@Override
				public void onSucces(Object tag, String json) {
					try {
						// The response must hold data.id. If either is missing, JSONException is
						// thrown, the failure toast is shown and the activity stays open.
						JSONObject jsonObject = new JSONObject(json);
						JSONObject dataObj = jsonObject.getJSONObject("data");
						String id = dataObj.getString("id");
						returnPerson = new Person();
						returnPerson.setSex(rb_boy.isChecked() ? 1 : 2);
						returnPerson.setTime(tv_brithday.getText().toString());
						returnPerson.setNick(et_name.getText().toString());
						returnPerson.setId(id);
						Intent it = new Intent(AddPersonActivity.this, PersonActivity.class);
						it.putExtra("user", returnPerson);
						setResult(2, it);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
						CustomToast.showToast(getApplicationContext(), "添加失败");
					}
				}

				@Override
				public void onFail(Object tag, String json) {
					CustomToast.showToast(getApplicationContext(), "添加失败");
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics and push lifecycle calls, paired with those in onResume.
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
