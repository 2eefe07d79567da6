/*
 * Shows the user's money records as a list, loaded from the server. onCreate builds the list,
 * adapter and empty view, then starts the fetch through getNetData. Each successful response
 * appends its records to mList, the same list the adapter reads, and then refreshes the adapter.
 * The loading and fail overlays are switched by doLoad, doSuccess and doFail. The fail overlay
 * acts as a retry. onPause and onResume forward the lifecycle to the Umeng and JPush SDKs.
 */
package com.bravanor.eyemaster;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.adapter.AllAdapter;
import com.bravanor.eyemaster.adapter.ViewHolder;
import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.modle.MoneyModle;
import com.bravanor.eyemaster.modle.MoneyModle.Money;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的零钱界面
 */
public class MoneyActivity extends BaseActivity implements OnClickListener{
	private View loadFailView, loadView;
	private ListView listView;
	private AllAdapter<Money> adapter;
	/**
	 * Page number sent with each request, starting at 1, with a page size of 10.
	 */
	private int page = 1;
	/**
	 * Backing list owned by the adapter; it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	List<Money> mList = new ArrayList<Money>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money);
		initView();
		getNetData();
	}
	
	/**
	 * 暂无加载view
	 */
	private void intiLoadView() {
		// Tapping the fail overlay re-runs getNetData, which shows the spinner again before
		// checking the network.
		loadFailView = findViewById(R.id.loadFailView);
		loadView = findViewById(R.id.loadingView);
		loadFailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getNetData();
			}
		});

	}
	
	private void initView(){
		initTopView();
		intiLoadView();
		listView = (ListView) findViewById(R.id.id_money_list);
		// The empty view has to be attached before the adapter is set, so an empty list shows it
		// instead of a blank ListView.
		setEmptyView();
		adapter = new AllAdapter<Money>(this, R.layout.money_item, mList) {

			@Override
			public void getView(Money t, ViewHolder holder, int position) {
				((TextView) holder.getView(R.id.id_money_timeTv)).setText(t.getTime_string());
				((TextView) holder.getView(R.id.id_money_countTv)).setText("+"+t.getReward_cost());
				((TextView) holder.getView(R.id.id_money_infoTv)).setText(t.getCost_type());
			}
		};
		listView.setAdapter(adapter);
	}
	
	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.myMoney));

		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
	}
	
	/**
	 * 获取数据
	 */
	private void getNetData() {
		doLoad();
		if (Tools.isNetWorkConnected(this)) {
			getData();
		} else {
			doFail();
		}
	}

	/**
	 * 数据加载
	 */
	private void doLoad() {
		loadView.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
	}
	
	/**
	 * 数据加载成功
	 */
	private void doSuccess() {
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
	}
	
	/**
	 * 数据加载失败
	 */
	private void doFail() {
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 加载数据
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(this,
				"id"));
		params.put("type", "1");
		params.put("page", page);
		params.put("pageSize", "10");
		params.put("tag", "1");
		HttpUrlUtils.doGetRecord(this, "getRecord", params, new HttpReqListener() {

			@Override
			public void onSucces(Object tag, String json) {
				MoneyModle modle = JsonUtils.shareJsonUtils().parseJson2Obj(json, MoneyModle.class);
				// Only a response that cannot be parsed counts as a failure here.
				if(modle == null){
					doFail();
				}else{
					// An empty or missing record list still ends in doSuccess, and the empty view
					// then shows "暂无数据".
					if(modle.getData()!= null && modle.getData().getData()!= null && modle.getData().getData().size()>0){
						// Records are appended rather than replacing the list, so each successful
						// call adds to what is already shown.
						mList.addAll(modle.getData().getData());
					}
					adapter.notifyDataSetChanged();
					doSuccess();
				}
				
			}

			@Override
			public void onFail(Object tag, String json) {
				doFail();
			}
		});
	}
	
	private void setEmptyView() {
		// The empty view reuses the load-fail layout with its text changed to "暂无数据".
		View view = getLayoutInflater().inflate(R.layout.load_fail, null);
		TextView tv = (TextView) view.findViewById(R.id.loadFail);
		tv.setText("暂无数据");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		((ViewGroup) listView.getParent()).addView(view);
		// The ListView hides itself and shows this view whenever the adapter has no items.
		listView.setEmptyView(view);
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
		// Umeng analytics and JPush both expect each onPause to be paired with onResume on every
		// activity, for session tracking.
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
