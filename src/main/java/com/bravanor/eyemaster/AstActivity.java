/*
 * Runs a five-page question sequence for one eye at a time, in a pager with paging disabled that
 * moves forward in code when an answer is picked. Pages 0, 2 and 4 are grids of checkboxes filled
 * from string arrays; pages 1 and 3 are radio groups. The answer on page 0 picks a degree value
 * and the answer on page 2 sets an axis. The answer on page 4 either opens a hint screen to switch
 * to the left eye, or saves both eyes' values and opens the result screen. isRight says which eye
 * is being tested. onActivityResult flips it and calls reset, so the same pages serve the next
 * pass, and a five-second TimeCount makes the pager visible when it ends.
 */
package com.bravanor.eyemaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.adapter.AllAdapter;
import com.bravanor.eyemaster.adapter.ViewHolder;
import com.bravanor.eyemaster.listener.TimeCountListsner;
import com.bravanor.eyemaster.service.TimeCount;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.AlertDialog;
import com.bravanor.eyemaster.view.views.ControlViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AstActivity extends BaseActivity {
	private ControlViewPager pager;
	private View[] mViews;

	/**
	 * Candidate degree values for the four answers of the first question. getResultAst uses the
	 * chosen answer to pick a row and a random value to pick an entry in it.
	 */
	private String[] degree0 = new String[] { "75", "100", "125", "150" };
	private String[] degree1 = new String[] { "100", "125", "150", "175" };
	private String[] degree2 = new String[] { "125", "150", "175", "200" };
	private String[] degree3 = new String[] { "225", "250", "275", "300" };

	/**
	 * True while the right eye is tested. It decides whether answers go to the right or the left
	 * fields.
	 */
	private boolean isRight = true;
	private String rightAxis, leftAxis;
	private String rightDegree, leftDegree;
	private TimeCount count;
	/**
	 * The radio groups of pages 1 and 3, kept so reset can clear them.
	 */
	private RadioGroup[] rgs = new RadioGroup[2];
	/**
	 * The currently checked box of each grid question, keyed by its ASK_ index. It lets a grid
	 * behave as single-choice and lets reset uncheck the boxes.
	 */
	private SparseArray<CheckBox> selectCb = new SparseArray<CheckBox>();

	/**
	 * Question indexes, equal to the page positions in mViews and used as the keys of selectCb.
	 */
	private static final int ASK_0 = 0;
	private static final int ASK_1 = 1;
	private static final int ASK_2 = 2;
	private static final int ASK_3 = 3;
	private static final int ASK_4 = 4;
	
	/**
	 * Set to the most recently created instance in onCreate; nothing here clears it.
	 */
	public static AstActivity mInstance;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole test.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_ast);
		mInstance = this;
		// The views are built before the timer starts, because the timer's finish shows the pager.
		initView();
		initCount();
	}

	private void initView() {
		pager = (ControlViewPager) findViewById(R.id.id_ast_pager);
		pager.setPagingEnabled(false);
		intiData();
		// Each position maps to one prebuilt view in mViews, which is added to and removed from
		// the container but never recreated, so the checked states stay on it.
		pager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return mViews.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mViews[position]);
				return mViews[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mViews[position]);
			}
		});
	}

	private void intiData() {
		// Array index is the page position and must match the ASK_ constant each grid page passes
		// to addAnswerTv.
		mViews = new View[5];
		mViews[0] = intiView0();
		mViews[1] = initView1();
		mViews[2] = intiView2();
		mViews[3] = intiView3();
		mViews[4] = initView4();
	}

	private View initView4() {
		View v = getLayoutInflater().inflate(R.layout.ask_lay_1, null);
		setAnswerTitle(v, R.string.ask_4);
		GridView gridView = (GridView) v.findViewById(R.id.id_ask_grid);
		addAnswerTv(ASK_4, gridView);
		return v;
	}

	// 第3题
	private View intiView3() {
		View v = getLayoutInflater().inflate(R.layout.ask_lay_0, null);
		setAnswerTitle(v, R.string.ask_3);
		RadioGroup group = (RadioGroup) v.findViewById(R.id.id_answer_rg);
		rgs[1] = group;
		// Checking any radio button moves to the next page; which answer was picked is not stored.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// When reset calls clearCheck, the checked id is -1 and findViewById returns null,
				// so clearing does not move the pager.
				RadioButton button = (RadioButton) findViewById(checkedId);
				if (button != null && button.isChecked()) {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
			}
		});
		return v;
	}

	// 第2题
	private View intiView2() {
		View v = getLayoutInflater().inflate(R.layout.ask_lay_1, null);
		setAnswerTitle(v, R.string.ask_2);
		GridView gridView = (GridView) v.findViewById(R.id.id_ask_grid);

		addAnswerTv(ASK_2, gridView);
		return v;
	}

	// 第1题
	private View initView1() {
		View v = getLayoutInflater().inflate(R.layout.ask_lay_0, null);
		setAnswerTitle(v, R.string.ask_1);
		RadioGroup group = (RadioGroup) v.findViewById(R.id.id_answer_rg);
		rgs[0] = group;
		// Same rule as page 3: a selection only moves the pager forward and is not recorded.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton button = (RadioButton) findViewById(checkedId);
				if (button != null && button.isChecked()) {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
			}
		});
		return v;
	}

	// 0题
	private View intiView0() {
		View v = getLayoutInflater().inflate(R.layout.ask_lay_1, null);
		setAnswerTitle(v, R.string.ask_0);
		GridView gridView = (GridView) v.findViewById(R.id.id_ask_grid);
		addAnswerTv(ASK_0, gridView);
		return v;
	}

	private void setAnswerTitle(View v, int strId) {
		TextView tv_title = (TextView) v.findViewById(R.id.id_ask_title);
		tv_title.setText(getString(strId));
	}

	/**
	 * Loads the answer labels for the given question into a grid of checkboxes. The listener then
	 * acts according to which question the grid belongs to.
	 */
	private void addAnswerTv(final int index, GridView gridView) {
		List<String> strs = new ArrayList<String>();

		switch (index) {
		case ASK_0:
			strs.addAll(Arrays.asList(getResources().getStringArray(R.array.answer_0)));
			break;
		case ASK_1:
			strs.addAll(Arrays.asList(getResources().getStringArray(R.array.answer_1)));
			break;
		case ASK_2:
			strs.addAll(Arrays.asList(getResources().getStringArray(R.array.answer_2)));
			break;
		case ASK_3:
			strs.addAll(Arrays.asList(getResources().getStringArray(R.array.answer_3)));
			break;
		case ASK_4:
			strs.addAll(Arrays.asList(getResources().getStringArray(R.array.answer_4)));
			break;
		}

		AllAdapter<String> adapter = new AllAdapter<String>(this, R.layout.ask_tv, strs) {

			@Override
			public void getView(String t, ViewHolder holder, final int position) {
				final CheckBox box = holder.getView(R.id.id_answer_tv);
				box.setText(t);
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checking a box unchecks the box stored earlier for the same question and
						// stores the new one. An uncheck arrives with isChecked false and is
						// ignored, so uncheck calls cause no navigation.
						if (isChecked) {
							CheckBox lastCb = selectCb.get(index);
							if (lastCb != null && lastCb != box) {
								lastCb.setChecked(false);
							}
							selectCb.put(index, box);
							switch (index) {
							case ASK_0:
								pager.setCurrentItem(pager.getCurrentItem() + 1);
								getResultAst(position);
								break;
							case ASK_2:
								pager.setCurrentItem(pager.getCurrentItem() + 1);
								if (isRight) {
									// The axis is 30 per answer step, e.g. position 0 gives "30"
									// and position 5 gives "180".
									rightAxis = (position + 1) * 30 + "";
								} else {
									leftAxis = (position + 1) * 30 + "";
								}
								break;
							case ASK_4:
								// On the right eye the last answer leads to the eye switch; on the
								// left eye it ends the test.
								if (isRight) {
									goToNext();
								} else {
									goToResult();
								}
								break;
							}
						}
					}
				});
			}
		};
		gridView.setAdapter(adapter);
	}

	private void getResultAst(int position) {
		// The random value is used as an index into a four-entry row; e.g. answer position 1 with
		// rand 2 gives "150". A position above 3 leaves the degree as "".
		int rand = Tools.getRandomInt(0, 3);
		String degree = "";
		switch (position) {
		case 0:
			degree = degree0[rand];
			break;
		case 1:
			degree = degree1[rand];
			break;
		case 2:
			degree = degree2[rand];
			break;
		case 3:
			degree = degree3[rand];
			break;
		}
		if (isRight) {
			rightDegree = degree;
		} else {
			leftDegree = degree;
		}
	}

	private void initCount() {
		// Runs for 5000 ms with 1000 ms ticks. Only the finish callback acts: it shows the pager.
		count = new TimeCount(5 * 1000, 1000);
		count.setCountListsner(new TimeCountListsner() {

			@Override
			public void onTimeTick(long currHour, long currMin, long currSec) {

			}

			@Override
			public void onTimeFinish() {
				pager.setVisibility(View.VISIBLE);
			}
		});
		count.start();
	}

	/**
	 * 切换到左眼
	 */
	private void goToNext() {
		Intent intent = new Intent(this, TestHintActivity.class);
		intent.putExtra("type", 1);
		// Request code 1. A result code of 1 from the hint screen starts the left-eye pass.
		startActivityForResult(intent, 1);
	}

	/**
	 * 进入最后一步结果页
	 */
	private void goToResult() {
		// 储存结果
		UserSaveUtil.saveString(getApplicationContext(), "leftDegrees", leftDegree);
		UserSaveUtil.saveString(getApplicationContext(), "rightDegrees", rightDegree);
		UserSaveUtil.saveString(getApplicationContext(), "leftAxi", leftAxis);
		UserSaveUtil.saveString(getApplicationContext(), "rightAxi", rightAxis);
		Intent intent = new Intent(this, TestResultActivity.class);
		intent.putExtra("type", 1);
		// Request code 2. A result code of 2 from the result screen restarts the test from the
		// right eye.
		startActivityForResult(intent, 2);
	}

	@Override
	public void onBackPressed() {
		// The timer is cancelled while the dialog is open. "继续" starts it again, while cancelling
		// or "取消" closes the test.
		count.cancel();
		new AlertDialog(this).builder().setTitle("取消测试？").setCancelableOnTouch(false).setOnCancleListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		}).setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}).setPositiveButton("继续", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				count.start();
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result codes must both match; any other pair leaves the state unchanged.
		if (requestCode == 1 && resultCode == 1) {
			isRight = false;
			reset();
		} else if (requestCode == 2 && resultCode == 2) {
			isRight = true;
			reset();
		}
	}

	private void reset() {
		// Hides the pager and clears every answer, then returns to page 0 and restarts the timer,
		// which shows the pager again. Unchecking boxes and clearing radio groups do not navigate,
		// as the listener guards show, and selectCb keeps its entries.
		pager.setVisibility(View.GONE);
		if (rgs != null && rgs.length > 0) {
			for (RadioGroup rg : rgs) {
				rg.clearCheck();
			}
		}
		if (selectCb != null) {
			int count = selectCb.size();
			for (int i = 0; i < count; i++) {
				int key = selectCb.keyAt(i);
				CheckBox box = selectCb.get(key);
				if (box != null) {
					box.setChecked(false);
				}
			}
		}
		pager.setCurrentItem(0);
		pager.setPagingEnabled(false);
		pager.setCurrentItem(0, true);
		this.count.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
}
