package com.bravanor.eyemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the app's start: register, log in (phone and password, third party), forgotten
 * password, the home signed in (sign-in, unread badge) and the city from a location fix.
 */
public class AccountTest extends AppTest {

	/** The screen that the activity starts once the backend answered. */
	private static Activity after(Activity a) {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return next(a);
	}

	/** Registers from the login screen (nick 小明, boy, glasses); back on that login screen. */
	private static Activity register(Activity login, String phone) {
		click(login, R.id.id_login_regist);
		Activity regist = next(login);
		sms(regist, phone, true, PWD);
		Activity info = after(regist);
		type(info, R.id.id_rInfo_nameTv, "小明");
		click(info, R.id.id_rInfo_birthdayTv);
		date(1990, 0, 2);
		click(info, R.id.id_rInfo_rbBoy);
		click(info, R.id.id_rInfo_q1Rb1);
		click(info, R.id.id_rInfo_q3Tv1);
		pick(2);
		click(info, R.id.id_rInfo_q3Tv2);
		pick(3);
		click(info, R.id.id_rInfo_finish);
		await(info::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(regist.isFinishing());
		// the system then destroys both register screens
		new Instrumentation().callActivityOnDestroy(regist);
		return login;
	}

	@Test
	public void register() {
		String phone = newPhone();
		Activity login = register(loginScreen(), phone);
		// 同一手机号再注册：服务器的提示
		click(login, R.id.id_login_regist);
		Activity again = next(login);
		sms(again, phone, true, PWD);
		toast("该手机号已注册");
		assertNull(shadowOf(again).getNextStartedActivity());
		sms(again, newPhone(), false, PWD);
		assertEquals(again.getString(R.string.toast_error_authCode), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
		// left to read the SMS and back: the countdown still ends and the code can be asked again
		new Instrumentation().callActivityOnPause(again);
		new Instrumentation().callActivityOnResume(again);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(again.findViewById(R.id.id_rAndF_getAuthCode).isEnabled());
		click(again, R.id.id_rAndF_accord);
		assertTrue(next(again) instanceof AccountActivity);
	}

	@Test
	public void topDegreeGoesToTheEyeThatOpenedTheDialog() {
		Activity login = loginScreen();
		click(login, R.id.id_login_regist);
		Activity regist = next(login);
		sms(regist, newPhone(), true, PWD);
		Activity info = after(regist);
		click(info, R.id.id_rInfo_q1Rb1);
		click(info, R.id.id_rInfo_q3Tv1);
		pick(5);
		click(info, R.id.id_rInfo_q3Tv2);
		answer(R.id.id_dialog_firstTv);
		assertEquals("450 700+", text(info, R.id.id_rInfo_q3Tv1) + " " + text(info, R.id.id_rInfo_q3Tv2));
	}

	@Test
	public void loginShowsHomeAndUnreadBadge() {
		String phone = newPhone();
		Activity login = register(loginScreen(), phone);
		type(login, R.id.id_login_name, phone);
		type(login, R.id.id_login_pwd, "wrong");
		click(login, R.id.id_login);
		toast("手机号或密码错误");
		assertFalse(login.isFinishing());
		Activity main = login(login, phone, PWD);
		assertTrue(main instanceof MainActivity);
		assertEquals("小明 LV1 0 0/100", text(main, R.id.id_main_nameTv) + " " + text(main, R.id.id_main_LevelTv) + " "
				+ text(main, R.id.id_main_MoneyTv) + " " + text(main, R.id.id_main_hpTv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_main_signLay).getVisibility());
		// the profile given when registering came back from the server
		String[] degrees = main.getResources().getStringArray(R.array.Vision_degree);
		assertEquals(degrees[3] + " " + degrees[4] + " 1", UserSaveUtil.getString(main, "leftDegree") + " "
				+ UserSaveUtil.getString(main, "rightDegree") + " " + UserSaveUtil.getString(main, "sex"));
		assertTrue(UserSaveUtil.getString(main, "birthday").matches("\\d{4}-\\d{2}-\\d{2}"));
		assertNotEquals(PWD, UserSaveUtil.getString(main, "password"));
		// the server keeps notices the new user has not read
		await(() -> main.findViewById(R.id.new_msg).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_msg).getVisibility());
	}

	@Test
	public void loginGoesOnToAction() {
		String phone = newPhone();
		// 训练 → 缓节注视 without login → 去登录 → 登录
		Activity main = home();
		click(main, R.id.id_main_item2);
		Activity train = next(main);
		GridView grid = (GridView) train.findViewById(R.id.id_TestGrid);
		grid.performItemClick(null, 0, 0);
		answer(R.id.btn_pos);
		Activity login = register(next(train), phone);
		Activity guide = login(login, phone, PWD);
		assertTrue(guide instanceof GuideActivity);
		assertEquals(4, guide.getIntent().getIntExtra("type", 0));
	}

	@Test
	public void thirdPartyLogin() {
		Activity login = loginScreen();
		click(login, R.id.id_login_wx);
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(login.getPackageManager()).installPackage(wx);
		for (int id : new int[] { R.id.id_login_sina, R.id.id_login_qq, R.id.id_login_wx }) {
			click(login, id);
			Activity first = after(login);
			assertTrue(first instanceof FirstInfoActivity);
			click(first, R.id.id_justGo);
			login = logout(mine(next(first)));
			click(login, id);
			Activity main = after(login);
			assertTrue(main instanceof MainActivity);
			login = logout(mine(main));
		}
	}

	@Test
	public void forgotPassword() {
		String phone = newPhone();
		Activity login = register(loginScreen(), phone);
		// a screen opened and left before: gone, it gets no SMS result
		click(login, R.id.id_login_forget);
		Activity left = next(login);
		left.onBackPressed();
		new Instrumentation().callActivityOnDestroy(left);
		ShadowToast.reset();
		click(login, R.id.id_login_forget);
		Activity forget = next(login);
		sms(forget, phone, true, "new567");
		Activity again = after(forget);
		assertEquals(1, ShadowToast.shownToastCount());
		type(again, R.id.id_login_name, phone);
		type(again, R.id.id_login_pwd, PWD);
		click(again, R.id.id_login);
		toast("手机号或密码错误");
		assertTrue(login(again, phone, "new567") instanceof MainActivity);
	}

	@Test
	public void signIn() {
		String phone = newPhone();
		Activity main = login(register(loginScreen(), phone), phone, PWD);
		TextView sign = (TextView) main.findViewById(R.id.id_main_SignTv);
		sign.performClick();
		await(() -> "已签到".contentEquals(sign.getText()));
		assertEquals("已签到 10/100 5 10", sign.getText() + " " + text(main, R.id.id_main_hpTv) + " "
				+ text(main, R.id.id_main_MoneyTv) + " " + ((ProgressBar) main.findViewById(R.id.id_person_exePg)).getProgress());
		assertFalse(sign.isEnabled());
		// logged in again the same day: the server refuses a second sign-in
		Activity again = login(logout(mine(main)), phone, PWD);
		TextView sign2 = (TextView) again.findViewById(R.id.id_main_SignTv);
		assertEquals("签\t到 10/100", sign2.getText() + " " + text(again, R.id.id_main_hpTv));
		sign2.performClick();
		await(() -> "已签到".contentEquals(sign2.getText()));
		assertEquals("已签到 10/100 5", sign2.getText() + " " + text(again, R.id.id_main_hpTv) + " "
				+ text(again, R.id.id_main_MoneyTv));
		assertFalse(sign2.isEnabled());
	}

	/** The phone's geocoder: every fix lies in {@link #city}. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			return Collections.singletonList(a);
		}
	}

	/** A network fix, the given minutes from now. */
	private static void fix(Activity main, double latitude, int minutes) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(120.15);
		l.setTime(System.currentTimeMillis() + minutes * 60000L);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + minutes * 60000000000L);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** POSTs the form to the backend's app/NAME, as the app does; returns the reply envelope. */
	private static JsonObject post(String name, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("eyemaster.host") + "app/" + name).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		try (Reader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	private static String serverCity(String id) {
		try {
			return post("getInfo", "userId=" + id).getAsJsonObject("data").get("city").getAsString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void cityUploadedOnce() throws Exception {
		String phone = newPhone();
		Activity main = login(register(loginScreen(), phone), phone, PWD);
		String id = UserSaveUtil.getString(main, "id");
		CityGeocoder.city = "杭州市";
		fix(main, 30.27, 0);
		await(() -> "杭州市".equals(serverCity(id)));
		assertEquals("杭州市", serverCity(id));
		// the same user on another phone moves to 上海市; this one, still in 杭州市, sends nothing
		post("updateInfo", "userId=" + id + "&type=1&city=" + URLEncoder.encode("上海市", "UTF-8"));
		TextView position = (TextView) main.findViewById(R.id.top_left_tv);
		position.setText("");
		// another screen in front for a while: fixes arrive again once home is back
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		fix(main, 30.28, 2);
		await(() -> "杭州市".contentEquals(position.getText()));
		assertEquals("杭州市", position.getText().toString());
		for (int i = 0; i < 25; i++) {
			idle();
			Thread.sleep(20);
		}
		assertEquals("上海市", serverCity(id));
	}
}
