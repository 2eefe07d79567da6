/*
 * Shows the detail of one message. It reads the message id from the launching intent and requests
 * that message with the stored user id. The first returned item's nick and content are written
 * into the title and content views. doLoad, doSuccess and doFail switch between the loading view
 * and the failure view, and tapping the failure view reruns the whole fetch.
 */
package com.bravanor.eyemaster;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.modle.MsgModle;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class MsgDetailActivity extends BaseActivity {
	TextView tv_center;
	private View loadFailView, loadView;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		// Read once in onCreate; every retry from the failure view sends this same value.
		id = getIntent().getStringExtra("id");
		initView();
		getNetData();
	}

	private void initView() {
		initTopView();
		intiLoadView();

	}

	private void intiLoadView() {
		loadFailView = findViewById(R.id.loadFailView);
		loadView = findViewById(R.id.loadingView);
		loadFailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getNetData();

			}
		});
	}

	private void initTopView() {
		tv_center = (TextView) findViewById(R.id.top_center_tv);
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * doLoad runs first, so the failure view is hidden again on a retry; without a network
	 * connection no request is made and the failure view returns at once.
	 */
	private void getNetData() {
		doLoad();
		if (Tools.isNetWorkConnected(MsgDetailActivity.this)) {
			this.getData();
		} else {
			doFail();
		}
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(this, "id"));
		params.put("id", id);
		HttpUrlUtils.doGetNewDetail(this, "doGetNewDetail", params,
				new HttpReqListener() {

					@Override
					public void onSucces(Object tag, String json) {
						MsgModle modle = JsonUtils.shareJsonUtils()
								.parseJson2Obj(json, MsgModle.class);
						// Only a null parse result counts as failure; a parsed model whose data
						// list is null or empty still reaches doSuccess and leaves the two text
						// views unchanged.
						if (modle == null) {
							doFail();
						} else {
							if (modle.getData()!=null&&modle.getData().size()>0) {
								((TextView) findViewById(R.id.id_msg_title)).setText(modle.getData().get(0).getNick());
								((TextView) findViewById(R.id.id_msg_content)).setText(modle.getData().get(0).getContent());
							}
							doSuccess();
						}

					}

					@Override
					public void onFail(Object tag, String json) {
						doFail();

					}
				});
	}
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
	 * Each lifecycle change is passed on to MobclickAgent and JPushInterface after the superclass
	 * call, and onResume below mirrors it.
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
}
