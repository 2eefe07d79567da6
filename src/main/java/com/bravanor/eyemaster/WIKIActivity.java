/*
 * Shows a fixed grid of twelve eye anatomy terms. Tapping a term opens WIKIDetailActivity with the
 * term's index as the "type" extra. A suggestion button opens SuggestActivity, and the back arrow
 * finishes the screen.
 */
package com.bravanor.eyemaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.adapter.AllAdapter;
import com.bravanor.eyemaster.adapter.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

public class WIKIActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wiki);
		initView();
	}

	private void initView(){
		initTopView();
		GridView gridView=(GridView)findViewById(R.id.id_wiki_grid);
		// The order of this array fixes the index each term sends to WIKIDetailActivity, so
		// reordering or inserting terms changes which detail each tap opens.
		String[] strs={"角膜","瞳孔","房水","虹膜","晶状体","视网膜",
				   		"眼轴","巩膜","黄斑","视觉神经","脉络膜","晶状体悬韧带"};
		gridView.setAdapter(new AllAdapter<String>(this,R.layout.wiki_item,Arrays.asList(strs)){

			@Override
			public void getView(String t, ViewHolder holder, int pos) {
				holder.setText(R.id.id_ask_gv_tv, t);
				// The item layout's image view is hidden on every bind, so cells show text only.
				holder.getView(R.id.id_ask_gv_iv).setVisibility(View.GONE);
			}
			
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent=new Intent(WIKIActivity.this,WIKIDetailActivity.class);
				// pos is the grid index, which is also the index into strs.
				intent.putExtra("type", pos);
				startActivity(intent);
			}
			
		});
//		id_sugest建议
		
		findViewById(R.id.id_sugest).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WIKIActivity.this, SuggestActivity.class));
			}
		});
	}
	
//	初始化头部
	private void initTopView(){
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.WIKI));
		
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WIKIActivity.this.finish();
			}
		});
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
