/*
 * Settings screen that sends taps on its rows to an update check, cache clearing, logout, password
 * change or phone binding, and the business and about screens. Every row and the back arrow share
 * this activity's onClick, registered by setListener and initTopView. A stored login "type" of 1
 * changes how the password row behaves: it is relabelled and hidden, and its tap opens
 * ForgetActivity instead of ChangedPwdActivity.
 */
package com.bravanor.eyemaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.AlertDialog;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity implements OnClickListener {
	private TextView tv_checked;
	private TextView tv_clear;
	private TextView tv_out;
	private TextView tv_update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		intiView();
	}

	private void intiView() {
		initTopView();
		tv_checked = (TextView) findViewById(R.id.id_set_checked);
		tv_clear = (TextView) findViewById(R.id.id_set_clear);
		tv_out = (TextView) findViewById(R.id.id_set_out);
		tv_update = (TextView) findViewById(R.id.id_set_update_pwd);

		// For type 1 the row gets the bind-phone label but is also hidden.
		if (UserSaveUtil.getInt(getApplicationContext(), "type") == 1) {
			tv_update.setText(getString(R.string.set_bindPhone));
			tv_update.setVisibility(View.GONE);
		}
		setListener(tv_update, tv_checked, tv_clear, tv_out,
				findViewById(R.id.id_set_business), findViewById(R.id.id_set_about));
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.setting));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
	}

	/**
	 * Registers this activity as the click listener of each view given; every view must be
	 * non-null.
	 */
	public void setListener(View... v) {
		int length = v.length;
		for (int i = 0; i < length; i++) {
			v[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
		case R.id.id_set_checked:
			update(v.getContext());
			break;
		case R.id.id_set_clear:
			// After confirmation, clears both the disk and the memory cache of the shared image
			// loader; the cancel button does nothing.
			new AlertDialog(this).builder().setTitle("是否清除缓存！")
					.setPositiveButton("清除", new OnClickListener() {

						@Override
						public void onClick(View v) {
							EyeApplication.imageLoader.clearDiscCache();
							EyeApplication.imageLoader.clearMemoryCache();
							CustomToast.showToast(getApplicationContext(), "清理成功");
						}
					})
					.setNegativeButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();
			break;
		case R.id.id_set_out:
			// Logging out asks for confirmation first; only the positive button calls exit().
			new AlertDialog(this).builder().setTitle("确定退出吗！")
					.setPositiveButton("退出", new OnClickListener() {

						@Override
						public void onClick(View v) {
							exit();
						}
					})
					.setNegativeButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();

			break;
		case R.id.id_set_update_pwd:
			// Type 1 opens ForgetActivity with type 1 in phone-binding mode, and any other type
			// opens the password change screen.
			if (UserSaveUtil.getInt(getApplicationContext(), "type") == 1) {
				it = new Intent(this, ForgetActivity.class);
				it.putExtra("type", 1);
				startActivity(it);
			} else {
				it = new Intent(this, ChangedPwdActivity.class);
				startActivity(it);
			}
			break;
		case R.id.id_set_business:
			Intent itBus = new Intent(this, BusinessActivity.class);
			startActivity(itBus);
			break;
		case R.id.id_set_about:
			it = new Intent(this, AboutActivity.class);
			startActivity(it);
			break;
		}
	}

	/**
	 * Removes all saved user values, then opens login and closes this screen.
	 */
	private void exit() {
		UserSaveUtil.clear(getApplicationContext());
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
		finish();
	}

	/**
	 * Allows the check on any network, starts it and registers a listener. Status 0 shows the
	 * update dialog, and 1, 2 and 3 each show a toast (already latest, no Wi-Fi, time out); any
	 * other status is ignored.
	 */
	private void update(final Context context) {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(context);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				case 1: // has no update
					CustomToast.showToast(context, R.string.lastest_version);
					break;
				case 2: // none wifi
					CustomToast.showToast(context, R.string.no_wifi);
					break;
				case 3: // time out
					CustomToast.showToast(context, R.string.time_out);
					break;
				}
			}
		});
	}

	/**
	 * Paired with onResume so the analytics and push SDKs track this screen's sessions.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
}
