/*
 * Hosts the message center as a ViewPager kept in step with a RadioGroup of tabs. Swiping checks
 * the radio button at the page index, and checking a button moves the pager to that button's
 * index. Both directions match position to child index, so the radio buttons must appear in page
 * order. The pager currently holds a single MsgFragment built with argument 1.
 */
package com.bravanor.eyemaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.fragment.MsgFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息中心界面
 */
public class MsgActivity extends BaseActivity implements OnClickListener {

	ViewPager pager;
	Fragment fragment[];
	RadioGroup txtRg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_lay);
		intiView();
	}

	private void intiView() {
		initTopView();
		pager = (ViewPager) findViewById(R.id.id_mine_pager);
		txtRg = (RadioGroup) findViewById(R.id.id_mine_rg);
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) txtRg.getChildAt(arg0)).setChecked(true);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton button;
				button = (RadioButton) findViewById(checkedId);
				if (button.isChecked()) {
					// The page index is the button's position among the group's children, not its
					// view id.
					pager.setCurrentItem(group.indexOfChild(button));
				}
			}
		};
		txtRg.setOnCheckedChangeListener(changeListener);
		// The fragment array must be filled before the adapter is set, because getCount and
		// getItem read it directly.
		getFragData();
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragment.length;
			}

			@Override
			public Fragment getItem(int position) {
				return fragment[position];
			}
		});
	}

	private void getFragData() {
		fragment = new Fragment[1];
		// The only page; getCount returns 1 because the array has one entry.
		fragment[0] = MsgFragment.getNewInstanse(1);
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.msg));

		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume calls go to Umeng and JPush in pairs, matching the other activities.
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
