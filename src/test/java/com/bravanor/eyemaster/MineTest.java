/*
 * Drives the personal centre end to end under Robolectric. Each test registers its own phone
 * number through login, reaches the centre with centre, then opens screens with open and checks
 * what they show, save and toast. Screens are real activities built from the intents the previous
 * screen started, so a test can keep several alive and check that a save or a broadcast redraws
 * the ones behind. Stored values are read back through UserSaveUtil, and opening a screen again
 * shows what was kept. Because each test uses a different phone, the points, sign-ins and unread
 * messages it counts are only its own.
 */
package com.bravanor.eyemaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravanor.eyemaster.modle.MsgModle;
import com.bravanor.eyemaster.utils.Constant;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal centre and what it leads to: profile, avatar, eye data, points and level, messages,
 * feedback and vote, settings and the password change.
 */
public class MineTest extends AppTest {

	@Test
	public void personalCentreShowsTheUserSignsInAndOpensEachRow() {
		// A null glasses argument registers a user without glasses, and the nick is built from the
		// phone's last four digits, hence "小明0001".
		Activity mine = centre(login("13660060001", null));
		TextView name = (TextView) mine.findViewById(R.id.id_person_nameTv);
		assertEquals("小明0001", name.getText().toString());
		// Index 0 of getCompoundDrawables is the left drawable, so the name must carry an icon on
		// its left.
		assertTrue(name.getCompoundDrawables()[0] != null);
		// A new user starts at level 1 with 0 points and 0 of 100 experience; the three texts are
		// joined with spaces so one assertion covers all of them.
		assertEquals("LV1 0 0/100", text(mine, R.id.id_person_LevelTv) + " " + text(mine, R.id.id_person_MoneyTv) + " "
				+ text(mine, R.id.id_person_exeHintTv));
		click(mine, R.id.id_person_SignTv);
		// Sign-in finishes asynchronously, so the test waits for the button text to change before
		// it reads the points.
		await(() -> text(mine, R.id.id_person_SignTv).equals("已签到"));
		assertFalse(mine.findViewById(R.id.id_person_SignTv).isEnabled());
		// One sign-in adds 5 points and 10 experience, and the bar's progress shows the same 10.
		assertEquals("5 10/100", text(mine, R.id.id_person_MoneyTv) + " " + text(mine, R.id.id_person_exeHintTv));
		assertEquals(10, ((ProgressBar) mine.findViewById(R.id.id_person_exePg)).getProgress());

		// rows and screens are parallel arrays: clicking rows[i] must start screens[i], and the
		// header image opens the two-tab editor.
		int[] rows = { R.id.id_person_myInfo_linear, R.id.id_person_myMoney_linear, R.id.id_person_Level_linear,
				R.id.id_person_myEyeData_linear, R.id.id_person_myAsk_linear, R.id.id_person_feedBack_linear,
				R.id.id_person_setting_linear, R.id.id_headerIv };
		Class<?>[] screens = { MineInfoActivity.class, MyMoneyActivity.class, LevelDesActvity.class,
				MyEyeDataActivity.class, MyAskActivity.class, NoteActivity.class, SettingActivity.class,
				MineFragActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(mine, rows[i]);
			// getNextStartedActivity consumes the intent, so each click is checked against exactly
			// one started screen.
			assertEquals(screens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		}
		// The asset row opens the market page for the app's own package instead of a screen.
		click(mine, R.id.id_person_asset_linear);
		assertEquals("market://details?id=" + mine.getPackageName(), shadowOf(mine).getNextStartedActivity().getDataString());
		click(mine, R.id.top_left_iv);
		assertTrue(mine.isFinishing());
	}

	@Test
	public void profileLoadsEditsAndSavesOnlyTheFieldsSent() {
		Activity mine = centre(login("13660060002", null));
		Activity info = open(mine, R.id.id_person_myInfo_linear);
		// These values come from login's registration: nick, birthday and the boy option.
		assertEquals("小明0002 1990-05-12 男", profile(info));
		avatar(info, "拍照");
		toast("上传头像成功!");
		// Keeps the part of the head url after the upload prefix so it can be compared after the
		// profile save, which changes the prefix.
		String head = UserSaveUtil.getString(info, "head").substring((Constant.HOST + "eyeoxo/").length());

		EditText nick = (EditText) info.findViewById(R.id.id_pInfo_uNick_et);
		// An empty nick blocks the save and shows the toast_no_name message.
		nick.setText("");
		click(info, R.id.top_right_tv);
		assertEquals(info.getString(R.string.toast_no_name), ShadowToast.getTextOfLatestToast());
		nick.setText("小红");
		click(info, R.id.id_pInfo_brithday_linear);
		// The month is passed zero-based, so 2001, 1, 3 reads 2001-02-03.
		date(2001, 1, 3);
		click(info, R.id.id_pInfo_sex_linear);
		// The sex dialog's yes button reads 男, so answering no picks 女.
		assertEquals("男", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.id_ast_yes));
		answer(R.id.id_ast_no);
		click(info, R.id.id_pInfo_work_linear);
		Activity work = next(info);
		// The job label is read from the screen before the click so the check does not depend on
		// the label's wording.
		String job = text(work, R.id.work_check3);
		click(work, R.id.work_check3);
		back(work, info);
		click(info, R.id.top_right_tv);
		toast("修改成功");

		// Opening the profile again loads it afresh, so it shows what was stored rather than what
		// was typed.
		Activity again = open(mine, R.id.id_person_myInfo_linear);
		assertEquals("小红 2001-02-03 女 " + job, profile(again) + " " + text(again, R.id.id_pInfo_work_tv));
		// 保存资料不带头像：服务器只改发来的字段
		assertEquals(Constant.HOST + "app/" + head, UserSaveUtil.getString(again, "head"));
	}

	@Test
	public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() {
		// home is kept so the test can check that the avatar change also reaches the home screen.
		Activity home = login("13660060003", null);
		Activity mine = centre(home);
		Activity info = open(mine, R.id.id_person_myInfo_linear);
		String head = null;
		// Runs the camera and then the gallery on the same screen; each upload must yield a new
		// head url.
		for (String item : new String[] { "拍照", "从相册选择" }) {
			Bitmap picture = avatar(info, item);
			toast("上传头像成功!");
			ShadowToast.reset();
			// assertSame: the avatar shows the very bitmap returned by the crop, not a copy.
			assertSame(picture, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.id_headerIv)).getDrawable()).getBitmap());
			// On the first pass head is null, so any stored url passes; on the second pass the url
			// must differ from the camera's.
			assertNotEquals(head, UserSaveUtil.getString(info, "head"));
			head = UserSaveUtil.getString(info, "head");
			assertTrue(head, head.startsWith(Constant.HOST + "eyeoxo/upload/"));
		}
		// 广播 justHead：个人中心和首页都显示新头像
		String url = head;
		// The other screens load the new avatar from the url, so the test waits until both show a
		// bitmap cached under it.
		await(() -> shows(mine, url) && shows(home, url));
		assertTrue(shows(mine, url) && shows(home, url));

		// 其间已在设置里退出登录，服务器拒绝上传
		click(open(mine, R.id.id_person_setting_linear), R.id.id_set_out);
		answer(R.id.btn_pos);
		avatar(info, "拍照");
		toast("上传头像失败!");
	}

	@Test
	public void twoTabEditorSavesTheTabShown() {
		Activity mine = centre(login("13660060004", null));
		// The header image starts MineFragActivity, whose intent is built into a live activity
		// next.
		click(mine, R.id.id_headerIv);
		// turned once: the pager shows the pages the system kept, and save submits those
		Activity tabs = Robolectric.buildActivity(MineFragActivity.class, shadowOf(mine).getNextStartedActivity())
				.setup().recreate().get();
		// After recreate the nick field is found in the restored page.
		EditText nick = (EditText) tabs.findViewById(R.id.id_pInfo_uNick_et);
		// The profile loads asynchronously, so the test waits for the nick to arrive.
		await(() -> nick.getText().length() > 0);
		assertEquals("小明0004", nick.getText().toString());
		nick.setText("双页");
		click(tabs, R.id.top_right_tv);
		toast("修改成功");
		// rb_1 switches to the eye-data tab, which has its own save and its own 保存成功 toast.
		click(tabs, R.id.rb_1);
		click(tabs, R.id.id_eyedata_main);
		// Answering yes in the main-eye dialog picks 左眼, which is checked after reopening eye
		// data.
		answer(R.id.id_ast_yes);
		click(tabs, R.id.top_right_tv);
		toast("保存成功");
		// Both tabs' saves were kept: eye data and profile are each reopened from the centre.
		assertEquals("左眼", text(open(mine, R.id.id_person_myEyeData_linear), R.id.id_eyedata_main));
		assertEquals("双页", text(open(mine, R.id.id_person_myInfo_linear), R.id.id_pInfo_uNick_et));
	}

	@Test
	public void eyeDataEditsEachFieldSwitchesNotationAndComesBack() {
		// glasses 3 registers a user who wears glasses, with degrees for both eyes.
		Activity mine = centre(login("13660060005", 3));
		String[] vision = mine.getResources().getStringArray(R.array.Vision_degree);
		String[] time = mine.getResources().getStringArray(R.array.time);
		String[] degree = mine.getResources().getStringArray(R.array.degree);
		String[] health = mine.getResources().getStringArray(R.array.health);
		// offline the load fails: a notation toggle changes nothing
		ConnectivityManager cm = (ConnectivityManager) mine.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection; the saved info is put back
		// afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity failed = open(mine, R.id.id_person_myEyeData_linear);
		// Toggling the notation on the failed screen must leave the load-fail view showing.
		failed.findViewById(R.id.id_eyedata_left).findViewById(R.id.id_eyedata_toggle).performClick();
		assertEquals(View.VISIBLE, failed.findViewById(R.id.loadFailView).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(net);
		Activity eye = open(mine, R.id.id_person_myEyeData_linear);
		// The glasses answer from registration shows as 是.
		assertEquals("是", text(eye, R.id.id_eyedata_isWear));
		// 未填近视类型时按主眼的度数分类：未选主眼用右眼（550）为中度近视
		assertEquals(degree[2], text(eye, R.id.id_eyedata_first));

		View left = eye.findViewById(R.id.id_eyedata_left);
		View right = eye.findViewById(R.id.id_eyedata_right);
		// id_eyedata_btn reveals the right-eye panel.
		click(eye, R.id.id_eyedata_btn);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("近视：" + vision[0] + "|近视：" + vision[4], eyes(left, right));
		left.findViewById(R.id.id_eyedata_toggle).performClick();
		right.findViewById(R.id.id_eyedata_toggle).performClick();
		// Each toggle switches its own panel to the /DS form; toggling only the left one back
		// proves the panels are independent.
		assertEquals("-7.0/DS |-5.5/DS ", eyes(left, right));
		left.findViewById(R.id.id_eyedata_toggle).performClick();
		assertEquals("近视：" + vision[0] + "|-5.5/DS ", eyes(left, right));

		click(eye, R.id.id_eyedata_main);
		answer(R.id.id_ast_no);
		// The wear dialog's no button reads 否; answering no hides the wear-time row, and answering
		// yes brings it back before the wear time is picked.
		click(eye, R.id.id_eyedata_isWear);
		assertEquals("否", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.id_ast_no));
		answer(R.id.id_ast_no);
		assertEquals(View.GONE, eye.findViewById(R.id.id_eyedata_timeLay).getVisibility());
		click(eye, R.id.id_eyedata_isWear);
		answer(R.id.id_ast_yes);
		click(eye, R.id.id_eyedata_wearTime);
		pick(1);
		click(eye, R.id.id_eyedata_first);
		pick(1);
		// Left gets health picks in tv4 and tv5, right gets one in tv6; untouched cells keep
		// health[0], as left tv6 shows before the save.
		left.findViewById(R.id.id_eyedata_tv4).performClick();
		pick(1);
		left.findViewById(R.id.id_eyedata_tv5).performClick();
		pick(2);
		right.findViewById(R.id.id_eyedata_tv6).performClick();
		pick(1);
		assertEquals(health[0], text(left, R.id.id_eyedata_tv6));
		click(eye, R.id.top_right_tv);
		toast("保存成功");

		// Reopening proves each change was kept: 右眼 because no was answered, plus the picked wear
		// time and type.
		Activity again = open(mine, R.id.id_person_myEyeData_linear);
		left = again.findViewById(R.id.id_eyedata_left);
		right = again.findViewById(R.id.id_eyedata_right);
		assertEquals("右眼 是 " + time[2] + " " + degree[1], text(again, R.id.id_eyedata_main) + " "
				+ text(again, R.id.id_eyedata_isWear) + " " + text(again, R.id.id_eyedata_wearTime) + " "
				+ text(again, R.id.id_eyedata_first));
		// Trace per panel: left tv4, tv5 and tv6 read health[1], health[2] and health[0]; right
		// reads health[0], health[0] and health[1].
		assertEquals(health[1] + health[2] + health[0], text(left, R.id.id_eyedata_tv4) + text(left, R.id.id_eyedata_tv5)
				+ text(left, R.id.id_eyedata_tv6));
		assertEquals(health[0] + health[0] + health[1], text(right, R.id.id_eyedata_tv4)
				+ text(right, R.id.id_eyedata_tv5) + text(right, R.id.id_eyedata_tv6));
	}

	@Test
	public void eyeTypeTakesPlusOnTheRightEye() {
		// Registers through signUp directly to answer the eye questions in another order than
		// login: q3Tv2 first with the dialog's first entry, then row 5 on q3Tv1.
		Activity home = signUp(mine(home()), newPhone(), info -> {
			type(info, R.id.id_rInfo_nameTv, "小明");
			click(info, R.id.id_rInfo_birthdayTv);
			date(1990, 4, 12);
			click(info, R.id.id_rInfo_q1Rb1);
			click(info, R.id.id_rInfo_q3Tv2);
			answer(R.id.id_dialog_firstTv);
			click(info, R.id.id_rInfo_q3Tv1);
			pick(5);
		});
		Activity eye = open(centre(home), R.id.id_person_myEyeData_linear);
		// With these answers the eye type shows degree[3].
		assertEquals(eye.getResources().getStringArray(R.array.degree)[3], text(eye, R.id.id_eyedata_first));
	}

	@Test
	public void pointsAndLevelShowTheNewestRecords() {
		Activity mine = centre(login("13660060006", null));
		// Before any sign-in the points list is empty and its empty view shows.
		ListView none = list(open(mine, R.id.id_person_myMoney_linear));
		assertEquals(0, none.getAdapter().getCount());
		assertEquals(View.VISIBLE, none.getEmptyView().getVisibility());

		click(mine, R.id.id_person_SignTv);
		await(() -> text(mine, R.id.id_person_SignTv).equals("已签到"));
		Activity money = open(mine, R.id.id_person_myMoney_linear);
		// The total shows the 5 points from one sign-in with a 个 suffix, and the list holds
		// exactly that record.
		assertEquals("5个", text(money, R.id.id_money_allCountTv));
		assertEquals(1, list(money).getAdapter().getCount());
		// texts(money) is the failure message, so a mismatch prints the screen's text.
		assertTrue(texts(money), signIn(money));
		// id_money_more opens the full record list, which also holds only that record.
		Activity all = open(money, R.id.id_money_more);
		assertEquals(1, list(all).getAdapter().getCount());
		assertTrue(signIn(all));

		// The level screen reuses the centre's level ids and the id_money_list list, so the same
		// helpers apply.
		Activity level = open(mine, R.id.id_person_Level_linear);
		assertEquals("LV1 10/100", text(level, R.id.id_person_LevelTv) + " " + text(level, R.id.id_person_exeHintTv));
		assertEquals(10, ((ProgressBar) level.findViewById(R.id.id_person_exePg)).getProgress());
		assertEquals(1, list(level).getAdapter().getCount());
		assertTrue(signIn(level));
	}

	@Test
	public void messagesOpenMarkReadAndLowerTheBadge() {
		Activity home = login("13660060007", null);
		// The badge appears once the unread count loads, which is 3 for a new user.
		View badge = home.findViewById(R.id.new_msg);
		await(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals(3, UserSaveUtil.getInt(home, "newMsg"));
		Activity msgs = open(home, R.id.top_right_iv);
		ListView list = list(msgs);
		await(() -> list.getAdapter().getCount() == 3);
		assertTrue(texts(msgs).contains("系统消息"));
		for (int i = 0; i < 3; i++) {
			// Clicks position i with no item view; the id passed is also i.
			list.performItemClick(null, i, i);
			Activity detail = next(msgs);
			await(() -> text(detail, R.id.id_msg_content).length() > 0);
			assertEquals("系统消息", text(detail, R.id.id_msg_title));
			assertEquals(((MsgModle.Msg) list.getAdapter().getItem(i)).getContent(), text(detail, R.id.id_msg_content));
			click(detail, R.id.top_left_iv);
			assertTrue(detail.isFinishing());
			// Each opened detail lowers newMsg by one: 2, then 1, then 0.
			assertEquals(2 - i, UserSaveUtil.getInt(home, "newMsg"));
			// idle runs pending main-looper work so the home badge redraws before it is checked;
			// the badge hides only when the count reaches 0.
			idle();
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, badge.getVisibility());
		}
		// 服务器已记为已读：再进列表都是已读，点击不再减少；重新登录后未读为 0
		ListView read = list(open(home, R.id.top_right_iv));
		await(() -> read.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			// A state of 1 marks a message as read.
			assertEquals(1, ((MsgModle.Msg) read.getAdapter().getItem(i)).getState());
		}
		// Clicking a message already read leaves the count at 0.
		read.performItemClick(null, 0, 0);
		assertEquals(0, UserSaveUtil.getInt(home, "newMsg"));
		Activity settings = open(centre(home), R.id.id_person_setting_linear);
		click(settings, R.id.id_set_out);
		answer(R.id.btn_pos);
		// Logout stores -1; the next login's load writes 0, which the await waits for.
		assertEquals(-1, UserSaveUtil.getInt(home, "newMsg"));
		Activity again = login(next(settings), "13660060007", PWD);
		await(() -> UserSaveUtil.getInt(again, "newMsg") == 0);
		assertEquals(0, UserSaveUtil.getInt(again, "newMsg"));
	}

	@Test
	public void reopenedMessageLowersTheCountOnce() {
		Activity home = login("13660060012", null);
		// The test waits for the unread count first, so the decrement starts from 3.
		await(() -> UserSaveUtil.getInt(home, "newMsg") == 3);
		ListView list = list(open(home, R.id.top_right_iv));
		await(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		// Opening the same item twice lowers the count only once, 3 to 2.
		list.performItemClick(null, 0, 0);
		assertEquals(2, UserSaveUtil.getInt(home, "newMsg"));
	}

	@Test
	public void settingsCheckUpdateClearCacheShowPagesAndLogOut() {
		Activity settings = open(centre(login("13660060008", null)), R.id.id_person_setting_linear);
		// id_set_checked reports that the app is up to date with the lastest_version text.
		click(settings, R.id.id_set_checked);
		toast(settings.getString(R.string.lastest_version));
		// Clearing asks for confirmation, and btn_pos accepts it.
		click(settings, R.id.id_set_clear);
		answer(R.id.btn_pos);
		assertEquals("清理成功", ShadowToast.getTextOfLatestToast());

		Activity business = open(settings, R.id.id_set_business);
		// The contact rows read as label | value pairs; the regex fixes only the labels and the
		// shape of each value.
		assertTrue(texts(business).matches("(?s).*客服QQ \\| \\d+ \\| 邮箱 \\| \\S+@\\S+ \\| 官网 \\| http.*"));
		click(business, R.id.id_bus_home_linear);
		// The home row opens its shown link as the intent data.
		assertEquals(text(business, R.id.id_bus_home_tv), shadowOf(business).getNextStartedActivity().getDataString());
		Activity about = open(settings, R.id.id_set_about);
		assertTrue(texts(about).contains(about.getString(R.string.about_des)));
		// The version string is formatted with 1.0.
		assertEquals(about.getString(R.string.version, "1.0"), text(about, R.id.id_about_version));

		click(settings, R.id.id_set_out);
		answer(R.id.btn_pos);
		// The concatenation is empty only if both id and nick were cleared.
		assertEquals("", UserSaveUtil.getString(settings, "id") + UserSaveUtil.getString(settings, "nick"));
		assertTrue(settings.isFinishing());
		// Logout finishes settings and starts LoginActivity.
		assertEquals(LoginActivity.class, next(settings).getClass());
	}

	@Test
	public void changedPasswordLogsOutAndOnlyTheNewOneWorks() {
		Activity mine = centre(login("13660060009", null));
		Activity change = open(open(mine, R.id.id_person_setting_linear), R.id.id_set_update_pwd);
		// id_rAndF_phone takes the old password here, id_rAndF_authCode the new one and
		// id_rAndF_pwd its repeat.
		type(change, R.id.id_rAndF_phone, "wrong1");
		type(change, R.id.id_rAndF_authCode, "newpw1");
		type(change, R.id.id_rAndF_pwd, "newpw1");
		click(change, R.id.id_rAndF_finish);
		// A wrong old password keeps the screen open.
		toast("原密码错误");
		assertFalse(change.isFinishing());
		// Only the old-password field is corrected; the new password stays typed.
		type(change, R.id.id_rAndF_phone, PWD);
		click(change, R.id.id_rAndF_finish);
		// Success logs the user out: the screen finishes and the stored id is cleared.
		await(change::isFinishing);
		assertEquals("", UserSaveUtil.getString(change, "id"));

		Activity login = next(change);
		type(login, R.id.id_login_name, "13660060009");
		type(login, R.id.id_login_pwd, PWD);
		click(login, R.id.id_login);
		// The old password is refused, while the new one reaches MainActivity and stores an id.
		toast("手机号或密码错误");
		assertEquals(MainActivity.class, login(login, "13660060009", "newpw1").getClass());
		assertFalse(UserSaveUtil.getString(login, "id").isEmpty());
	}

	@Test
	public void feedbackCountsTheVoteAndOpensQqAndWeChat() {
		Activity mine = centre(login("13660060010", null));
		Activity note = open(mine, R.id.id_person_feedBack_linear);
		ViewGroup votes = (ViewGroup) note.findViewById(R.id.id_voto_lay);
		// The counts before voting, each already checked against its share and bar.
		int[] counts = counts(votes);
		click(note, R.id.id_fbKind_linear);
		// pick(1) chooses fb_kind[1], as the next assertion shows.
		pick(1);
		assertEquals(note.getResources().getStringArray(R.array.fb_kind)[1], text(note, R.id.id_fbKind_tv));
		click(note, R.id.id_voto_finish);
		// The text is checked before the vote: empty text toasts first, then a missing vote.
		assertEquals("请留下您的建议", ShadowToast.getTextOfLatestToast());
		type(note, R.id.id_fb_et, "希望增加夜间模式");
		// 8~100 pairs the 8 characters typed with a limit of 100.
		assertEquals("8~100", text(note, R.id.id_fbems_tv));
		click(note, R.id.id_voto_finish);
		assertEquals("请投票", ShadowToast.getTextOfLatestToast());
		// Child 2 is the second vote row, because counts reads children 1 to 4; that is why
		// counts[1] gains the vote.
		votes.getChildAt(2).findViewById(R.id.id_voto_cb).performClick();
		click(note, R.id.id_voto_finish);
		// The result dialog arrives after the server answers, so the test waits for its title.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
		assertEquals("投票成功", title(ShadowDialog.getLatestDialog()));
		counts[1]++;
		// Only the chosen row gains one, and every share and bar is checked again against the new
		// total.
		assertArrayEquals(counts, counts(votes));
		answer(R.id.btn_pos);
		assertTrue(note.isFinishing());
		Activity again = open(mine, R.id.id_person_feedBack_linear);
		// Reopening shows the same counts, so the vote was stored.
		assertArrayEquals(counts, counts((ViewGroup) again.findViewById(R.id.id_voto_lay)));

		click(again, R.id.id_fbQQ_linear);
		// Without the package installed the row only toasts; once installPackage registers it, the
		// row starts an intent with a link.
		assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(again.getPackageManager()).installPackage(qq);
		click(again, R.id.id_fbQQ_linear);
		assertTrue(shadowOf(again).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr"));
		// The id_fb_wx image stays hidden until its row is tapped, and tapping the image opens a
		// web page.
		View qr = again.findViewById(R.id.id_fb_wx);
		assertEquals(View.GONE, qr.getVisibility());
		click(again, R.id.id_fbWX_linear);
		assertEquals(View.VISIBLE, qr.getVisibility());
		qr.performClick();
		assertEquals("http://www.vendor.example/index.html", shadowOf(again).getNextStartedActivity().getDataString());
	}

	@Test
	public void openScreensRedrawAfterSaveAndSignIn() {
		Activity home = login("13660060011", null);
		Activity mine = centre(home);
		Activity info = open(mine, R.id.id_person_myInfo_linear);
		type(info, R.id.id_pInfo_uNick_et, "晨晨");
		click(info, R.id.top_right_tv);
		toast("修改成功");
		idle();
		// After idle, both the centre and home show the new nick without being reopened.
		assertEquals("晨晨 晨晨", text(mine, R.id.id_person_nameTv) + " " + text(home, R.id.id_main_nameTv));
		click(mine, R.id.id_person_SignTv);
		// Signing in from the centre also updates home's sign-in text and points.
		await(() -> text(home, R.id.id_main_SignTv).equals("已签到"));
		assertEquals("已签到 5", text(home, R.id.id_main_SignTv) + " " + text(home, R.id.id_main_MoneyTv));
	}

	/** The four vote rows' counts, each shown with its bar and share of all votes: "n （p%）". */
	private static int[] counts(ViewGroup votes) {
		// Child 0 is not a vote row; children 1 to 4 are the four rows.
		assertEquals(5, votes.getChildCount());
		int[] counts = new int[4];
		float all = 0;
		for (int i = 0; i < 4; i++) {
			// The count is the text before the first space, so "3 （75%）" gives 3.
			counts[i] = Integer.parseInt(text(votes.getChildAt(i + 1), R.id.id_voto_count).split(" ")[0]);
			all += counts[i];
		}
		for (int i = 0; i < 4; i++) {
			// counts[i] * 100 is int and is then divided by the float total and rounded: 3 of 4
			// votes give 75; with no votes 0 / 0f is NaN and Math.round gives 0, so "0 （0%）".
			int p = Math.round(counts[i] * 100 / all);
			assertEquals(counts[i] + " （" + p + "%）", text(votes.getChildAt(i + 1), R.id.id_voto_count));
			// The bar's progress must equal the same rounded share.
			assertEquals(p, ((ProgressBar) votes.getChildAt(i + 1).findViewById(R.id.id_voto_pro)).getProgress());
		}
		return counts;
	}

	/**
	 * Registers the phone through the app's screens and logs in; the home screen shown then. glasses: the
	 * Vision_degree list row for the right eye (the left one takes the list's header, "700+"), or null for no glasses.
	 */
	private static Activity login(String phone, Integer glasses) {
		return signUp(mine(home()), phone, info -> {
			// The nick uses the digits after the seventh, so "13660060001" gives "0001".
			type(info, R.id.id_rInfo_nameTv, "小明" + phone.substring(7));
			click(info, R.id.id_rInfo_birthdayTv);
			date(1990, 4, 12);
			click(info, R.id.id_rInfo_rbBoy);
			// q1Rb2 means no glasses; q1Rb1 goes on to the q3 pickers.
			click(info, glasses == null ? R.id.id_rInfo_q1Rb2 : R.id.id_rInfo_q1Rb1);
			if (glasses != null) {
				click(info, R.id.id_rInfo_q3Tv1);
				answer(R.id.id_dialog_firstTv);
				click(info, R.id.id_rInfo_q3Tv2);
				pick(glasses);
			}
		});
	}

	/** The personal centre, from the home's arc menu. */
	private static Activity centre(Activity home) {
		// Fails unless the arc menu led to MineActivity.
		Activity mine = loaded(mine(home));
		assertEquals(MineActivity.class, mine.getClass());
		return mine;
	}

	/** Clicks the view and returns the screen it opened, once loaded. */
	private static Activity open(Activity from, int id) {
		// next(from) takes the intent the click started, so the click must start exactly one
		// screen.
		click(from, id);
		return loaded(next(from));
	}

	/**
	 * Taps the avatar and the sheet item, answers the camera or the gallery, then the crop with a
	 * 300x300 picture, which it returns.
	 */
	private static Bitmap avatar(Activity info, String item) {
		// Registers Media under MediaStore.AUTHORITY on each call, so the app's media calls reach
		// it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		click(info, R.id.id_headerIv);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content), item);
		Intent asked = shadowOf(info).getNextStartedActivity();
		// On the camera path the result carries no data and the app crops temp.jpg in external
		// storage, which the crop intent must carry.
		Uri picture = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
		if (item.equals("拍照")) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			shadowOf(info).receiveResult(asked, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_PICK, asked.getAction());
			// On the gallery path the picked content uri must reach the crop unchanged.
			picture = Uri.parse("content://media/external/images/media/7");
			shadowOf(info).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picture));
		}
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		// The crop's result carries the bitmap under "data", and the same instance is returned for
		// assertSame.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		return cropped;
	}

	/** The screen's avatar shows the picture loaded from the url. */
	private static boolean shows(Activity activity, String url) {
		// True only if the view holds a BitmapDrawable whose bitmap the image loader's memory
		// cache holds for this url.
		Drawable d = ((ImageView) activity.findViewById(R.id.id_headerIv)).getDrawable();
		return d instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
				EyeApplication.imageLoader.getMemoryCache()).contains(((BitmapDrawable) d).getBitmap());
	}

	/** The phone's media provider, which scans the camera's file:// output for apps below API 30. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// call answers every method with one fixed content uri under EXTRA_STREAM; the other
			// operations return null, 0 or true.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The screen lists the sign-in record: kind, time, "+5". */
	private static boolean signIn(Activity activity) {
		// (?s) lets .* cross line breaks; the fields are joined by " | ".
		return texts(activity).matches("(?s).*每日签到 \\| [-0-9: ]+ \\| \\+5 \\| .*");
	}

	private static String profile(Activity info) {
		// Nick, birthday and sex joined by single spaces.
		return text(info, R.id.id_pInfo_uNick_et) + " " + text(info, R.id.id_pInfo_brithday_tv) + " "
				+ text(info, R.id.id_pInfo_sex_tv);
	}

	/** The degree rows of the left and right eye panels. */
	private static String eyes(View left, View right) {
		return text(left, R.id.id_eyedata_tv1) + "|" + text(right, R.id.id_eyedata_tv1);
	}

	private static ListView list(Activity activity) {
		// The money, full-record and level screens all use id_money_list.
		return (ListView) activity.findViewById(R.id.id_money_list);
	}
}
