/*
 * Hosts a two-page profile editor: a ViewPager holding the personal info page and the eye data
 * page, with a RadioGroup acting as tabs. A swipe checks the radio button at the same index, and
 * checking a button moves the pager to that button's index, so the tab children must sit in page
 * order. The fragment array is filled before the adapter is attached, because the adapter reads it
 * for its count and pages. The top-bar save button calls submit on whichever page is current.
 */
package com.bravanor.eyemaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.fragment.MineInfoFragment;
import com.bravanor.eyemaster.fragment.MyEyeDataFragment;
import com.umeng.analytics.MobclickAgent;

public class MineFragActivity extends BaseActivity implements View.OnClickListener {

	RadioGroup txtRg;
	ViewPager pager;
	/**
	 * Page 0 is the info fragment and page 1 the eye data fragment; the save handler relies on
	 * this array holding what is actually on screen.
	 */
	Fragment[] fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_lay);
		intiView();
	}

	private void intiView() {
		initTopView();
		pager = (ViewPager) findViewById(R.id.id_mine_pager);
		txtRg = (RadioGroup) findViewById(R.id.id_mine_rg);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				((RadioButton) txtRg.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton button = (RadioButton) findViewById(checkedId);
				// Only a button that is checked moves the pager, to the page at that button's
				// index within the group.
				if (button.isChecked()) {
					pager.setCurrentItem(group.indexOfChild(button));
				}
			}
		};
		txtRg.setOnCheckedChangeListener(changeListener);
		// Must come before setAdapter, since getCount and getItem read the array.
		getFragData();
		pager.setAdapter(
				new FragmentPagerAdapter(getSupportFragmentManager()) {
					@Override
					public int getCount() {
						return fragment.length;
					}

					@Override
					public Fragment getItem(int position) {
						return fragment[position];
					}

					// After a recreation the pager shows the fragments that the manager restored,
					// not the new ones from getFragData: keep the ones shown, so save submits them.
					@Override
					public Object instantiateItem(ViewGroup container, int position) {
						return fragment[position] = (Fragment) super.instantiateItem(container, position);
					}
				});

	}

	private void getFragData() {
		fragment = new Fragment[2];
		fragment[0] = MineInfoFragment.getNewInstanse();
		fragment[1] = MyEyeDataFragment.getNewInstance();
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.person_info));
		TextView tv_right = (TextView) findViewById(R.id.top_right_tv);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.save));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
		case R.id.top_right_tv:
			// The current page index picks the fragment; anything that is not the eye data page is
			// treated as the info page.
			Fragment frag = fragment[pager.getCurrentItem()];
			if(frag instanceof MyEyeDataFragment){
				((MyEyeDataFragment)frag).submit();
			}else{
				((MineInfoFragment)frag).submit();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this); // JPush统计时长
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this); // JPush统计时长
	}
}
