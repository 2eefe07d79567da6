/*
 * Drives the app under Robolectric from the home activity into the wiki grid, through every term's
 * detail list, and into the suggestion form. Each test opens its own home activity and follows the
 * started activities in order with next. The tests check list counts, shown texts, the latest
 * toast, and the intent a detail page starts. Whether QQ is installed is set per test through the
 * shadow package manager, and it decides the outcome of the last detail row.
 */
package com.bravanor.eyemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.bravanor.eyemaster.utils.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The eye WIKI from the home screen: the twelve terms, their detail pages with the QQ row, and the suggestion form.
 */
public class WikiTest extends AppTest {

	/**
	 * ExpandableListView clicks take flat positions, which count the visible child rows of
	 * expanded groups above. For example, if group 0 is expanded with three children, group 1 sits
	 * at flat position 4, not 1.
	 */
	static void clickGroup(ExpandableListView lv, int group) {
		clickItem(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
	}

	@Test
	public void wikiTermsAndDetails() {
		Activity main = home();
		click(main, R.id.id_main_item3);
		Activity wiki = next(main);
		assertTrue(wiki instanceof WIKIActivity);
		GridView grid = (GridView) wiki.findViewById(R.id.id_wiki_grid);
		assertEquals(12, grid.getCount());
		assertTrue(texts(wiki).contains("角膜 | 瞳孔 | 房水"));
		for (int type = 0; type < 12; type++) {
			clickItem(grid, type);
			Activity detail = next(wiki);
			ExpandableListView lv = (ExpandableListView) detail.findViewById(R.id.id_wiki_detail_lv);
			int groups = lv.getExpandableListAdapter().getGroupCount();
			assertTrue(groups > 2);
			String term = (String) grid.getItemAtPosition(type);
			// Only the label's last two characters must appear, so a label such as "角膜 | 瞳孔 | 房水"
			// passes when "房水" is shown.
			assertTrue(texts(detail).contains(term.substring(term.length() - 2))); // 本词条的内容
			// 一次只展开一节
			clickGroup(lv, 0);
			clickGroup(lv, 1);
			// Group 0 closing when group 1 opens is what shows that the adapter collapses the
			// other groups.
			assertFalse(lv.isGroupExpanded(0));
			assertTrue(lv.isGroupExpanded(1));
			assertTrue(texts(detail).contains((String) lv.getExpandableListAdapter().getChild(1, 0)));
			// 最后一行：加QQ群，没装QQ时提示
			clickGroup(lv, groups - 1);
			// The QQ row acts as a button and stays collapsed after the click.
			assertFalse(lv.isGroupExpanded(groups - 1));
			assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
			// Nothing installs QQ in this test, so the click gives only the toast and starts no
			// activity.
			assertNull(shadowOf(detail).getNextStartedActivity());
		}
	}

	@Test
	public void qqGroupRowOpensQq() {
		// Registering this package with the shadow package manager makes QQ count as installed, so
		// the last row must launch it instead of showing a toast.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		Activity main = home();
		((ViewGroup) main.findViewById(R.id.id_main_menu)).getChildAt(4).performClick();
		Activity wiki = next(main);
		clickItem((GridView) wiki.findViewById(R.id.id_wiki_grid), 3);
		Activity detail = next(wiki);
		ExpandableListView lv = (ExpandableListView) detail.findViewById(R.id.id_wiki_detail_lv);
		clickGroup(lv, lv.getExpandableListAdapter().getGroupCount() - 1);
		Intent it = shadowOf(detail).getNextStartedActivity();
		assertTrue(it.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
		// The key sits percent-encoded inside the url parameter, so "k=" appears as "k%3D".
		assertTrue(it.getDataString().endsWith("k%3D" + Constant.QQ_GROUP_KEY));
	}

	@Test
	public void suggestion() {
		Activity main = home();
		click(main, R.id.id_main_item3);
		Activity wiki = next(main);
		click(wiki, R.id.id_sugest);
		Activity sug = next(wiki);
		// Submitting with the form empty must show the no-feedback toast and leave the activity
		// open.
		click(sug, R.id.top_right_tv);
		assertEquals(sug.getString(R.string.toast_no_fb), ShadowToast.getTextOfLatestToast());
		assertFalse(sug.isFinishing());
		type(sug, R.id.id_fb_et, "希望增加夜间模式");
		type(sug, R.id.id_fbPhone_et, "13800001111");
		type(sug, R.id.id_fbQQ_et, "123456");
		click(sug, R.id.top_right_tv);
		// Submission finishes the activity only later, so the test waits on isFinishing before it
		// reads the toast.
		await(sug::isFinishing);
		assertEquals("提交成功，感谢您的建议", ShadowToast.getTextOfLatestToast());
	}
}
