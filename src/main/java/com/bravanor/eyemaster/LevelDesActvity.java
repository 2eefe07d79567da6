/*
 * Shows the signed-in user's level page. Name, level, experience progress and avatar come from
 * values saved through UserSaveUtil, and a short reward record list is fetched from the server.
 * onCreate wires the views, fills the header from the saved values, loads the avatar and then
 * starts the request. doLoad, doSuccess and doFail switch the loading and failure overlays around
 * that request. Tapping the failure view retries, the avatar opens MineFragActivity and the back
 * icon closes the screen.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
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
import com.bravanor.eyemaster.view.views.CircleImageView;
import com.bravanor.eyemaster.view.views.ShowAllListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LevelDesActvity extends BaseActivity implements OnClickListener {
	private ProgressBar exePro;

	private TextView tv_exe;
	private TextView tv_Level;
	private TextView tv_name;
	private CircleImageView iv_header;
	private ScrollView scroll;
	private ShowAllListView listView;
	/**
	 * The adapter is built over this list. getData only appends to it, so the adapter must be
	 * notified after each change.
	 */
	List<Money> mList = new ArrayList<Money>();
	private AllAdapter<Money> adapter;
	private View loadView;
	private View loadFailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_des);
		initView();
		setOther();
		setHead();
		getNetData();
	}

	private void initView() {
		initTopView();
		iv_header = (CircleImageView) findViewById(R.id.id_headerIv);
		tv_exe = (TextView) findViewById(R.id.id_person_exeHintTv);
		tv_Level = (TextView) findViewById(R.id.id_person_LevelTv);
		tv_name = (TextView) findViewById(R.id.id_person_nameTv);
		exePro = (ProgressBar) findViewById(R.id.id_person_exePg);
		iv_header.setOnClickListener(this);
		scroll = (ScrollView) findViewById(R.id.id_money_scroll);
		listView = (ShowAllListView) findViewById(R.id.id_money_list);
		intiLoadView();
		setEmptyView();
		// Binds each record row to its time string, its reward with a leading "+" and its cost
		// type.
		adapter = new AllAdapter<Money>(this, R.layout.money_item, mList) {

			@Override
			public void getView(Money t, ViewHolder holder, int postion) {

				((TextView) holder.getView(R.id.id_money_timeTv))
						.setText(t.getTime_string());
				((TextView) holder.getView(R.id.id_money_countTv)).setText("+"
						+ t.getReward_cost());
				((TextView) holder.getView(R.id.id_money_infoTv)).setText(t
						.getCost_type());

			}
		};
		listView.setAdapter(adapter);
		// Runs once after the first layout and returns the outer ScrollView to the top. The
		// listener removes itself first, so later layouts leave the user's scroll position alone.
		listView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					// removeOnGlobalLayoutListener needs API level 16, and this annotation
					// silences the lint warning for that call.
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						listView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						scroll.smoothScrollTo(0, 0);
					}
				});
	}

	/**
	 * Adds the load_fail layout as a sibling in the list's parent and registers it as the list's
	 * empty view. ListView then shows it whenever the adapter has no rows.
	 */
	private void setEmptyView() {
		View view = getLayoutInflater().inflate(R.layout.load_fail, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		if (null != view.getParent()) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		((ViewGroup) listView.getParent()).addView(view);
		listView.setEmptyView(view);
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.level_des));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

	}

	/**
	 * Finds the loading and failure overlays. A tap on the failure overlay reruns the whole load,
	 * including the connectivity check.
	 */
	private void intiLoadView() {
		loadFailView = findViewById(R.id.loadFailView);
		loadView = findViewById(R.id.loadingView);
		loadFailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getNetData();
			}
		});
	}


	protected void setOther() {

		tv_name.setText(UserSaveUtil.getString(getApplicationContext(), "nick"));

		tv_Level.setText(UserSaveUtil.getString(getApplicationContext(),
				"level"));

		// Example: with expValue "40" and value "60", nextExp is 100, the text reads "40/100" and
		// the progress is 40.
		int curExp = Tools.paserInt(UserSaveUtil.getString(
				getApplicationContext(), "expValue"));

		// nextExp is a float, so curExp / nextExp below is float division. Integer division would
		// truncate every partial ratio to 0.
		float nextExp = curExp
				+ Tools.paserInt(UserSaveUtil.getString(
						getApplicationContext(), "value"));

		tv_exe.setText(curExp + "/" + Tools.getIntDecimal(nextExp));

		exePro.setProgress(Tools.getIntDecimal(curExp / nextExp * 100));
	}

	protected void setHead() {
		EyeApplication.imageLoader.displayImage(
				UserSaveUtil.getString(this, "head"), iv_header,
				EyeApplication.options, null);
	}

	/**
	 * Shows the loading overlay first. Without a network it goes straight to the failure overlay
	 * and sends no request.
	 */
	private void getNetData() {
		doLoad();
		if (Tools.isNetWorkConnected(LevelDesActvity.this)) {
			getData();
		} else {
			doFail();
		}
	}

	/**
	 * Asks for page 1 with a page size of 3, type "1" and tag "1", for the saved user id.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(this, "id"));
		params.put("type", "1");
		params.put("page", "1");
		params.put("pageSize", "3");
		params.put("tag", "1");
		HttpUrlUtils.doGetRecord(LevelDesActvity.this, "getRecord", params,
				new HttpReqListener() {

					@Override
					public void onSucces(Object tag, String json) {
						MoneyModle modle = JsonUtils.shareJsonUtils()
								.parseJson2Obj(json, MoneyModle.class);
						// If the JSON can't be parsed into a model, the failure overlay is shown
						// and the list is not touched.
						if (null == modle) {
							doFail();
							return;
						} else {
							// Missing or empty nested data still counts as success. The list stays
							// as it was, and the empty view set up earlier appears.
							if (modle.getData() != null) {
								if (modle.getData().getData() != null) {
									if (modle.getData().getData().size() > 0) {
										mList.addAll(modle.getData().getData());
									}
								}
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

	/**
	 * These three methods set the only two overlay states used: loading shown, or failure shown,
	 * or both hidden.
	 */
	private void doLoad() {
		loadView.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
	}

	private void doSuccess() {
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
	}

	private void doFail() {
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
	}

	/**
	 * Umeng analytics and JPush are told of each pause here and of each resume below, keeping
	 * their calls paired.
	 */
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

	@Override
	public void onClick(View v) {
		// The avatar and the back icon both register this activity as their listener, so the view
		// id tells them apart.
		switch (v.getId()) {
		case R.id.id_headerIv:
			startActivity(new Intent(this, MineFragActivity.class));
			break;
		case R.id.top_left_iv:
			finish();
			break;

		default:
			break;
		}

	}
}
