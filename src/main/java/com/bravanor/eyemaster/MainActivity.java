/*
 * Home screen that shows the signed-in user's stored profile, such as name, sex icon, level, coin
 * count, experience progress and today's sign-in state, and opens the other screens from its
 * tiles, header and arc menu. Values come from UserSaveUtil under keys such as "id", "TodayTime",
 * "newMsg" and "city". Network callbacks and broadcasts write those keys and then redraw the views
 * from them. Sign-in state is decided by comparing the stored "TodayTime" with timeStr, built once
 * in onCreate. Location updates run only between onResume and onPause and upload the current city
 * when it changes.
 */
package com.bravanor.eyemaster;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.ArcMenu;
import com.bravanor.eyemaster.view.views.CircleImageView;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements View.OnClickListener,
		AMapLocationListener {
	/**
	 * The four home tiles; onClick sends them to the training, wiki and ask screens.
	 */
	private RelativeLayout rLay_item1, rLay_item2, rLay_item3, rLay_item4;
	private TextView tv_money, tv_name, tv_sign, tv_Level, tv_position;
	private CircleImageView iv_header;
	private ArcMenu mArcMenu;
	/**
	 * Today's date in the same text form that is saved under "TodayTime", so an equal string means
	 * the user already signed in today.
	 */
	private String timeStr;
	private TextView tv_hp;
	private ProgressBar exePro;
	private ImageView iv_msg;
	/**
	 * Unread-message badge, shown when the stored "newMsg" count is above zero.
	 */
	private View iv_new_msg;
	private ImageView iv_bg;
	private FrameLayout frag_lay;

	/**
	 * Time of the last back press seen by exitApp, starting at 0.
	 */
	private long exitTime;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Refreshes the screen when a profile or message broadcast arrives.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// For "upInfo", the "type" extra picks the part to redraw: "justHead" redraws only the
			// images, "justInfo" only the text fields, and any other value redraws both.
			if (intent.getAction().equals("action.reciver.upInfo")) {
				if (intent.getStringExtra("type").equals("justHead")) {
					setHead();
				} else if (intent.getStringExtra("type").equals("justInfo")) {
					setOther();
				} else {
					setHead();
					setOther();
				}
			} else {
				// Any other action reaching here is the new-message broadcast; the badge follows
				// the count saved by getNewMsgCount or by whoever sent it.
				if (UserSaveUtil.getInt(getApplicationContext(), "newMsg") <= 0) {
					iv_new_msg.setVisibility(View.GONE);
				} else {
					iv_new_msg.setVisibility(View.VISIBLE);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The date string must exist before setOther compares it with "TodayTime", and initView
		// must fill the view fields before setHead and setOther write to them.
		getDataNow();
		initView();
		initLocation();
		setHead();
		setOther();
		getNewMsgCount();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.reciver.upInfo");
		filter.addAction("action.reciver.newMsg");
		// The receiver listens for both profile refreshes and new-message counts, also while
		// another screen is in front; onDestroy removes it.
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 返回未读消息数量
	 */
	private void getNewMsgCount() {
		// The server answers with an integer "data" field holding the unread count.
		RequestParams params = new RequestParams();
		params.put("user_id",
				UserSaveUtil.getString(getApplicationContext(), "id"));
		HttpUrlUtils.doGetNewsCount(MainActivity.this, "", params,
				new HttpReqListener() {
					@Override
					public void onSucces(Object tag, String json) {
						try {
							int data = new JSONObject(json).getInt("data");
							// The count is saved as well as shown, so the broadcast receiver can
							// later rebuild the badge from storage.
							UserSaveUtil.saveInt(getApplicationContext(),
									"newMsg", data);
							if (data > 0) {
								iv_new_msg.setVisibility(View.VISIBLE);
							} else {
								iv_new_msg.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							// If the reply cannot be parsed, the error is only logged and the
							// badge keeps its last state.
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(Object tag, String json) {

					}
				});
	}

	private void getDataNow() {
		Time t = new Time();
		t.setToNow();
		// Time.month counts from 0, so a month field of 0 (January) is shown as 1.
		int month = t.month + 1;
		timeStr = t.year + "年" + month + "月" + t.monthDay + "日";
	}

	/**
	 * 加载其他数据
	 */
	protected void setOther() {
		// With no stored user id, the name field becomes a login prompt and the level and sign-in
		// rows are hidden.
		if (Tools.isEmpty(UserSaveUtil.getString(getApplicationContext(),
				"id"))) {
			tv_name.setText("点击登录");
			findViewById(R.id.id_main_levelLay).setVisibility(View.GONE);
			findViewById(R.id.id_main_signLay).setVisibility(View.GONE);
		} else {
			findViewById(R.id.id_main_levelLay).setVisibility(View.VISIBLE);
			findViewById(R.id.id_main_signLay).setVisibility(View.VISIBLE);
			tv_Level.setText(UserSaveUtil
					.getString(getApplicationContext(), "level"));
			tv_name.setText(UserSaveUtil.getString(getApplicationContext(),
					"nick"));
			String sex = UserSaveUtil.getString(getApplicationContext(),
					"sex");
			// A sex of "1" picks the boy icon and any other non-empty value picks the girl icon;
			// an empty value clears the icon.
			if (!Tools.isEmpty(sex)) {
				if (sex.equals("1")) {
					tv_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.boy), null, null, null);
				} else {
					tv_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.girl), null, null, null);
				}
			}else{
				tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

			}
			tv_money.setText(UserSaveUtil.getString(getApplicationContext(),
					"eyeBold"));
			setHpValue();
			String signDate = UserSaveUtil.getString(getApplicationContext(),
					"TodayTime");
			// Compares the saved sign-in date with today's string, so a sign-in from an earlier
			// day leaves the button enabled again.
			boolean isSign = signDate.equals(timeStr);
			restSignState(isSign);
		}

	}

	/**
	 * 设置经验值进度
	 */
	private void setHpValue() {
		int curExp = Tools.paserInt(UserSaveUtil.getString(getApplicationContext(), "expValue"));
		
		// The bar's total is the current experience plus the stored "value"; making it a float
		// forces float division below.
		float nextExp = Tools.paserInt(UserSaveUtil.getString(getApplicationContext(), "value")) + curExp;
		// For example, an expValue of 30 and a value of 70 give a total of 100.0, so the progress
		// is 30 / 100.0 * 100 = 30 and the label reads "30/100".
		exePro.setProgress(Tools.getIntDecimal(curExp / nextExp * 100));
		tv_hp.setText(curExp + "/" + Tools.getIntDecimal(nextExp));
	}

	/**
	 * 加载头像
	 */
	protected void setHead() {
		// The same stored head image URL is loaded both into the round avatar and into the
		// background image.
		EyeApplication.imageLoader.displayImage(
				UserSaveUtil.getString(this, "head"), iv_header,
				EyeApplication.options, null);
		EyeApplication.imageLoader.displayImage(
				UserSaveUtil.getString(this, "head"), iv_bg,
				EyeApplication.options, null);
	}

	/**
	 * 开启定位服务
	 */
	private void initLocation() {
		// The manager is created only when none exists; onPause destroys it and sets it to null,
		// and onResume creates it again.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Asks for network-based fixes at most once per 60,000 ms and after at least 10 metres
			// of movement, with this activity receiving the callbacks.
			mAMapLocationManager.requestLocationData(
					"lbs", 60 * 1000, 10, this);
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		initTopView();
		tv_name = (TextView) findViewById(R.id.id_main_nameTv);
		tv_Level = (TextView) findViewById(R.id.id_main_LevelTv);
		iv_header = (CircleImageView) findViewById(R.id.id_headerIv);
		tv_money = (TextView) findViewById(R.id.id_main_MoneyTv);
		tv_sign = (TextView) findViewById(R.id.id_main_SignTv);
		exePro = (ProgressBar) findViewById(R.id.id_person_exePg);
		tv_hp = (TextView) findViewById(R.id.id_main_hpTv);
		iv_bg = (ImageView) findViewById(R.id.id_main_icon_bg);
		// Starts the background with whatever image the avatar holds until setHead loads the real
		// one.
		iv_bg.setImageDrawable(iv_header.getDrawable());
		frag_lay = (FrameLayout) findViewById(R.id.fragLay);

		findViewById(R.id.top_left_iv).setOnClickListener(this);

		tv_sign.setOnClickListener(this);
		iv_header.setOnClickListener(this);
		tv_name.setOnClickListener(this);
		initItem();
		intiMenu();
	}

	/**
	 * 初始化动画菜单栏
	 */
	private void intiMenu() {
		mArcMenu = (ArcMenu) findViewById(R.id.id_main_menu);
		mArcMenu
				.setOnMenuItemClickListnen(new ArcMenu.onMenuItemClickListnen() {

					@Override
					public void onClick(View v, int position) {
						String strId = UserSaveUtil.getString(
								getApplicationContext(), "id");
						// Menu items 1 and 2 need a signed-in user and open the login screen
						// otherwise; items 3 and 4 open for anyone.
						switch (position) {
						case 1:
							if (!Tools.isEmpty(strId)) {
								startActivity(new Intent(MainActivity.this,
										MineActivity.class));
							} else {
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
							}
							break;
						case 2:
							if (!Tools.isEmpty(strId)) {
								startActivity(new Intent(MainActivity.this,
										NoteActivity.class));
							} else {
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
							}
							break;
						case 3:
							startActivity(new Intent(MainActivity.this,
									ShareActivity.class));
							break;
						case 4:
							startActivity(new Intent(MainActivity.this,
									WIKIActivity.class));
							break;
						}

					}
				});
		mArcMenu.setOnMenuClickListnen(new ArcMenu.onMenuClickListnen() {

			@Override
			public void onClick(boolean isOpen) {
				if (isOpen) {
					// Dims the area behind the open menu with a semi-transparent black, and clears
					// it when the menu closes.
					frag_lay.setBackgroundColor(Color.parseColor("#a0000000"));
				} else {
					frag_lay.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});
	}

	/**
	 * 初始化头部View
	 */
	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.app_name));
		tv_position = (TextView) findViewById(R.id.top_left_tv);
		// The location label and icon get click listeners but stay hidden, so the city text set by
		// the location callback is not visible.
		tv_position.setVisibility(View.GONE);
		ImageView iv_position = (ImageView) findViewById(R.id.top_left_iv);
		iv_position.setVisibility(View.GONE);
		iv_position.setImageResource(R.drawable.icon_position);

		iv_msg = (ImageView) findViewById(R.id.top_right_iv);
		iv_msg.setImageResource(R.drawable.icon_msg);
		iv_msg.setVisibility(View.VISIBLE);
		iv_new_msg = findViewById(R.id.new_msg);
		iv_position.setOnClickListener(this);
		tv_position.setOnClickListener(this);
		iv_msg.setOnClickListener(this);

	}

	private void initItem() {
		rLay_item1 = (RelativeLayout) findViewById(R.id.id_main_item1);
		rLay_item2 = (RelativeLayout) findViewById(R.id.id_main_item2);
		rLay_item3 = (RelativeLayout) findViewById(R.id.id_main_item3);
		rLay_item4 = (RelativeLayout) findViewById(R.id.id_main_item4);
		rLay_item1.setOnClickListener(this);
		rLay_item2.setOnClickListener(this);
		rLay_item3.setOnClickListener(this);
		rLay_item4.setOnClickListener(this);
	}

	/**
	 * 返回键将程序退到后台
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing this activity, and
			// true is returned so the key counts as handled.
			moveTaskToBack(false);
		} else {
			keyDown = super.onKeyDown(keyCode, event);
		}

		return keyDown;
	}

	private void exitApp() {
		// The first press, or a press more than 5,000 ms after the last one, only shows a hint and
		// records the time; a second press within 5,000 ms exits.
		if ((System.currentTimeMillis() - exitTime) > 5000) {
			CustomToast.showToast(this, R.string.toast_exit,
					Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
		} else {
			exit();
		}
	}

	private void exit() {
		// Tells the analytics library the process is ending before the application closes its
		// activities.
		MobclickAgent.onKillProcess(this);
		EyeApplication.getInstance().exit();
	}

	@Override
	public void onClick(View v) {
		// The login check is read once per click and shared by the cases that need it.
		String strId = UserSaveUtil.getString(getApplicationContext(),
				"id");
		switch (v.getId()) {

		case R.id.id_main_icon_bg:
			if (!Tools.isEmpty(strId)) {
				startActivity(new Intent(this, MineActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));

			}
			break;
		case R.id.id_main_nameTv:
		case R.id.id_headerIv:
			if (!Tools.isEmpty(strId))
				startActivity(new Intent(this, MineInfoActivity.class));
			else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.id_main_SignTv:
			doSign();
			break;
		case R.id.id_main_item1:
			startActivity(new Intent(this, TrainActivity.class));
			break;
		case R.id.id_main_item2:
			Intent it = new Intent(this, TrainActivity.class);
			// The second tile opens the same training screen as the first, with a "type" extra of
			// 1.
			it.putExtra("type", 1);
			startActivity(it);
			break;
		case R.id.id_main_item3:
			startActivity(new Intent(this, WIKIActivity.class));
			break;
		case R.id.id_main_item4:
			startActivity(new Intent(this, AskKindActivity.class));
			break;
		case R.id.top_right_iv:
			if (!Tools.isEmpty(strId))
				startActivity(new Intent(this, MsgActivity.class));
			else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		}
	}

	/**
	 * 签到 并刷新
	 */
	private void doSign() {
		// The button is disabled before the request is sent so a second tap cannot send another
		// sign-in while this one is pending.
		tv_sign.setText("签到中");
		tv_sign.setClickable(false);
		tv_sign.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("userId",
				UserSaveUtil.getString(getApplicationContext(), "id"));
		params.put("type", "1");
		HttpUrlUtils.doSingIn(MainActivity.this, "sign", params,
				new HttpReqListener() {

					@Override
					public void onSucces(Object tag, String json) {
						// Success saves today's date and applies the experience from the reply;
						// setOther then redraws the fields and sets the button to signed from that
						// saved date.
						UserSaveUtil.saveString(getApplicationContext(),
								"TodayTime", timeStr);
						Tools.addExp(json, getApplicationContext());
						setOther();
					}

					@Override
					public void onFail(Object tag, String json) {
						// The server's duplicate-sign message is treated as a success and the date
						// is saved; any other failure enables the button again.
						if (!Tools.isEmpty(json) && json.equals("不能重复签到!")) {
							UserSaveUtil.saveString(getApplicationContext(),
									"TodayTime", timeStr);
							restSignState(true);

						} else {
							restSignState(false);
						}
					}
				});
	}

	/**
	 * Shows the signed or unsigned label and lets the button take clicks only while the user has
	 * not signed in.
	 */
	private void restSignState(boolean isSign) {

		if (isSign) {
			tv_sign.setText("已签到");
		} else {
			tv_sign.setText("签\t到");

		}
		tv_sign.setClickable(!isSign);
		tv_sign.setEnabled(!isSign);

	}

	/**
	 * 签到动画
	 */

	private void signAnim() {
		// Shows the floating experience text for one run of the add-experience animation and hides
		// it again when the run ends.
		final TextView animTv = (TextView) findViewById(R.id.id_animTv);
		animTv.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.add_exp_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animTv.setVisibility(View.GONE);
			}
		});
		animTv.setAnimation(animation);
	}

	/**
	 * Platform location callbacks required by the listener interface; they are ignored here.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 高德定位回调
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 means a good fix; any other code is only logged.
		if (amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				tv_position.setText(amapLocation.getCity());
				// The city is uploaded only when it is non-empty and differs from the stored "city",
				// which is stored once the server took it, so repeated fixes in the same city send
				// nothing and a failed upload is sent again on the next fix.
				if (!Tools.isEmpty(amapLocation.getCity())
						&& !UserSaveUtil.getString(getApplicationContext(),
								"city").equals(
								amapLocation.getCity())) {
					upCity(amapLocation.getCity());
				}
			} else {
				Log.e("AmapErr", "Location ERR:"
						+ amapLocation.getAMapException().getErrorCode());
			}
		}

	}

	/**
	 * The city is captured so it can be saved in the success callback, and only after the server
	 * accepted it.
	 */
	private void upCity(final String city) {
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(this, "id"));
		params.put("type", "1");
		params.put("city", city);
		HttpUrlUtils.doUpdateInfo(this, "up", params, new HttpReqListener() {

			@Override
			public void onSucces(Object tag, String json) {
				UserSaveUtil.saveString(getApplicationContext(), "city", city);
			}

			@Override
			public void onFail(Object tag, String json) {
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When the running activity is brought back by a new intent, the profile is redrawn from
		// storage.
		super.onNewIntent(intent);
		setHead();
		setOther();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAMapLocationManager != null) {
			// Updates are removed before the manager is destroyed, and the field is set to null so
			// that initLocation builds a new one on resume.
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// Restarts location updates that onPause stopped.
		initLocation();
	}
}
