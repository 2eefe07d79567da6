package com.bravanor.eyemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravanor.eyemaster.utils.UserSaveUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: first run through the guide and the questionnaire, a later run, and home logged out.
 */
public class StartTest extends AppTest {

	@Test
	public void firstStartGoesThroughGuideAndQuestionnaireToHome() {
		Activity info = questionnaire();
		click(info, R.id.id_rInfo_finish);
		assertEquals(info.getString(R.string.toast_no_Degree), ShadowToast.getTextOfLatestToast());
		click(info, R.id.id_rInfo_rbGril);
		click(info, R.id.id_rInfo_q1Rb1);
		click(info, R.id.id_rInfo_finish);
		assertEquals(info.getString(R.string.toast_no_eyedate), ShadowToast.getTextOfLatestToast());
		String[] degrees = info.getResources().getStringArray(R.array.Vision_degree);
		assertEquals(15, degrees.length);
		pick(info, R.id.id_rInfo_q3Tv1, 2);
		pick(info, R.id.id_rInfo_q3Tv2, 5);
		click(info, R.id.id_rInfo_finish);

		assertEquals(MainActivity.class, next(info).getClass());
		assertEquals("2", UserSaveUtil.getString(info, "sex"));
		assertEquals("1", UserSaveUtil.getString(info, "isWear"));
		assertEquals(degrees[3], UserSaveUtil.getString(info, "leftDegree"));
		assertEquals(degrees[6], UserSaveUtil.getString(info, "rightDegree"));
	}

	@Test
	public void justGoOpensHomeWithoutSaving() {
		Activity info = questionnaire();
		click(info, R.id.id_justGo);
		assertEquals(MainActivity.class, next(info).getClass());
		assertEquals("", UserSaveUtil.getString(info, "sex"));
	}

	@Test
	public void laterStartOpensHomeLoggedOut() {
		Activity home = home();
		assertEquals(MainActivity.class, home.getClass());
		String shown = texts(home);
		assertTrue(shown, shown.contains(home.getString(R.string.app_name)) && shown.contains("点击登录"));
		assertEquals(View.GONE, home.findViewById(R.id.id_main_levelLay).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.id_main_signLay).getVisibility());
		for (int id : new int[] { R.id.id_main_item1, R.id.id_main_item2, R.id.id_main_item3, R.id.id_main_item4,
				R.id.id_main_menu }) {
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, home.findViewById(R.id.new_msg).getVisibility());
	}

	/** First start: the guide's four pages with their dots, and the last page's enter button. */
	private static Activity questionnaire() {
		Activity guide = next(launch());
		assertEquals(FirstGuideActivity.class, guide.getClass());
		assertTrue(!PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("isFirstEnter", true));
		RadioGroup dots = (RadioGroup) guide.findViewById(R.id.id_guide_rg);
		assertEquals(4, dots.getChildCount());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.id_guide_pager);
		((RadioButton) dots.getChildAt(3)).setChecked(true);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(View.GONE, dots.getVisibility());
		visible(pager, R.id.id_enter).performClick();
		Activity info = next(guide);
		assertEquals(FirstInfoActivity.class, info.getClass());
		return info;
	}

	/** Opens the degree list of the field and picks a row. */
	private static void pick(Activity info, int field, int row) {
		click(info, field);
		pick(row);
	}

	/** The visible view with the id below root. */
	private static View visible(View root, int id) {
		if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = visible(((android.view.ViewGroup) root).getChildAt(i), id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
