/*
 * Drives the "ask a doctor" flow end to end on a signed-up user: a tile and a kind open the
 * patient list, patients are added and edited through one editor, and the first row's patient is
 * asked a question. The static helpers chain screens with next and loaded, and each helper returns
 * the screen the next step needs. The tests then check the validation toasts, the row swipe menu's
 * edit and delete against a second and a stale list, the newest-first order of "my questions", and
 * that a new user sees none of the previous user's data.
 */
package com.bravanor.eyemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Ask a doctor from home tile 4: kinds, the patient list with its editor and swipe menu, the question, my questions.
 */
public class AskTest extends AppTest {

	/** Home tile 4 → a kind → the patient list, loaded. */
	static PersonActivity persons(Activity main, int kind) {
		click(main, R.id.id_main_item4);
		Activity kinds = next(main);
		// The grid position is the kind: the tests expect titles ending in "近视" for position 0 and
		// in "散光" for position 2.
		clickItem((GridView) kinds.findViewById(R.id.id_ask_gv), kind);
		return (PersonActivity) loaded(next(kinds));
	}

	/** Adds a patient through the footer and the editor; birthday from the date picker. */
	static void addPerson(PersonActivity persons, String name) {
		// The footer is the list's last row (count − 1), and its first child opens the editor, so
		// the click goes to that child and not through the list's item click.
		ListView lv = (ListView) persons.findViewById(R.id.id_personList_lv);
		((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0).performClick();
		Activity add = next(persons);
		// 称呼、生日都要填
		click(add, R.id.id_addPerson_finish);
		// Finishing with nothing filled in names the missing name first; the birthday toast only
		// appears once a name is typed, so the checks must run in this order.
		assertEquals("请输入称呼", ShadowToast.getTextOfLatestToast());
		type(add, R.id.id_addPerson_name, name);
		click(add, R.id.id_addPerson_finish);
		assertEquals("请输入生日", ShadowToast.getTextOfLatestToast());
		click(add, R.id.id_addPerson_brithdayLinear);
		// The picker's month is zero-based: month 4 reads back in the editor as "2001-05-12".
		date(2001, 4, 12);
		click(add, R.id.id_addPerson_finish);
		await(add::isFinishing);
		back(add, persons);
	}

	/** Swipes the row to the left and taps its menu item (0 edit, 1 delete). */
	static void swipe(ListView lv, int pos, int item) {
		// The drag runs along the row's vertical middle from x 300 to 200 and then to 20, 280 px
		// leftward over 30 ms; the scroll check requires the row to rest fully open, scrolled by
		// exactly its menu child's width.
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
		clickItem((ListView) persons.findViewById(R.id.id_personList_lv), 0);
		Activity ask = next(persons);
		// The title joins patient and kind with a full-width colon, e.g. "妈妈：近视" for kind 0.
		assertTrue(texts(ask).contains(title));
		click(ask, R.id.top_right_tv);
		// Sending with an empty description only shows this toast and stays on the screen.
		assertEquals("请描述您的问题", ShadowToast.getTextOfLatestToast());
		type(ask, R.id.id_ask_des, question);
		click(ask, R.id.top_right_tv);
		await(ask::isFinishing);
		// Sending closes both the question screen and the patient list, so "my questions" is taken
		// from the question screen.
		assertTrue(persons.isFinishing());
		return loaded(next(ask));
	}

	@Test
	public void askDoctor() {
		Activity main = signUp(mine(home()));
		PersonActivity persons = persons(main, 0);
		ListView lv = (ListView) persons.findViewById(R.id.id_personList_lv);
		assertEquals(1, lv.getCount()); // 只有“添加就诊人”
		addPerson(persons, "妈妈");
		assertEquals(2, lv.getCount());
		// The first patient added comes back already selected.
		assertTrue(((RadioButton) lv.getChildAt(0).findViewById(R.id.id_personItem_state)).isChecked());
		Activity myAsk = ask(persons, "妈妈：近视", "孩子看黑板总眯眼，需要配眼镜吗？");
		// The row reads patient and kind, a yyyy-MM-dd HH:mm time and the start of the question,
		// each part separated by " | ".
		assertTrue(texts(myAsk).matches(".*妈妈：近视 \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d \\| 孩子看黑板总眯眼.*"));
	}

	@Test
	public void tapOnTheFooterBandPicksNoPatient() {
		PersonActivity persons = persons(signUp(mine(home())), 0);
		addPerson(persons, "妈妈");
		ListView lv = (ListView) persons.findViewById(R.id.id_personList_lv);
		// Two pixels below the footer row's top: a tap here must start nothing and leave patient 0
		// selected.
		float y = lv.getChildAt(1).getTop() + 2;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lv.getWidth() / 2f, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, lv.getWidth() / 2f, y, 0));
		// One second lets any delayed click handling run before checking that nothing was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(persons).getNextStartedActivity());
		assertTrue(((RadioButton) lv.getChildAt(0).findViewById(R.id.id_personItem_state)).isChecked());
	}

	@Test
	public void swipeToEditOrDelete() {
		Activity main = signUp(mine(home()));
		PersonActivity first = persons(main, 0);
		addPerson(first, "爸爸");
		addPerson(first, "奶奶");
		ListView lv = (ListView) first.findViewById(R.id.id_personList_lv);
		// Rows are 爸爸, 奶奶 and the footer; menu item 0 opens the editor on 爸爸.
		swipe(lv, 0, 0);
		Activity edit = next(first);
		assertTrue(texts(edit).contains(edit.getString(R.string.person_edit) + " | "));
		assertEquals("爸爸", text(edit, R.id.id_addPerson_name));
		// The editor is filled from the saved patient: the birthday addPerson picked and the boy
		// button checked.
		assertEquals("2001-05-12", text(edit, R.id.id_addPerson_brithday));
		assertTrue(((RadioButton) edit.findViewById(R.id.id_addPerson_boy)).isChecked());
		type(edit, R.id.id_addPerson_name, "外公");
		((RadioButton) edit.findViewById(R.id.id_addPerson_gril)).setChecked(true);
		click(edit, R.id.id_addPerson_finish);
		await(edit::isFinishing);
		back(edit, first);
		// The open list shows the new name without being reopened.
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
		// The failed delete leaves the stale list at 3 rows (two patients and the footer), while a
		// fresh list shows 2 (one patient and the footer).
		assertEquals(3, lv.getCount());
		assertEquals(2, ((ListView) persons(main, 0).findViewById(R.id.id_personList_lv)).getCount());
	}

	@Test
	public void asksNewestFirstAndPersonsPerUser() {
		Activity main = signUp(mine(home()));
		PersonActivity persons = persons(main, 0);
		addPerson(persons, "爷爷");
		ask(persons, "爷爷：近视", "第一个问题");
		// The same patient under kind 2, from a freshly opened list, so the second question is the
		// newer one.
		ask(persons(main, 2), "爷爷：散光", "第二个问题");
		Activity mine = mine(main);
		click(mine, R.id.id_person_myAsk_linear);
		String list = texts(loaded(next(mine)));
		assertTrue(list, list.matches(".*爷爷：散光 \\| .* \\| 第二个问题 \\| 爷爷：近视 \\| .* \\| 第一个问题 \\| .*"));
		// 退出，换一个新用户：看不到上一个用户的就诊人和提问
		main = signUp(logout(mine));
		// A count of 1 is the footer alone.
		assertEquals(1, ((ListView) persons(main, 0).findViewById(R.id.id_personList_lv)).getCount());
		mine = mine(main);
		click(mine, R.id.id_person_myAsk_linear);
		assertEquals(0, ((ListView) loaded(next(mine)).findViewById(R.id.id_myAsk_list)).getCount());
	}
}
