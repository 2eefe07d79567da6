/*
 * Shows the user's point total and their latest reward records. onCreate wires the views and then
 * calls getNetData, which shows the loading view and either fails at once when offline or requests
 * the first page of records for the saved user id. A successful reply appends the records to
 * mList, which the adapter renders, and writes the total into the count text. doLoad, doSuccess
 * and doFail each set the visibility of the loading and failure views, and tapping the failure
 * view runs the whole fetch again.
 */
package com.bravanor.eyemaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.bravanor.eyemaster.view.views.ShowAllListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * description:我的积分界面
 *
 */
public class MyMoneyActivity extends BaseActivity implements OnClickListener{
	
	private ScrollView scroll;
	private TextView tv_money;
	private ShowAllListView listView;
	private AllAdapter<Money> adapter;
	/**
	 * Handed to the adapter in initView; getData appends to it and then calls notifyDataSetChanged
	 * so the rows are redrawn.
	 */
	List<Money> mList = new ArrayList<MoneyModle.Money>();
	private View loadFailView;
	private View loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money);
		initView();
		// Must come after initView, because getNetData uses loadView and loadFailView, which are
		// looked up in intiLoadView.
		getNetData();
	}
	
	private void intiLoadView() {
		loadFailView = findViewById(R.id.loadFailView);
		loadView = findViewById(R.id.loadingView);
		// The failure view doubles as a retry button and restarts the fetch, including the network
		// check.
		loadFailView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getNetData();
			}
		});
	}

	private void initView() {
		initTopView();
		intiLoadView();
		tv_money = (TextView) findViewById(R.id.id_money_allCountTv);
		scroll = (ScrollView) findViewById(R.id.id_money_scroll);
		listView = (ShowAllListView) findViewById(R.id.id_money_list);
		// Needs listView already assigned, since it attaches the empty view to the list's parent.
		setEmptyView();
		adapter = new AllAdapter<MoneyModle.Money>(this, R.layout.money_item, mList) {
			@Override
			public void getView(Money t, ViewHolder holder, int postion) {
				TextView tv_time = holder.getView(R.id.id_money_timeTv);
				tv_time.setText(t.getTime_string());
				TextView tv_cost = holder.getView(R.id.id_money_countTv);
				// Reward values get a leading plus sign, so a reward of 5 is shown as "+5".
				tv_cost.setText("+" + t.getReward_cost());
				TextView tv_info = holder.getView(R.id.id_money_infoTv);
				tv_info.setText(t.getCost_type());
			}
		};
		listView.setAdapter(adapter);
		// Runs once after the first layout pass: the listener removes itself first, so later
		// layouts don't scroll the page again.
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Brings the outer ScrollView back to the top after the list has been laid out.
				scroll.smoothScrollTo(0, 0);
			}
		});
		findViewById(R.id.id_money_more).setOnClickListener(this);
		findViewById(R.id.id_money_get).setOnClickListener(this);
		findViewById(R.id.id_money_use).setOnClickListener(this);
	}
	
	private void setEmptyView() {
		View view = getLayoutInflater().inflate(R.layout.load_fail, null);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		//防止重复加载时会报错
		if(view.getParent() != null){
			((ViewGroup) view.getParent()).removeView(view);
		}
		((ViewGroup) listView.getParent()).addView(view);
		// AdapterView shows this view in place of the list whenever the adapter reports no items,
		// so an empty record set shows the failure layout instead of rows.
		listView.setEmptyView(view);
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.myMoney));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
	}
	
	private void getNetData(){
		// The loading view is shown before the connectivity check, so each path ends in doSuccess
		// or doFail to hide it.
		doLoad();
		if(Tools.isNetWorkConnected(this)){
			getData();
		}else{
			doFail();
		}
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(this, "id"));
		params.put("type", "1");
		params.put("page", "1");
		// Only the first page of three records is requested; the "more" button opens MoneyActivity
		// for further records.
		params.put("pageSize", "3");
		params.put("tag", "1");
		HttpUrlUtils.doGetRecord(this, "getRecord", params, new HttpReqListener() {
			@Override
			public void onSucces(Object tag, String json) {
				MoneyModle modle = JsonUtils.shareJsonUtils().parseJson2Obj(json, MoneyModle.class);
				// An unparseable reply is treated like a failed request.
				if(modle == null){
					doFail();
				}else{
					// Records and total are updated only when the nested list is non-empty; an
					// empty list still counts as success and leaves the empty view showing.
					if(modle.getData() != null && modle.getData().getData() != null && modle.getData().getData().size() > 0){
						mList.addAll(modle.getData().getData());
						// A total of 120 is shown as "120个".
						tv_money.setText(modle.getData().getAllCost() + "个");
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
	
	private void doLoad(){
		loadView.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
	}
	
	private void doSuccess(){
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
	}
	
	private void doFail(){
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The back icon finishes the screen and the "more" button opens MoneyActivity.
		switch (v.getId()) {
		case R.id.id_money_more:
			startActivity(new Intent(this,MoneyActivity.class));
			break;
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
		// Analytics and push sessions are paused here and resumed in onResume, so the two calls
		// stay paired.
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
