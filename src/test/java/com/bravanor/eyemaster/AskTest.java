package com.bravanor.eyemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Ask a doctor from home tile 4: kinds, the patient list with its editor and swipe menu, the question, my questions.
 */
public class AskTest extends AppTest {

	/** Home → arc item 1 → login screen (not logged in). */
	static Activity loginScreen() {
		Activity main = WikiTest.home();
		((ViewGroup) main.findViewById(R.id.id_main_menu)).getChildAt(1).performClick();
		return next(main);
	}

	/** A new user registers (RegistActivity → RegistInfoActivity) and logs in; returns the home screen after login. */
	static Activity login(Activity login) {
		login.findViewById(R.id.id_login_regist).performClick();
		Activity reg = next(login);
		String phone = "15" + (100000000 + new Random().nextInt(900000000));
		((EditText) reg.findViewById(R.id.id_rAndF_phone)).setText(phone);
		reg.findViewById(R.id.id_rAndF_getAuthCode).performClick();
		idle();
		String log = ShadowLog.getLogsForTag("SMSSDK").get(ShadowLog.getLogsForTag("SMSSDK").size() - 1).msg;
		((EditText) reg.findViewById(R.id.id_rAndF_authCode)).setText(log.substring(log.lastIndexOf(' ') + 1));
		((EditText) reg.findViewById(R.id.id_rAndF_pwd)).setText("abc123");
		((EditText) reg.findViewById(R.id.id_rAndF_confirm_pwd)).setText("abc123");
		reg.findViewById(R.id.id_rAndF_finish).performClick();
		await(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Activity info = next(reg);
		((EditText) info.findViewById(R.id.id_rInfo_nameTv)).setText("小明");
		((TextView) info.findViewById(R.id.id_rInfo_birthdayTv)).setText("1990-01-02");
		((RadioButton) info.findViewById(R.id.id_rInfo_q1Rb2)).setChecked(true);
		info.findViewById(R.id.id_rInfo_finish).performClick();
		await(info::isFinishing);
		((EditText) login.findViewById(R.id.id_login_name)).setText(phone);
		((EditText) login.findViewById(R.id.id_login_pwd)).setText("abc123");
		login.findViewById(R.id.id_login).performClick();
		await(login::isFinishing);
		return next(login);
	}

	/** Home → arc item 1 → the personal centre. */
	static Activity mine(Activity main) {
		((ViewGroup) main.findViewById(R.id.id_main_menu)).getChildAt(1).performClick();
		return next(main);
	}

	/** Home tile 4 → a kind → the patient list, loaded. */
	static PersonActivity persons(Activity main, int kind) {
		main.findViewById(R.id.id_main_item4).performClick();
		Activity kinds = next(main);
		WikiTest.clickItem((GridView) kinds.findViewById(R.id.id_ask_gv), kind);
		PersonActivity persons = (PersonActivity) next(kinds);
		await(() -> persons.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		return persons;
	}

	/** Gives the screen that was started for a result the result of the finished one. */
	static void result(Activity from, Activity done) {
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	/** Adds a patient through the footer and the editor; birthday from the date picker. */
	static void addPerson(PersonActivity persons, String name) {
		ListView lv = (ListView) persons.findViewById(R.id.id_personList_lv);
		((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0).performClick();
		Activity add = next(persons);
		// 称呼、生日都要填
		add.findViewById(R.id.id_addPerson_finish).performClick();
		assertEquals("请输入称呼", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.id_addPerson_name)).setText(name);
		add.findViewById(R.id.id_addPerson_finish).performClick();
		assertEquals("请输入生日", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.id_addPerson_brithdayLinear).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2001, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		add.findViewById(R.id.id_addPerson_finish).performClick();
		await(add::isFinishing);
		result(persons, add);
	}

	/** Swipes the row to the left and taps its menu item (0 edit, 1 delete). */
	static void swipe(ListView lv, int pos, int item) {
		ViewGroup row = (ViewGroup) lv.getChildAt(pos);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 20, y, 0));
		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		assertTrue(row.getScrollX() > 0 && row.getScrollX() == menu.getWidth());
		menu.getChildAt(item).performClick();
		idle();
	}

	/** Taps the first patient (title "patient：kind"), writes the question and sends it; returns "my questions", loaded. */
	static Activity ask(PersonActivity persons, String title, String question) {
		WikiTest.clickItem((ListView) persons.findViewById(R.id.id_personList_lv), 0);
		Activity ask = next(persons);
		assertTrue(texts(ask).contains(title));
		ask.findViewById(R.id.top_right_tv).performClick();
		assertEquals("请描述您的问题", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.id_ask_des)).setText(question);
		ask.findViewById(R.id.top_right_tv).performClick();
		await(ask::isFinishing);
		assertTrue(persons.isFinishing());
		return loaded(next(ask));
	}

	static Activity loaded(Activity myAsk) {
		await(() -> myAsk.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		return myAsk;
	}

	@Test
	public void askDoctor() {
		Activity main = login(loginScreen());
		PersonActivity persons = persons(main, 0);
		ListView lv = (ListView) persons.findViewById(R.id.id_personList_lv);
		assertEquals(1, lv.getCount()); // 只有“添加就诊人”
		addPerson(persons, "妈妈");
		assertEquals(2, lv.getCount());
		assertTrue(((RadioButton) lv.getChildAt(0).findViewById(R.id.id_personItem_state)).isChecked());
		Activity myAsk = ask(persons, "妈妈：近视", "孩子看黑板总眯眼，需要配眼镜吗？");
		assertTrue(texts(myAsk).matches(".*妈妈：近视 \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d \\| 孩子看黑板总眯眼.*"));
	}

	@Test
	public void swipeToEditOrDelete() {
		Activity main = login(loginScreen());
		PersonActivity first = persons(main, 0);
		addPerson(first, "爸爸");
		addPerson(first, "奶奶");
		ListView lv = (ListView) first.findViewById(R.id.id_personList_lv);
		swipe(lv, 0, 0);
		Activity edit = next(first);
		assertTrue(texts(edit).contains(edit.getString(R.string.person_edit) + " | "));
		assertEquals("爸爸", ((EditText) edit.findViewById(R.id.id_addPerson_name)).getText().toString());
		assertEquals("2001-05-12", ((TextView) edit.findViewById(R.id.id_addPerson_brithday)).getText().toString());
		assertTrue(((RadioButton) edit.findViewById(R.id.id_addPerson_boy)).isChecked());
		((EditText) edit.findViewById(R.id.id_addPerson_name)).setText("外公");
		((RadioButton) edit.findViewById(R.id.id_addPerson_gril)).setChecked(true);
		edit.findViewById(R.id.id_addPerson_finish).performClick();
		await(edit::isFinishing);
		result(first, edit);
		assertTrue(texts(first).matches(".* \\| 外公 \\| 编辑 \\| 奶奶 \\| .*"));
		// 另开一个列表：修改已在服务器上；在这里删除“奶奶”
		PersonActivity second = persons(main, 0);
		assertTrue(texts(second).matches(".* \\| 外公 \\| 编辑 \\| 奶奶 \\| .*"));
		swipe((ListView) second.findViewById(R.id.id_personList_lv), 1, 1);
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(texts(second).contains("奶奶"));
		// 旧列表里再删同一人：服务器已没有，删除失败，行还在
		swipe(lv, 1, 1);
		await(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, lv.getCount());
		assertEquals(2, ((ListView) persons(main, 0).findViewById(R.id.id_personList_lv)).getCount());
	}

	@Test
	public void asksNewestFirstAndPersonsPerUser() {
		Activity main = login(loginScreen());
		PersonActivity persons = persons(main, 0);
		addPerson(persons, "爷爷");
		ask(persons, "爷爷：近视", "第一个问题");
		ask(persons(main, 2), "爷爷：散光", "第二个问题");
		Activity mine = mine(main);
		mine.findViewById(R.id.id_person_myAsk_linear).performClick();
		String list = texts(loaded(next(mine)));
		assertTrue(list, list.matches(".*爷爷：散光 \\| .* \\| 第二个问题 \\| 爷爷：近视 \\| .* \\| 第一个问题 \\| .*"));
		// 退出，换一个新用户：看不到上一个用户的就诊人和提问
		mine.findViewById(R.id.id_person_setting_linear).performClick();
		Activity setting = next(mine);
		setting.findViewById(R.id.id_set_out).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		main = login(next(setting));
		assertEquals(1, ((ListView) persons(main, 0).findViewById(R.id.id_personList_lv)).getCount());
		mine = mine(main);
		mine.findViewById(R.id.id_person_myAsk_linear).performClick();
		assertTrue(texts(loaded(next(mine))).contains("暂无提问"));
	}
}
