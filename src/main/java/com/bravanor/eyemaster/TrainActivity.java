/*
 * Shows four entries in a grid: eye tests when the intent's "type" extra is 0, and training
 * exercises otherwise. It also routes taps on them. initView must run before the grid asks the
 * adapter for anything, because it fills resId and strId, which getCount and getView read, and
 * sets width, which sizes every cell. Entries at index 2 and 3 are drawn locked and only open a
 * "not unlocked" dialog. The other entries open GuideActivity, or open a login dialog first when
 * no user id is stored.
 */
package com.bravanor.eyemaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.AlertDialog;
import com.umeng.analytics.MobclickAgent;

public class TrainActivity extends BaseActivity {
	
	private GridView gridView;

	/**
	 * Read once from the launching intent and 0 when the extra is absent. initView treats 0 as
	 * tests and any other value as training. initTopView, setSelectType and intIntent take their
	 * training branch only for exactly 1.
	 */
	private int type;//根据这种类型来循环加载icon

	/**
	 * Cells are recycled. Layout params are set only when a view is first inflated, but the icon,
	 * text, lock and colours are reset on every call, so a reused cell never keeps another
	 * position's styling.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.gird_item, null);
				// Each cell is half the screen width tall; a 1080 px wide screen gives rows 540 px
				// high.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (width/2.0));
				convertView.setLayoutParams(param);
			}
			ImageView iv_icon = (ImageView) convertView.findViewById(R.id.id_grid_Iv);
			TextView tv = (TextView) convertView.findViewById(R.id.id_grid_Tv);
			iv_icon.setImageResource(resId[position]);
			tv.setText(getString(strId[position]));
			ImageView iv_lock = (ImageView) convertView.findViewById(R.id.id_grid_lock);
			// Index 2 and above get the lock icon and locked colours. This matches intIntent,
			// which only shows showLockDialog for those positions.
			if(position>1){
				iv_lock.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.parseColor("#E5E5E5"));
				tv.setTextColor(Color.parseColor("#BFBFBF"));
			}else{
				iv_lock.setVisibility(View.GONE);
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
				tv.setTextColor(getResources().getColor(R.color.black));
			}
			return convertView;
		}
		
		// The click listener works from the position alone, so id and item are never needed.
		public long getItemId(int position) {
			return 0;
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public int getCount() {
			// getView indexes strId with the same position, so strId must be at least as long as
			// resId.
			return resId.length;
		}
	};


	int height;
	int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train);
		type = getIntent().getIntExtra("type", 0);
		initView();
	}
	@SuppressLint("NewApi") private void initView(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Screen height minus the status bar and two 45 dp bars, in pixels.
		height = size.y - Tools.getStatusBarHeight(this) - Tools.dip2px(this,45)*2;
		width = size.x;
		initTopView();
		if (type == 0) {//测试
			// Both branches build four icons and four strings in matching order; position n shows
			// resId[n] with strId[n].
			resId = new int[] { R.drawable.icon_vision,
					R.drawable.icon_astigmatism, 
					R.drawable.icon_achromatopsia,
					R.drawable.icon_color_weakness};
			strId = new int[] { R.string.eyesTest,
					R.string.ast_test, 
					R.string.color_test, R.string.weakness_test };
		} else {//训练
			resId = new int[] { R.drawable.icon_slow_down,
					R.drawable.icon_voice, 
					R.drawable.icon_muscle, R.drawable.icon_crystal };
			strId = new int[] { R.string.retard,
					R.string.eye_exercises, R.string.eye_muscle,
					R.string.eye_adjust };
		}
		gridView=(GridView)findViewById(R.id.id_TestGrid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Only the first test entry and the locked entries open without login. Every
				// other entry needs a non-empty stored user "id", or the login dialog is shown instead.
				if (type ==0 && position == 0 || position > 1 ||
						!Tools.isEmpty(UserSaveUtil.getString(getApplicationContext(), "id"))) {
					intIntent(position);
				} else {
					intiLoginAlert(position);
				}
				
			}

		});
	}
	private void intiLoginAlert(final int position){
		new AlertDialog(this).builder().setTitle("去登录")
		.setPositiveButton("登录", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Started by action string, not by class. The login screen receives the numeric
				// target in "type" and the guide action string in "action".
				Intent it = new Intent("eyemaster.intent.action.LOGIN");
				// selectType is a field and must be set before it is read into the extra on the
				// next line.
				setSelectType(position);
				it.putExtra("type", selectType);
				it.putExtra("action", "eyemaster.intent.action.GUIDE");
				startActivity(it);
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		}).show();
		
	}
	int selectType;
	/**
	 * Maps a tapped entry to the number intIntent would pass to GuideActivity for it: training 0
	 * gives 4 and 1 gives 3, tests 0 gives 2 and 1 gives 1. Other positions leave selectType
	 * unchanged (0 before any set). The click check only sends positions 0 and 1 here.
	 */
	private void setSelectType(int position) {
		if(type == 1) {
			switch (position) {
			case 0://缓节注视
				selectType = 4;
				break;
			case 1://语调调节
				selectType = 3;
				break;
			default:
				break;
			}
		} else {
			switch (position) {
			case 0:
				selectType = 2;
				break;
			case 1:
				selectType = 1;
				break;
			default:
				break;
			}
		}
	}
	int[] resId;
	int[] strId;
	/**
	 * Positions 0 and 1 start GuideActivity with a "type" extra of 4 or 3 for training and 2 or 1
	 * for tests. Positions 2 and 3 only show the lock dialog, and any other position does nothing.
	 */
	private void intIntent(int position){
		if(type == 1) {
			switch (position) {
			case 0://缓节注视
				Intent it=new Intent(this,GuideActivity.class);
				it.putExtra("type", 4);
				startActivity(it);
				break;
			case 1://语调调节
				it=new Intent(this,GuideActivity.class);
				it.putExtra("type", 3);
				startActivity(it);
				break;
			case 2://眼肌锻炼
				showLockDialog();
				break;
			case 3://水晶体调节
				showLockDialog();
				break;
			default:
				break;
			}
		}else {
			switch (position) {
			case 0:
				Intent it=new Intent(this,GuideActivity.class);
				it.putExtra("type", 2);
				startActivity(it);
				break;
			case 1:
				it=new Intent(this,GuideActivity.class);
				it.putExtra("type", 1);
				startActivity(it);
				break;
			case 2:
				showLockDialog();
				break;
			case 3:
				showLockDialog();
				break;
			default:
				break;
			}
		}
	}
	
	private void showLockDialog(){
		new AlertDialog(TrainActivity.this).builder()
				.setTitle("此功能暂未解锁")
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
	}
	//	初始化头部
	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);

		if(type == 1) {//训练
			tv_center.setText(getString(R.string.train));
		} else {//测试
			tv_center.setText(getString(R.string.test));
		}
	}
	@Override
	protected void onPause() {
		// MobclickAgent and JPushInterface are told about pause and resume together with the
		// activity lifecycle, in the same order in each activity here.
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
