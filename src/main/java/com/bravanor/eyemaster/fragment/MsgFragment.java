/*
 * Lists one category of the user's messages, chosen by the "type" argument that getNewInstanse
 * sets, in a ListView backed by AllAdapter over mList. On first view creation it requests a page
 * of 10 messages, appends them to mList and refreshes the adapter, switching between loading, fail
 * and an empty "暂无消息" view. Tapping an unread item marks it read before opening MsgDetailActivity
 * with the message id. It reuses the activity_money layout with its top area hidden.
 */
package com.bravanor.eyemaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.eyemaster.EyeApplication;
import com.bravanor.eyemaster.MsgDetailActivity;
import com.bravanor.eyemaster.R;
import com.bravanor.eyemaster.adapter.AllAdapter;
import com.bravanor.eyemaster.adapter.ViewHolder;
import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.modle.MsgModle;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MsgFragment extends Fragment {
	/**
	 * Message category from the arguments, sent as "tag" in the request.
	 */
	private int type;
	private ListView listView;
	private View loadFailView, loadView;
	/**
	 * The adapter's backing list. The request appends to it, and item clicks read it by position.
	 */
	List<MsgModle.Msg> mList = new ArrayList<MsgModle.Msg>();
	private AllAdapter<MsgModle.Msg> adapter;
	private View v;
	/**
	 * Page number sent as "pages". It starts at 1.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		getMyView(inflater, container);
		return v;
	}

	private void getMyView(LayoutInflater inflater, ViewGroup container) {
		// Inflates and fetches only once. The view is detached from any old parent before being
		// returned, since a view can have only one parent.
		if (v == null) {
			v = inflater.inflate(R.layout.activity_money, container,
					false);
			initView();
			// Read after initView but before getNetData, because the request sends it. Defaults to
			// 0 if the argument is absent.
			type = getArguments().getInt("type", 0);
			getNetData();
		}
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
	}

	private void intiLoadView() {
		loadFailView = v.findViewById(R.id.loadFailView);
		loadView = v.findViewById(R.id.loadingView);
		loadFailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getNetData();
			}
		});
	}

	private void initView() {
		// The reused layout's top area is hidden here.
		v.findViewById(R.id.top).setVisibility(View.GONE);
		intiLoadView();
		// Shows the loading view before the first request is started.
		doLoad();
		listView = (ListView) v.findViewById(R.id.id_money_list);
		// Must run after listView is found, because the empty view is added to the list's parent.
		setEmptyView();
		adapter = new AllAdapter<MsgModle.Msg>(getActivity(),
				R.layout.msg_item, mList) {

			@Override
			public void getView(final MsgModle.Msg t, ViewHolder holder,
								int position) {
				// Each optional field is hidden when empty and shown again otherwise, so recycled
				// rows don't keep visibility or text from an earlier item.
				if (Tools.isEmpty(t.getCity())) {
					holder.getView(R.id.id_msg_city).setVisibility(View.GONE);
				} else {
					holder.getView(R.id.id_msg_city).setVisibility(
							View.VISIBLE);
					((TextView) holder.getView(R.id.id_msg_city))
							.setText(t.getCity());
				}

				// The relative-time label is always hidden in this list.
				holder.getView(R.id.id_msg_timeAgo).setVisibility(View.GONE);

				if (Tools.isEmpty(t.getTime())) {
					holder.getView(R.id.id_msg_time).setVisibility(View.GONE);
				} else {
					holder.getView(R.id.id_msg_time).setVisibility(
							View.VISIBLE);
					((TextView) holder.getView(R.id.id_msg_time)).setText(t
							.getTime());
				}
				((TextView) holder.getView(R.id.id_msg_name)).setText(t
						.getNick());
				// The sender's avatar loads from the message's own head URL.
				EyeApplication.imageLoader.displayImage(t
								.getHead(),
						(ImageView) holder.getView(R.id.id_msg_head),
						EyeApplication.options, null);
				if (Tools.isEmpty(t.getContent())) {
					holder.getView(R.id.id_msg_content).setVisibility(View.GONE);
				} else {
					holder.getView(R.id.id_msg_content).setVisibility(
							View.VISIBLE);
					((TextView) holder.getView(R.id.id_msg_content))
							.setText(t.getContent());
				}

			}

		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// An unread item (state 0) lowers the saved "newMsg" count by one, broadcasts so
				// receivers can refresh, and is marked read.
				if (mList.get(position).getState() == 0) {
					// 将接收消息减一
					int count = UserSaveUtil.getInt(getActivity(), "newMsg");
					// For example, a saved count of 3 becomes 2 after tapping one unread item.
					count--;
					UserSaveUtil.saveInt(getActivity(), "newMsg", count);
					getActivity().sendBroadcast(
							new Intent("action.reciver.newMsg"));
					// Only the in-memory item is marked read. This stops a second tap on it from
					// lowering the count again.
					mList.get(position).setState(1);
				}
				Intent intent = new Intent(getActivity(),
						MsgDetailActivity.class);
				// The detail screen receives only the message id.
				intent.putExtra("id", mList.get(position).getId());
				startActivity(intent);
			}
		});
	}

	private void getNetData() {
		doLoad();
		// With no network the fail view is shown and no request is made.
		if (Tools.isNetWorkConnected(getActivity())) {
			getData();
		} else {
			doFail();
		}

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

	private void getData() {
		RequestParams params = new RequestParams();
		// The user id is sent as "inforid", and the page size is fixed at "10".
		params.put("inforid", UserSaveUtil.getString(getActivity(), "id"));
		params.put("type", "1");
		params.put("pages", page);
		params.put("paging", "10");
		params.put("tag", type);
		HttpUrlUtils.doGetNews(getActivity(), "getNews", params,
				new HttpReqListener() {
					@Override
					public void onSucces(Object tag, String json) {
						MsgModle modle = JsonUtils.shareJsonUtils().parseJson2Obj(json,
								MsgModle.class);
						// Only a parse failure shows the fail view. A response with no messages
						// still counts as success, so the list's empty view appears.
						if (modle == null) {
							doFail();
						} else {
							if (modle.getData() != null
									&& modle.getData() != null
									&& modle.getData().size() > 0) {
								// New messages are appended to mList, the list the adapter holds,
								// and notifyDataSetChanged redraws it.
								mList.addAll(modle.getData());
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
		// Inflated with no root, so it gets explicit MATCH_PARENT params. These are RelativeLayout
		// params, matching listView's parent.
		View view = getActivity().getLayoutInflater().inflate(R.layout.load_fail,
				null);
		((TextView) view.findViewById(R.id.loadFail)).setText("暂无消息");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		((ViewGroup) listView.getParent()).addView(view);
		// The ListView shows this view in its place while the adapter is empty.
		listView.setEmptyView(view);
	}

	public static MsgFragment getNewInstanse(int type) {
		// Stores the category in the arguments, where getMyView reads it back on first view
		// creation.
		MsgFragment f = new MsgFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		f.setArguments(bundle);
		return f;
	}
}
