/*
 * Runs the eye tests through their screens with simulated swipes, dialog taps and main-looper
 * time, and checks what they store and show. Each test reaches a screen through the private
 * helpers: openVisionTest and openAstGuide walk the menu, eye and eyes swipe through one or two
 * eyes with the hint screen between them, and ast answers the astigmatism questions. Results are
 * read back as saved strings through pref, and played sounds are collected by the media hook
 * before each test. The later tests pin down the rules the earlier ones rely on: E sizes, levels
 * per Es read, missed and unanswered Es, degree tables and result ranges.
 */
package com.bravanor.eyemaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravanor.eyemaster.utils.UserSaveUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Eye tests from the home screen: test menu, guide, vision test, astigmatism test, hint screen, result card, share.
 */
public class EyeTestTest extends AppTest {
	/** The sounds the app played (data sources the media player opened). */
	private final List<Object> sounds = new ArrayList<Object>();

	@Before
	public void media() {
		// Every data source the media player opens is added to sounds, so tests can count feedback
		// sounds; MediaInfo(300, 0) gives each a 300 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			sounds.add(ds);
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
	}

	@Test
	public void testMenu() {
		Activity main = home(false);
		click(main, R.id.id_main_item2);
		Activity train = next(main);
		assertEquals("训练", title(train));
		assertTrue(texts(train).contains("视疲减缓 | 眼保健操 | 眼肌锻炼 | 晶体调节"));
		click(main, R.id.id_main_item1);
		Activity menu = next(main);
		assertEquals("测试", title(menu));
		assertTrue(texts(menu).contains("视力测试 | 散光测试 | 色盲测试 | 色弱测试"));
		GridView grid = (GridView) menu.findViewById(R.id.id_TestGrid);
		// Cell 1 shows no lock, while cell 2 shows its lock icon.
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.id_grid_lock).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.id_grid_lock).getVisibility());
		// logged out: the vision test opens; the locked cells stay locked; the astigmatism cell asks to log in, then opens its guide
		cell(menu, 0);
		assertEquals(GuideActivity.class, next(menu).getClass());
		cell(menu, 3);
		click(dialog("此功能暂未解锁"), "确定");
		// A locked cell starts nothing, and a null next screen shows it.
		assertNull(next(menu));
		cell(menu, 1);
		click(dialog("去登录"), "登录");
		// Signing up on the login screen goes straight on to the astigmatism guide.
		Activity guide = signUp(next(menu));
		assertEquals(GuideActivity.class, guide.getClass());
		assertEquals("散光测试", title(guide));
		// logged in: the locked cells stay locked
		cell(menu, 2);
		click(dialog("此功能暂未解锁"), "确定");
		assertNull(next(menu));
	}

	@Test
	public void guide() {
		Activity main = home(false);
		click(main, R.id.id_main_item1);
		Activity menu = next(main);
		cell(menu, 0);
		Activity guide = next(menu);
		assertEquals("视力测试", title(guide));
		// The naked-eye choice yields three pages and only the naked-eye instruction.
		click(dialog("选择测试方式"), "裸眼测试");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.id_guide_pager);
		RadioGroup dots = (RadioGroup) guide.findViewById(R.id.id_guide_rg);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(texts(guide).contains("请摘下眼镜，用裸眼进行测试"));
		assertFalse(texts(guide).contains("请戴好眼镜"));
		assertEquals(3, dots.getChildCount());
		TextView go = (TextView) guide.findViewById(R.id.id_goNext);
		// The button moves one page and the dots follow; tapping a dot jumps, and on the last page
		// the button reads "开始测试" and starts the test.
		go.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
		assertEquals("下一步", go.getText().toString());
		dots.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("开始测试", go.getText().toString());
		go.performClick();
		assertTrue(guide.isFinishing());
		assertEquals(EyesTestActivity.class, next(guide).getClass());
		// Back on the choice closes the guide
		cell(menu, 0);
		Activity again = next(menu);
		// Cancelling the choice dialog finishes the guide.
		dialog("选择测试方式").cancel();
		idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void visionTest() {
		Activity t = openVisionTest(home(true));
		swipe(t, true);
		swipe(t, true);
		// Each correct read plays one sound.
		assertEquals(2, sounds.size());
		// A miss vibrates with the pattern below and opens the popup.
		swipe(t, false);
		Vibrator vibrator = (Vibrator) t.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 100, 400, 100, 400 }, shadowOf(vibrator).getPattern());
		assertTrue(find(popup().getContentView(), "错误啦") != null && find(popup().getContentView(), "继续测试") != null);
		// "看不清" ends the right eye and opens the hint screen.
		click(popup().getContentView(), "看不清");
		Activity hint = next(t);
		assertEquals(TestHintActivity.class, hint.getClass());
		assertTrue(texts(hint).contains("视力测试 | 右眼测试完成，请遮住右眼，用左眼继续测试"));
		click(hint, R.id.id_start);
		back(hint, t);
		// The left eye reads all 15 Es, so it ends on the "最后一个" toast without a miss.
		eye(t, 15);
		assertEquals("最后一个", ShadowToast.getTextOfLatestToast());
		// Two Es read gives 3.7 and 700 for the right eye; all 15 give 5.1 and 50 for the left.
		assertEquals("700", pref("rightDegree"));
		assertEquals("3.7", pref("rightCount"));
		assertEquals("50", pref("leftDegree"));
		assertEquals("5.1", pref("leftCount"));
		Activity card = next(t);
		assertEquals(TestResultActivity.class, card.getClass());
		assertEquals(2, card.getIntent().getIntExtra("type", 0));
	}

	@Test
	public void visionTestLoggedOut() {
		Activity t = openVisionTest(home(false));
		// Logged out, finishing both eyes opens the login screen for a result, with request code
		// 2.
		Activity login = eyes(t, 2, 15);
		assertEquals(LoginActivity.class, login.getClass());
		ShadowActivity.IntentForResult toLogin = shadowOf(t).peekNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		assertEquals(2, toLogin.requestCode);
		Activity card = signUp(login);
		assertEquals(TestResultActivity.class, card.getClass());
		assertEquals("视力测试", title(card));
		assertEquals("5.1", pref("leftCount"));
		// the degrees just measured, not the new account's empty ones
		assertTrue(texts(card).contains("右眼度数 | 700 | 左眼度数 | 50"));
		// the card answers the test screen, as the system forwards it through the login
		assertTrue((card.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		click(card, R.id.id_again);
		// Hands the card's result back to the test screen under the login's request code, as the
		// system does with a forwarded result; the test then restarts at the right eye: three Es,
		// a miss, the hint.
		shadowOf(t).callOnActivityResult(toLogin.requestCode, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		assertEquals(TestHintActivity.class, eyes(t, 3, -1).getClass());
	}

	@Test
	public void astTest() {
		Activity guide = openAstGuide(home(true));
		assertEquals("散光测试", title(guide));
		click(dialog("选择测试方式"), "戴镜测试");
		assertTrue(texts(guide).contains("请戴好眼镜，戴镜进行测试"));
		assertFalse(texts(guide).contains("请摘下眼镜"));
		click(guide, R.id.id_justGo);
		Activity ast = next(guide);
		// The five answers follow the questions ask_0 to ask_4; the first array is the right eye,
		// the second the left.
		Activity card = ast(ast, new String[] { "多数线条很模糊", "是", "90°", "是", "没有不适" },
				new String[] { "线条都一样清晰", "否", "180°", "否", "有点累" });
		assertEquals(TestResultActivity.class, card.getClass());
		assertEquals("90", pref("rightAxi"));
		assertEquals("180", pref("leftAxi"));
		assertTrue(texts(card).contains("散光测试"));
		assertTrue(texts(card).contains("右眼散光 | " + pref("rightDegrees") + " | 左眼散光 | " + pref("leftDegrees")));
		// The vision test was not run, so both degrees read "未测试".
		assertTrue(texts(card).contains("右眼度数 | 未测试 | 左眼度数 | 未测试"));
	}

	@Test
	public void resultCard() {
		Activity t = openVisionTest(home(true));
		// Both eyes read all 15 Es.
		Activity card = eyes(t, 15, 15);
		assertEquals("小明", text(card, R.id.id_dialog_name));
		assertTrue(text(card, R.id.id_dialog_time).matches("\\d\\d/\\d\\d \\D*\\d\\d:\\d\\d"));
		assertTrue(texts(card).contains("视力良好，请继续保持 | 超过95%的用户"));
		assertTrue(texts(card).contains("右眼度数 | 50 | 左眼度数 | 50"));
		// the reward of a new user's first test: 20 exp, 10 coins
		await(() -> "20".equals(pref("expValue")));
		assertEquals("10", pref("eyeBold"));
		// Level and value are saved alongside the reward.
		assertEquals("LV1", pref("level"));
		assertEquals("80", pref("value"));
		click(card, R.id.id_up);
		toast("更新成功。");
		// again: the right eye from the largest E
		click(card, R.id.id_again);
		back(card, t);
		// Three Es and a miss end the right eye on the hint screen; the left eye is not run.
		Activity hint = eyes(t, 3, -1);
		assertEquals(TestHintActivity.class, hint.getClass());
		// home closes the card and the test
		click(hint, R.id.id_start);
		back(hint, t);
		// The count goes to whichever eye is under test: here the left one after the hint, so the
		// card follows.
		card = eyes(t, 15, -1);
		click(card, R.id.id_home);
		assertTrue(card.isFinishing());
		assertTrue(t.isFinishing());
	}

	@Test
	public void share() {
		Activity main = home(true);
		// One E read per eye lands in the worst range.
		Activity card = eyes(openVisionTest(main), 1, 1);
		await(() -> "20".equals(pref("expValue")));
		click(card, R.id.id_share);
		Activity share = next(card);
		String text = text(share, R.id.id_share_et);
		// the card's own words: the worst range says "低于"
		assertTrue(text, text.endsWith("完成了视力测试：" + text(card, R.id.id_dialog_resTv) + "，"
				+ text(card, R.id.id_dialog_moreThanTv) + "，已测试1次。"));
		assertTrue(text, text.contains("低于"));
		int[] ids = { R.id.wechat, R.id.wechat_circle, R.id.qq, R.id.qzone, R.id.sina };
		String[] apps = { "com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.qzone", "com.sina.weibo" };
		// Each button starts ACTION_SEND aimed at its own package, carrying the edit box's text
		// unchanged.
		for (int i = 0; i < ids.length; i++) {
			share.findViewById(ids[i]).performClick();
			Intent it = shadowOf(share).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, it.getAction());
			assertEquals(apps[i], it.getPackage());
			assertEquals(text, it.getStringExtra(Intent.EXTRA_TEXT));
		}
		// the home arc menu's share carries the app's own line
		ViewGroup arc = (ViewGroup) main.findViewById(R.id.id_main_menu);
		// Child 0 opens the arc menu; child 3 is its share item.
		arc.getChildAt(0).performClick();
		arc.getChildAt(3).performClick();
		Activity own = next(main);
		assertEquals("我正在用护眼大师测视力、做护眼训练，一起来保护眼睛吧！",
				text(own, R.id.id_share_et));
		click(own, R.id.qq);
		assertEquals(Intent.ACTION_SEND, shadowOf(own).getNextStartedActivity().getAction());
	}

	// ---- the rules the tests rest on ----

	@Test
	public void eSizeAndScoreSteps() {
		Activity t = openVisionTest(home(true));
		// Expected E heights in millimetres for the 15 steps, from 12.2 down to 0.5.
		float[] mm = { 12.2f, 9.8f, 8.1f, 6.5f, 5.2f, 4.1f, 3.2f, 2.55f, 2.1f, 1.6f, 1.3f, 1.1f, 0.85f, 0.7f, 0.5f };
		ImageView e = (ImageView) t.findViewById(R.id.id_eyetestIv);
		// The E is drawn once before its drawable's bounds are read.
		e.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < mm.length; i++) {
			// Shown size = scaleY × drawable height in px × 25.4 / xdpi, i.e. pixels turned into
			// millimetres at the screen's horizontal density.
			float shown = e.getScaleY() * e.getDrawable().getBounds().height() * 25.4f
					/ e.getResources().getDisplayMetrics().xdpi;
			assertEquals(mm[i], shown, 0.01f);
			swipe(t, true);
		}
		// the last E read: its level; a miss on the first E: the first level
		eyes(t, -1, 0);
		// The loop already read all 15 Es of the right eye, so -1 skips it, and the left eye
		// misses its first E at once.
		assertEquals("5.1", pref("rightCount"));
		assertEquals("50", pref("rightDegree"));
		assertEquals("3.5", pref("leftCount"));
		assertEquals("700+", pref("leftDegree"));
	}

	@Test
	public void answerFeedbackGoesOnAfterThePhoneWasLeft() {
		Activity t = openVisionTest(home(true));
		View e = t.findViewById(R.id.id_eyetestIv);
		float size = e.getScaleY();
		// Flings without the one-second wait, then pauses for 5 s: the E keeps its size while
		// paused and only shrinks within a second of resuming.
		fling(t, true);
		new Instrumentation().callActivityOnPause(t);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(size, e.getScaleY(), 0f);
		new Instrumentation().callActivityOnResume(t);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(e.getScaleY() < size);
		swipe(t, true);
		// Two sounds mean the feedback begun before the pause still played.
		assertEquals(2, sounds.size());
	}

	@Test
	public void threeMissEnd() {
		Activity t = openVisionTest(home(true));
		View e = t.findViewById(R.id.id_eyetestIv);
		for (int i = 0; i < 4; i++) {
			swipe(t, true);
		}
		float size = e.getScaleY();
		// The first miss shows the popup; after "继续测试" the second miss shows none and keeps the
		// same E, and the third ends the eye.
		swipe(t, false);
		click(popup().getContentView(), "继续测试");
		swipe(t, false);
		assertFalse(popup().isShowing());
		assertEquals(size, e.getScaleY(), 0f);
		swipe(t, false);
		Activity hint = next(t);
		assertEquals(TestHintActivity.class, hint.getClass());
		click(hint, R.id.id_start);
		back(hint, t);
		// unanswered Es: the first two go on to smaller ones, the third ends the eye
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(TestResultActivity.class, next(t).getClass());
		// Four reads give 4.0 and 650 on the right; the timed-out left eye gives 3.7 and 700, the
		// same as two reads.
		assertEquals("4.0", pref("rightCount"));
		assertEquals("650", pref("rightDegree"));
		assertEquals("3.7", pref("leftCount"));
		assertEquals("700", pref("leftDegree"));
	}

	@Test
	public void astDegreeTables() {
		Activity guide = openAstGuide(home(true));
		click(dialog("选择测试方式"), "裸眼测试");
		click(guide, R.id.id_justGo);
		Activity ast = next(guide);
		String[] rows = getArray(ast, R.array.answer_0);
		// Each answer row maps to four possible degrees; the saved degree is only checked to be
		// one of its row's four.
		String[][] degrees = { { "75", "100", "125", "150" }, { "100", "125", "150", "175" },
				{ "125", "150", "175", "200" }, { "225", "250", "275", "300" } };
		String[] axes = getArray(ast, R.array.answer_2);
		// Run 0 uses rows and axes 0 and 1, run 1 uses 2 and 3.
		for (int run = 0; run < 2; run++) {
			Activity card = ast(ast, new String[] { rows[run * 2], "是", axes[run * 2], "否", "干涩" },
					new String[] { rows[run * 2 + 1], "否", axes[run * 2 + 1], "是", "酸胀" });
			assertTrue(Arrays.asList(degrees[run * 2]).contains(pref("rightDegrees")));
			assertTrue(Arrays.asList(degrees[run * 2 + 1]).contains(pref("leftDegrees")));
			// The axis is expected at 30 + 30 × index: run 0 gives right 30 and left 60, run 1
			// right 90 and left 120.
			assertEquals(String.valueOf(run * 60 + 30), pref("rightAxi"));
			assertEquals(String.valueOf(run * 60 + 60), pref("leftAxi"));
			click(card, R.id.id_again);
			back(card, ast);
		}
	}

	@Test
	public void resultRange() {
		Activity t = openVisionTest(home(true));
		String[] said = getArray(t, R.array.eyetest_result);
		// right / left Es read before "看不清" (15: all), the worse eye's range, the "beat" line's range
		int[][] runs = { { 1, 1, 3, 60, 70 }, { 5, 5, 2, 50, 60 }, { 9, 15, 1, 60, 70 }, { 15, 15, 0, 95, 95 } };
		// E.g. {1, 1, 3, 60, 70}: one E read per eye shows said[3], and the beat line's percentage
		// lies between 60 and 70.
		for (int[] run : runs) {
			Activity card = eyes(t, run[0], run[1]);
			assertEquals(said[run[2]], text(card, R.id.id_dialog_resTv));
			String beat = text(card, R.id.id_dialog_moreThanTv);
			// Range 3 says "低于"; every other range says "超过".
			assertTrue(beat, beat.matches((run[2] == 3 ? "低于" : "超过") + "\\d+%的用户"));
			// Dropping every non-digit leaves the percentage, e.g. "超过95%的用户" gives 95.
			int n = Integer.parseInt(beat.replaceAll("\\D", ""));
			assertTrue(beat, n >= run[3] && n <= run[4]);
			click(card, R.id.id_again);
			back(card, t);
		}
	}

	// ---- the app's screens ----

	/** The home screen as on a later start, logged in through the login screen when asked. */
	private static Activity home(boolean loggedIn) {
		return loggedIn ? signUp(loginScreen()) : home();
	}

	/** Home tile 1 (tests) → the astigmatism cell → its guide. */
	private static Activity openAstGuide(Activity main) {
		click(main, R.id.id_main_item1);
		Activity menu = next(main);
		cell(menu, 1);
		return next(menu);
	}

	/** Home tile 1 (tests) → the vision test cell → guide (naked eye) → "just go" → the test. */
	private static Activity openVisionTest(Activity main) {
		click(main, R.id.id_main_item1);
		Activity menu = next(main);
		cell(menu, 0);
		Activity guide = next(menu);
		// The choice dialog is the latest one; "justGo" skips the guide's pages.
		click(ShadowDialog.getLatestDialog(), "裸眼测试");
		click(guide, R.id.id_justGo);
		return next(guide);
	}

	private static String pref(String key) {
		return UserSaveUtil.getString(RuntimeEnvironment.getApplication(), key);
	}

	private static String[] getArray(Activity a, int id) {
		return a.getResources().getStringArray(id);
	}

	/** The latest dialog, showing the text. */
	private static Dialog dialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The text must be shown in the dialog, so a wrong dialog fails here and not at the click.
		assertTrue(text, find(d.getWindow().getDecorView(), text) != null);
		return d;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Runs the eyes of the vision test (see eye; -1: none), the hint screen between them; the screen that follows. */
	private static Activity eyes(Activity t, int right, int left) {
		// -1 skips that eye; after the first eye the next screen is the hint, the login or the
		// card.
		if (right >= 0) {
			eye(t, right);
		}
		Activity next = next(t);
		if (left >= 0) {
			click(next, R.id.id_start);
			back(next, t);
			eye(t, left);
			next = next(t);
		}
		return next;
	}

	/** n Es read, then (before the end) a miss and "看不清". */
	private static void eye(Activity t, int n) {
		for (int i = 0; i < n; i++) {
			swipe(t, true);
		}
		// With all 15 read the eye ends by itself; fewer reads end with a miss and "看不清".
		if (n < 15) {
			swipe(t, false);
			click(popup().getContentView(), "看不清");
		}
	}

	/** Waits out the 5 s countdown and answers the five questions for the right eye, the hint screen, the left eye. */
	private static Activity ast(Activity ast, String[] right, String[] left) {
		answer(ast, right);
		Activity hint = next(ast);
		assertEquals(TestHintActivity.class, hint.getClass());
		assertEquals("散光测试", title(hint));
		click(hint, R.id.id_start);
		back(hint, ast);
		answer(ast, left);
		return next(ast);
	}

	private static void answer(Activity ast, String[] labels) {
		View pager = ast.findViewById(R.id.id_ast_pager);
		// The questions stay hidden through the 5 s countdown and show once it has passed.
		assertEquals(View.GONE, pager.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, pager.getVisibility());
		int[] asks = { R.string.ask_0, R.string.ask_1, R.string.ask_2, R.string.ask_3, R.string.ask_4 };
		for (int i = 0; i < asks.length; i++) {
			// Each question's text is found in the pager; its parent holds the answer options, and
			// the option with the label is clicked.
			click((View) find(pager, ast.getString(asks[i])).getParent(), labels[i]);
		}
	}

	private static void cell(Activity menu, int position) {
		// Pending main-looper work runs first, so the grid's cells can be fetched by position.
		idle();
		GridView grid = (GridView) menu.findViewById(R.id.id_TestGrid);
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	/** Swipes on the vision test in the E's direction (or the opposite one) as a finger does, then lets 1 s pass. */
	private static void swipe(Activity t, boolean along) {
		fling(t, along);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The swipe alone. */
	private static void fling(Activity t, boolean along) {
		// The angle follows the E's rotation, turned 180° for a wrong swipe.
		double a = Math.toRadians(t.findViewById(R.id.id_eyetestIv).getRotation() + (along ? 0 : 180));
		// At rotation 0 a swipe along the E ends 210 px right and 10 px down, and an opposite one
		// 190 px left and 10 px down.
		float dx = (float) (200 * Math.cos(a)) + 10, dy = (float) (200 * Math.sin(a)) + 10;
		View lay = t.findViewById(R.id.id_eyetestLay);
		// Down at (300, 300) and up 100 ms later, which makes a single fast fling.
		lay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
		lay.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
	}
}
