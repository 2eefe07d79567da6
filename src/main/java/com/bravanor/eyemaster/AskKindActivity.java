/*
 * First step of asking a doctor: shows the question kinds from the ask_kind string array in a
 * grid. A tap opens PersonActivity with the chosen kind as the "kind" extra. This screen does not
 * finish, so returning from the later steps lands here again.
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

/**
 * 问医生：选择问题类型，再去选择就诊人
 */
public class AskKindActivity extends BaseActivity {
	/**
	 * Kept as a field so that the click listener can map a grid position back to its string.
	 */
	private String[] kinds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_kind);
		initView();
	}

	private void initView() {
		initTopView();
		GridView gridView = (GridView) findViewById(R.id.id_ask_gv);
		kinds = getResources().getStringArray(R.array.ask_kind);
		// Arrays.asList wraps kinds without copying, so grid position pos and kinds[pos] always
		// refer to the same entry.
		gridView.setAdapter(new AllAdapter<String>(this, R.layout.ask_kind_item, Arrays.asList(kinds)) {

			@Override
			public void getView(String t, ViewHolder holder, int pos) {
				holder.setText(R.id.id_ask_gv_tv, t);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// AskActivity reads the kind back from PersonActivity's intent.
				Intent intent = new Intent(AskKindActivity.this, PersonActivity.class);
				intent.putExtra("kind", kinds[pos]);
				startActivity(intent);
			}
		});
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.ask_kind));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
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
