/*
 * Lists the current user's questions. onCreate builds the views and calls getNetData, which shows
 * the loading view and then either requests getAsk or, when offline, goes straight to the failure
 * view. A successful response replaces mList with the objects in its data array and refreshes the
 * adapter, which reads mList directly. Any failure hides the loading view and shows the failure
 * view, which retries on tap.
 */
package com.bravanor.eyemaster;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.adapter.AllAdapter;
import com.bravanor.eyemaster.adapter.ViewHolder;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的提问
 */
public class MyAskActivity extends BaseActivity implements View.OnClickListener {
	private View loadFailView, loadView;
	private ListView listView;
	private AllAdapter<JSONObject> adapter;
	/**
	 * Shared by reference with the adapter, so changing it and calling notifyDataSetChanged is
	 * enough to redraw the list.
	 */
	List<JSONObject> mList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myask);
		initView();
		getNetData();
	}

	private void initView() {
		initTopView();
		loadFailView = findViewById(R.id.loadFailView);
		loadView = findViewById(R.id.loadingView);
		loadFailView.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.id_myAsk_list);
		adapter = new AllAdapter<JSONObject>(this, R.layout.myask_item, mList) {

			@Override
			public void getView(JSONObject t, ViewHolder holder, int position) {
				// optString tolerates missing keys, so an incomplete item still renders instead of
				// throwing.
				holder.setText(R.id.id_myAsk_titleTv, t.optString("personName") + "：" + t.optString("kind"));
				holder.setText(R.id.id_myAsk_timeTv, t.optString("time"));
				holder.setText(R.id.id_myAsk_contentTv, t.optString("content"));
			}
		};
		listView.setAdapter(adapter);
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.myAsk));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
	}

	private void getNetData() {
		// Resetting both views first lets a retry from the failure view start again from the
		// loading state.
		loadView.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
		if (Tools.isNetWorkConnected(this)) {
			getData();
		} else {
			doFail();
		}
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(this, "id"));
		HttpUrlUtils.doGetAsk(this, "getAsk", params, new HttpReqListener() {

			@Override
			public void onSucces(Object tag, String json) {
				try {
					// A response without a data array, or with items that are not objects, throws
					// JSONException and lands in doFail.
					JSONArray array = new JSONObject(json).getJSONArray("data");
					mList.clear();
					for (int i = 0; i < array.length(); i++) {
						mList.add(array.getJSONObject(i));
					}
				} catch (JSONException e) {
					doFail();
					return;
				}
				// Reached only when parsing succeeded; an empty array gives an empty list with the
				// loading view hidden.
				adapter.notifyDataSetChanged();
				loadView.setVisibility(View.GONE);
			}

			@Override
			public void onFail(Object tag, String json) {
				doFail();
			}
		});
	}

	private void doFail() {
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
		case R.id.loadFailView:
			// Tapping the failure view reruns both the network check and the request.
			getNetData();
			break;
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
