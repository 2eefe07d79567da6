/*
 * Shows a first-launch guide of four image pages in a ViewPager, with a row of radio-button dots
 * kept in step with the current page. Opening the guide stores isFirstEnter as false. Dots and
 * pages are linked both ways because each dot's id equals its page index. The last page hides the
 * dots and shows an enter button that opens FirstInfoActivity and closes the guide.
 */
package com.bravanor.eyemaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.adapter.GuidePagerAdapter;
import com.bravanor.eyemaster.utils.SaveInfoUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FirstGuideActivity extends BaseActivity {

	private RadioGroup group;
	ViewPager mPager;
	List<View> mViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_first_guide);
		//标志
		SaveInfoUtils.saveBoolean(getApplicationContext(), "isFirstEnter", false);
				
		mPager = (ViewPager) findViewById(R.id.id_guide_pager);
		group= (RadioGroup) findViewById(R.id.id_guide_rg);

		//初始化数据
		initViews();
		// The dots are built from mViews.size(), so initViews must run first.
		intiDot(mViews.size());
		mPager.setAdapter(new GuidePagerAdapter(mViews));

		//设置状态监听
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This works because intiDot gives each dot the id of its page index.
				mPager.setCurrentItem(checkedId);
			}
		});
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// getChildAt(position) relies on the dots having been added in page order.
				RadioButton rb = (RadioButton) group
						.getChildAt(position);
				rb.setChecked(true);
				
				// Only the last page, the one with the enter button, hides the dots.
				if(position==mViews.size()-1){
					group.setVisibility(View.GONE);
				}else{
					group.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
}

	private void initViews(){
		int[] res= {R.drawable.start_img_0, R.drawable.start_img_1, R.drawable.start_img_2, R.drawable.start_img_3};
		// Colors are paired with images by index, so both arrays need the same length.
		int[] color= {R.color.start_lay_bg_0, R.color.start_lay_bg_1, R.color.start_lay_bg_2, R.color.start_lay_bg_3};
		mViews= new ArrayList<View>();
		View v;
		ImageView iv;
		Intent it= new Intent(this, FirstInfoActivity.class);
		for(int i= 0; i<res.length; i++){
			v= getLayoutInflater().inflate(R.layout.first_guid_iv, null);
			iv= (ImageView) v.findViewById(R.id.id_enter_iv);
			iv.setImageResource(res[i]);
			iv.setBackgroundColor(getResources().getColor(color[i]));
			
			// Only the last page shows and wires the enter button; the other pages keep the
			// visibility set in the layout.
			if(i==res.length-1){
				v.findViewById(R.id.id_enter).setVisibility(View.VISIBLE);
				v.findViewById(R.id.id_enter).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(it);
						finish();
					}
				});
			}
			
			mViews.add(v);
		}
	}

	/**
	 * 初始化小黑点
	 * @param num
	 */
	public void intiDot(int num){
		// With one page or none, no dots are shown.
		if(num>1){
			int curr= mPager.getCurrentItem();
			group.setVisibility(View.VISIBLE);
			// The old dots are removed first, so a repeated call does not add duplicates.
			group.removeAllViews();
			for (int i = 0; i < num; i++) {
				RadioButton rb = (RadioButton) LayoutInflater.from(
						FirstGuideActivity.this).inflate(R.layout.dot, null);
				// The id equals the index, which onCheckedChanged passes straight to
				// setCurrentItem; with four pages the ids are 0 to 3.
				rb.setId(i);
				if(i==curr){
					rb.setChecked(true);
				}
				rb.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.start_guide_rb_style), null, null);
				rb.setPadding(Tools.dip2px(this, 8), Tools.dip2px(this, 8), Tools.dip2px(this, 8), Tools.dip2px(this, 8));
				group.addView(rb);
			}
		}else{
			group.setVisibility(View.GONE);
		}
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
