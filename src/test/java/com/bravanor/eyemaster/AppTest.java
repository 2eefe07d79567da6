package com.bravanor.eyemaster;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the local backend on 127.0.0.1, the launcher start and the screens that follow.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The password of the users that the tests register. */
	protected static final String PWD = "abc123";
	private static int phones;

	@Before
	public void phone() throws Exception {
		if (System.getProperty("eyemaster.host") == null) {
			System.setProperty("eyemaster.host",
					"http://127.0.0.1:" + server.StubServer.start(0).getAddress().getPort() + "/");
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Screens of earlier tests are gone with their process: so are their SMS listeners.
		SMSSDK.unregisterAllEventHandler();
	}

	/** Starts the launcher activity that the packaged manifest names. */
	protected static Activity launch() {
		Intent it = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(it);
	}

	/** Starts the activity that the intent resolves to, as the system would. */
	@SuppressWarnings("unchecked")
	protected static Activity start(Intent it) {
		String name = it.getComponent() != null ? it.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(it, 0);
			name = info.activityInfo.name;
		}
		try {
			return Robolectric.buildActivity((Class<Activity>) Class.forName(name), it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen that the activity started last, started; null when it started none. */
	protected static Activity next(Activity from) {
		idle();
		Intent it = shadowOf(from).getNextStartedActivity();
		return it == null ? null : start(it);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (the backend answers on it), for at most 10 s. */
	protected static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** The texts that the screen shows. */
	protected static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** A phone number that no other test uses (the backend lives as long as the JVM). */
	protected static String newPhone() {
		return String.format("137%08d", (System.currentTimeMillis() * 10 + ++phones) % 100000000);
	}

	/** Launch → Welcome → home, as on a later start (default pref isFirstEnter false). */
	protected static Activity home() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isFirstEnter", false).commit();
		return next(launch());
	}

	/** Home → the name row ("点击登录") → the login screen. */
	protected static Activity loginScreen() {
		Activity main = home();
		click(main, R.id.id_main_nameTv);
		return next(main);
	}

	/** Home → arc menu → 我的: the personal centre (the login screen when logged out). */
	protected static Activity mine(Activity home) {
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.id_main_menu);
		menu.getChildAt(0).performClick();
		menu.getChildAt(1).performClick();
		return next(home);
	}

	/** Personal centre → 设置 → 退出 → 退出: the login screen. */
	protected static Activity logout(Activity mine) {
		click(mine, R.id.id_person_setting_linear);
		Activity setting = next(mine);
		click(setting, R.id.id_set_out);
		answer(R.id.btn_pos);
		return next(setting);
	}

	/** Fills the phone / SMS code (the one sent, or a wrong one) / password form (register, forgot) and taps its button. */
	protected static void sms(Activity a, String phone, boolean rightCode, String pwd) {
		type(a, R.id.id_rAndF_phone, phone);
		click(a, R.id.id_rAndF_getAuthCode);
		idle();
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("SMSSDK");
		String sent = log.get(log.size() - 1).msg;
		type(a, R.id.id_rAndF_authCode, rightCode ? sent.substring(sent.lastIndexOf(' ') + 1) : "0000");
		type(a, R.id.id_rAndF_pwd, pwd);
		type(a, R.id.id_rAndF_confirm_pwd, pwd);
		click(a, R.id.id_rAndF_finish);
		idle();
	}

	/** Registers the phone from the login screen (RegistActivity, RegistInfoActivity filled by info), logs in; what login opens. */
	protected static Activity signUp(Activity login, String phone, Consumer<Activity> info) {
		click(login, R.id.id_login_regist);
		Activity regist = next(login);
		sms(regist, phone, true, PWD);
		await(() -> shadowOf(regist).peekNextStartedActivity() != null);
		Activity form = next(regist);
		info.accept(form);
		click(form, R.id.id_rInfo_finish);
		await(form::isFinishing);
		return login(login, phone, PWD);
	}

	/** Registers a new phone (nick 小明, no glasses) and logs in; the screen login opens. */
	protected static Activity signUp(Activity login) {
		return signUp(login, newPhone(), info -> {
			type(info, R.id.id_rInfo_nameTv, "小明");
			click(info, R.id.id_rInfo_birthdayTv);
			date(1990, 0, 2);
			click(info, R.id.id_rInfo_q1Rb2);
		});
	}

	/** Logs in on the login screen; the screen it opens. */
	protected static Activity login(Activity login, String phone, String pwd) {
		type(login, R.id.id_login_name, phone);
		type(login, R.id.id_login_pwd, pwd);
		click(login, R.id.id_login);
		await(login::isFinishing);
		return next(login);
	}

	/** The screen, once its loading view (if it has one) is gone. */
	protected static Activity loaded(Activity a) {
		View loading = a.findViewById(R.id.loadingView);
		if (loading != null) {
			await(() -> loading.getVisibility() != View.VISIBLE);
		}
		return a;
	}

	/** Returns the result of the finished screen to the screen that started it for a result. */
	protected static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The top bar's title. */
	protected static String title(Activity a) {
		return text(a, R.id.top_center_tv);
	}

	/** The dialog's title. */
	protected static String title(Dialog d) {
		return text(d.getWindow().getDecorView(), R.id.txt_title);
	}

	/** Taps the view of the dialog shown last. */
	protected static void answer(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	/** Picks the row of the list dialog shown last. */
	protected static void pick(int row) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_list)).performItemClick(null, row, row);
	}

	/** Sets the date in the date picker shown last and confirms it. */
	protected static void date(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits for the toast, then checks it. */
	protected static void toast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	protected static void clickItem(AbsListView list, int pos) {
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		idle();
	}

	protected static void click(Dialog d, String text) {
		click(d.getWindow().getDecorView(), text);
	}

	/** Clicks the visible view with that text. */
	protected static void click(View v, String text) {
		View found = find(v, text);
		assertTrue(text, found != null);
		found.performClick();
		idle();
	}

	/** The visible text view with that text below v; null if none. */
	protected static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
