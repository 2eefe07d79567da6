/*
 * Shows the signed-in user's profile hub: avatar, nickname with a gender icon, level, coin
 * balance, experience progress and a daily check-in button, plus rows that open the related
 * screens. All displayed values are read from UserSaveUtil storage rather than fetched here, so
 * setHead and setOther only redraw what is already stored. Those two methods run at creation,
 * again when a profile-change broadcast arrives, and setOther also runs after a successful
 * check-in. Check-in state is decided by comparing a stored date string with today's date, which
 * is built once in onCreate.
 */
package com.bravanor.eyemaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class MineActivity extends BaseActivity implements View.OnClickListener {
	private CircleImageView iv_header;
	private TextView tv_exeHint, tv_Level, tv_money, tv_name, tv_sign;
	private ProgressBar exePro;
	private ImageView iv_bg;
	/**
	 * Today's date as year年month月day日, the form saved under "TodayTime" and compared against it to
	 * decide whether today's check-in is done.
	 */
	private String timeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		// Time.month is zero-based, so January gives 0 and is shown as 1.
		int month = t.month + 1;
		// Built once per activity instance, so the check-in state keeps using the creation day
		// while this screen stays alive.
		timeStr = t.year + "年" + month + "月" + t.monthDay + "日";
		// Views must be bound before setOther and setHead write into them.
		initView();
		setOther();
		setHead();
		// Registered once, until onDestroy: profile-change broadcasts rerun setHead and/or
		// setOther, also while another screen is in front.
		registerReceiver(broadcastReceiver, new IntentFilter("action.reciver.upInfo"));
	}

	private void initView() {
		initTopView();
		iv_header = (CircleImageView) findViewById(R.id.id_headerIv);
		tv_exeHint = (TextView) findViewById(R.id.id_person_exeHintTv);
		tv_Level = (TextView) findViewById(R.id.id_person_LevelTv);
		tv_money = (TextView) findViewById(R.id.id_person_MoneyTv);
		tv_name = (TextView) findViewById(R.id.id_person_nameTv);
		exePro = (ProgressBar) findViewById(R.id.id_person_exePg);
		iv_bg = (ImageView) findViewById(R.id.id_person_icon_bg);
		tv_sign = (TextView) findViewById(R.id.id_person_SignTv);
		// Every row and the avatar route through onClick, which dispatches on the view id.
		findViewById(R.id.id_person_myInfo_linear).setOnClickListener(this);
		findViewById(R.id.id_person_myMoney_linear).setOnClickListener(this);
		findViewById(R.id.id_person_Level_linear).setOnClickListener(this);
		findViewById(R.id.id_person_myEyeData_linear).setOnClickListener(this);
		findViewById(R.id.id_person_myAsk_linear).setOnClickListener(this);
		findViewById(R.id.id_person_feedBack_linear).setOnClickListener(this);
		findViewById(R.id.id_person_setting_linear).setOnClickListener(this);
		findViewById(R.id.id_person_asset_linear).setOnClickListener(this);
		tv_sign.setOnClickListener(this);
		iv_header.setOnClickListener(this);
	}

	/**
	 * 
	 * 函数介绍：刷新头像和背景
	 */
	protected void setHead() {
		// The same stored avatar URL fills both the round header image and the background image.
		EyeApplication.imageLoader.displayImage(UserSaveUtil.getString(this, "head"), iv_header,
				EyeApplication.options, null);
		EyeApplication.imageLoader.displayImage(UserSaveUtil.getString(this, "head"), iv_bg,
				EyeApplication.options, null);
	}

	/**
	 * 刷新昵称、等级、经验和签到状态
	 */
	protected void setOther() {
		tv_name.setText(UserSaveUtil.getString(getApplicationContext(), "nick"));
		String sex = UserSaveUtil.getString(getApplicationContext(), "sex");
		// A missing sex leaves the name without a gender icon; "1" selects the boy icon and any
		// other value the girl icon.
		if (!Tools.isEmpty(sex)) {
			if (sex.equals("1")) {
				tv_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boy), null, null, null);
			} else {
				tv_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.girl), null, null, null);
			}
		}

		tv_Level.setText(UserSaveUtil.getString(getApplicationContext(), "level"));
		tv_money.setText(UserSaveUtil.getString(getApplicationContext(), "eyeBold"));
		// The bar runs from zero to curExp plus the stored "value"; for example expValue 30 and
		// value 70 give nextExp 100, the hint "30/100" and 30.0 passed to getIntDecimal for the
		// progress.
		int curExp = Tools.paserInt(UserSaveUtil.getString(getApplicationContext(), "expValue"));
		float nextExp = Tools.paserInt(UserSaveUtil.getString(getApplicationContext(), "value")) + curExp;
		tv_exeHint.setText(curExp + "/" + Tools.getIntDecimal(nextExp));
		exePro.setProgress(Tools.getIntDecimal(curExp / nextExp * 100));

		String signDate = UserSaveUtil.getString(getApplicationContext(), "TodayTime");
		// A stored date equal to today's timeStr means already checked in, so the button is shown
		// disabled; otherwise it is re-enabled.
		if (signDate.equals(timeStr)) {
			tv_sign.setText("已签到");
			tv_sign.setClickable(false);
			tv_sign.setEnabled(false);
		} else {
			tv_sign.setText("签\t到");
			tv_sign.setClickable(true);
			tv_sign.setEnabled(true);
		}
	}

	private void initTopView() {

		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.person_center));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
	}

	/**
	 * The "type" extra picks the refresh: "justHead" redraws only the images, "justInfo" only the
	 * text and progress, any other value both.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("type").equals("justHead")) {
				setHead();
			} else if (intent.getStringExtra("type").equals("justInfo")) {
				setOther();
			} else {
				setHead();
				setOther();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_person_SignTv:
			doSign();
			break;
		case R.id.id_person_myInfo_linear:
			startActivity(new Intent(this, MineInfoActivity.class));
			break;
		case R.id.id_person_Level_linear:
			startActivity(new Intent(this, LevelDesActvity.class));
			break;
		case R.id.id_person_myAsk_linear:
			startActivity(new Intent(this, MyAskActivity.class));
			break;
		case R.id.id_person_myMoney_linear:
			startActivity(new Intent(this, MyMoneyActivity.class));
			break;
		case R.id.id_person_myEyeData_linear:
			startActivity(new Intent(this, MyEyeDataActivity.class));
			break;
		case R.id.id_person_asset_linear:
			// Handled by Tools.toAsses with this package name instead of an activity in this file.
			Tools.toAsses(this, this.getPackageName());
			break;
		case R.id.id_person_feedBack_linear:
			startActivity(new Intent(this, NoteActivity.class));
			break;
		case R.id.id_person_setting_linear:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.id_headerIv:
			// Tapping the avatar opens the two-page info editor.
			startActivity(new Intent(this, MineFragActivity.class));
			break;
		case R.id.top_left_iv:
			finish();
			break;
		}
	}

	/**
	 * 签到
	 */
	private void doSign() {
		// Disabled while the request is in flight so a second tap cannot send a second check-in.
		tv_sign.setText("签到中");
		tv_sign.setClickable(false);
		tv_sign.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(getApplicationContext(), "id"));
		params.put("type", "1");
		HttpUrlUtils.doSingIn(this, "sign", params, new HttpReqListener() {
			@Override
			public void onSucces(Object tag, String json) {
				// Today's date is saved and the response handed to addExp before setOther, so the
				// redraw reads storage as these calls leave it.
				UserSaveUtil.saveString(getApplicationContext(), "TodayTime", timeStr);
				Tools.addExp(json, getApplicationContext());
				setOther();
			}

			@Override
			public void onFail(Object tag, String json) {
				// This exact server message means the user already checked in today, so it is
				// recorded like a success; any other failure restores the tappable button for a
				// retry.
				if (!Tools.isEmpty(json) && json.equals("不能重复签到!")) {
					UserSaveUtil.saveString(getApplicationContext(), "TodayTime", timeStr);
					tv_sign.setText("已签到");
					tv_sign.setClickable(false);
					tv_sign.setEnabled(false);
				} else {
					tv_sign.setText("签\t到");
					tv_sign.setClickable(true);
					tv_sign.setEnabled(true);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Paired with onResume so Umeng and JPush can measure time spent on this screen.
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this); // JPush统计时长
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this); // JPush统计时长
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate; the field is set at construction, so this
		// always unregisters.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

}
