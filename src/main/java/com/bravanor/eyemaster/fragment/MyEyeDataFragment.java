/*
 * Shows and edits the signed-in user's eye record. When the view is first created, it inflates the
 * layout, wires the click handlers and fetches the record, switching between a loading view and a
 * retry view while the request runs. The fetched record fills the summary fields and two per-eye
 * detail panels. Tapping a field opens a suspend dialog, and the chosen option is written straight
 * into that field's TextView. submit() then reads those TextViews back and posts them, so the
 * views themselves hold the edited state.
 */
package com.bravanor.eyemaster.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravanor.eyemaster.R;
import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.modle.EyedataModle;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.bravanor.eyemaster.view.views.SuspendDialog;
import com.loopj.android.http.RequestParams;

public class MyEyeDataFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view cached across onCreateView calls, so inflation, initView() and the first fetch
	 * happen only once per fragment instance.
	 */
	private View v;
	private TextView tv_main, tv_isWear, tv_wearTime, tv_first, tv_showDetail;
	private View left, right;
	private SuspendDialog suspendDialog;

	/**
	 * Last successfully parsed record. It stays null until a fetch succeeds, so toggling a degree
	 * switch before then changes nothing.
	 */
	private EyedataModle.EyeData data;

	/**
	 * Progress dialog created by submit() and dismissed in both of its callbacks; each call
	 * replaces it.
	 */
	ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getMyView(inflater, container);
		return v;
	}

	/** 获取可用的view */
	private void getMyView(LayoutInflater inflater, ViewGroup container) {
		// On later calls the cached view may still be attached to its old container, and
		// ViewGroup.addView rejects a child that already has a parent. The detach below handles
		// that.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_my_eyedata, container, false);
			// initView() must run before getNetData(), because doLoad() uses loadView and
			// loadFailView, which intiLoadView() assigns.
			initView();
			getNetData();
		}
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
	}

	private void initView() {
		// Runs first because getNetData() and its state helpers depend on the load views.
		intiLoadView();
		tv_main = (TextView) v.findViewById(R.id.id_eyedata_main);
		tv_isWear = (TextView) v.findViewById(R.id.id_eyedata_isWear);
		tv_wearTime = (TextView) v.findViewById(R.id.id_eyedata_wearTime);
		tv_first = (TextView) v.findViewById(R.id.id_eyedata_first);
		tv_showDetail = (TextView) v.findViewById(R.id.id_eyedata_btn);
		left = v.findViewById(R.id.id_eyedata_left);
		right = v.findViewById(R.id.id_eyedata_right);
		// Must follow the two lookups above, since initDetail() finds its views inside left and
		// right.
		initDetail();
		setOnClick(tv_main, tv_isWear, tv_first, tv_showDetail, tv_wearTime);
	}

	private void setOnClick(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	/**
	 * Only one of these is visible at a time: doLoad() shows loadView, doFail() shows
	 * loadFailView, doSuccess() hides both.
	 */
	private View loadView, loadFailView;

	/** 初始化提示视图 */
	private void intiLoadView() {
		loadFailView = v.findViewById(R.id.loadFailView);
		loadView = v.findViewById(R.id.loadingView);
		// Tapping the failure view repeats the whole fetch, including the connectivity check.
		loadFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNetData();
			}
		});
	}

	private void getNetData() {
		// Shows the loading view before the check, so without a connection it flips straight to
		// the failure view and no request is sent.
		doLoad();
		if (Tools.isNetWorkConnected(getActivity())) {
			getData();
		} else {
			doFail();
		}
	}

	/** 加载界面 */
	private void doLoad() {
		loadView.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
	}

	/** 加载成功 */
	private void doSuccess() {
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
	}

	/** 刷新失败 */
	private void doFail() {
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
	}

	private void getData() {
		RequestParams params = new RequestParams();
		// The user id comes from the value saved under key "id".
		params.put("userId", UserSaveUtil.getString(getActivity(), "id"));
		params.put("type", "1");
		HttpUrlUtils.doGetEyeDate(getActivity(), "getEyeData", params,
				new HttpReqListener() {
					@Override
					public void onSucces(Object tag, String json) {
						EyedataModle modle = JsonUtils.shareJsonUtils()
								.parseJson2Obj(json, EyedataModle.class);
						// Runs even when parsing yields null or the payload is missing. The
						// spinner then disappears and the fields keep their old text instead of
						// showing the retry view.
						doSuccess();
						// data is replaced only when both the model and its payload are non-null.
						if (modle != null && modle.getData() != null) {
							data = modle.getData();
							setData(data);
						}
					}

					@Override
					public void onFail(Object tag, String json) {
						doFail();
					}
				});
	}

	private void setData(EyedataModle.EyeData eyeData) {
		tv_main.setText(eyeData.getMainEye());
		// A wear value of 1 shows "是" and reveals the wear-time row; any other value shows "否" and
		// hides that row.
		tv_isWear.setText(eyeData.getIsWear() == 1 ? "是" : "否");
		if (eyeData.getIsWear() == 1) {
			v.findViewById(R.id.id_eyedata_timeLay).setVisibility(View.VISIBLE);
			tv_wearTime.setText(eyeData.getWearTime());
		} else {
			v.findViewById(R.id.id_eyedata_timeLay).setVisibility(View.GONE);
		}
		tv_first.setText(eyeData.getEyeType());
		// Starts with getLeftDe(), the same value the left toggle listener shows when unchecked.
		left_ds.setText(eyeData.getLeftDe());
		left_health.setText(eyeData.getLeftHealth());
		left_JM.setText(eyeData.getLeftConjunctival());
		left_YJ.setText(eyeData.getLeftEyelid());

		right_ds.setText(eyeData.getRightDegree());
		right_health.setText(eyeData.getRightHealth());
		right_JM.setText(eyeData.getRightConjunctival());
		right_YJ.setText(eyeData.getRightEyelid());

		// This later assignment wins, so right_ds ends up showing getRightDe(), which matches the
		// right toggle's unchecked value.
		right_ds.setText(eyeData.getRightDe());
	}

	@Override
	public void onClick(View v) {
		// intiDialog() switches on the same id to pick the dialog. The tv4–tv6 ids exist in both
		// detail panels, so a field from either panel reaches the same case. Registered views with
		// ids not listed here, such as tv1–tv3, fall to default and do nothing.
		switch (v.getId()) {
		case R.id.id_eyedata_main:
			intiDialog(v);
			break;
		case R.id.id_eyedata_isWear:
			intiDialog(v);
			break;
		case R.id.id_eyedata_wearTime:
			intiDialog(v);
			break;
		case R.id.id_eyedata_first:
			intiDialog(v);
			break;
		case R.id.id_eyedata_tv4:
			intiDialog(v);
			break;
		case R.id.id_eyedata_tv5:
			intiDialog(v);
			break;
		case R.id.id_eyedata_tv6:
			intiDialog(v);
			break;
		case R.id.id_eyedata_btn:
			// Both panels change together; the first tap makes them VISIBLE and flips isShow to
			// true.
			if (!isShow) {
				left.setVisibility(View.VISIBLE);
				right.setVisibility(View.VISIBLE);
			} else {
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
			}
			isShow = !isShow;
			break;
		default:
			break;
		}
	}

	/**
	 * Every value is read from the TextViews, so whatever a dialog last wrote is what gets sent.
	 */
	public void submit() {
		dialog = Tools.showProgress(getActivity(), "正在保存...");
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(getActivity(), "id"));
		params.put("mainEye", tv_main.getText().toString());
		// Sends "1" only when the text is exactly "是"; any other text sends "2".
		params.put("isWear",
				tv_isWear.getText().equals("是") ? "1" : "2");
		params.put("wearTime", tv_wearTime.getText().toString());
		params.put("eyeType", tv_first.getText().toString());
		params.put("leftHealth", left_health.getText().toString());
		params.put("leftConjunctival", left_JM.getText().toString());
		params.put("leftEyelid", left_YJ.getText().toString());
		params.put("rightHealth", right_health.getText().toString());
		params.put("rightConjunctival", right_JM.getText().toString());
		params.put("rightEyelid", right_YJ.getText().toString());
		HttpUrlUtils.doUpEyeDate(getActivity(), "upData", params,
				new HttpReqListener() {
					@Override
					public void onSucces(Object tag, String json) {
						CustomToast.showToast(getActivity(), "保存成功");
						dialog.dismiss();
					}

					@Override
					public void onFail(Object tag, String json) {
						CustomToast.showToast(getActivity(), "保存失败");
						dialog.dismiss();
					}
				});
	}

	/**
	 * main and isWear use the two-choice layout; the rest use the list layout. The wear-time list
	 * gets a fixed height of 350dp, converted to pixels.
	 */
	private void intiDialog(View v) {
		switch (v.getId()) {
		case R.id.id_eyedata_main:
			suspendDialog = Tools.showSuspendDialog(getActivity(),
					R.layout.ast_answer_first);
			doInitLay(v);
			break;
		case R.id.id_eyedata_isWear:
			suspendDialog = Tools.showSuspendDialog(getActivity(),
					R.layout.ast_answer_first);
			doInitLay(v);
			break;
		case R.id.id_eyedata_wearTime:
			suspendDialog = Tools.showSuspendDialog(getActivity(),
					R.layout.list_dialog, ViewGroup.LayoutParams.WRAP_CONTENT,
					Tools.dip2px(getActivity(), 350.0F));
			doInitList(v);
			break;
		case R.id.id_eyedata_first:
			suspendDialog = Tools.showSuspendDialog(getActivity(),
					R.layout.list_dialog);
			doInitList(v);
			break;
		case R.id.id_eyedata_tv4:
			suspendDialog = Tools.showSuspendDialog(getActivity(),
					R.layout.list_dialog);
			doInitList(v);
			break;
		case R.id.id_eyedata_tv5:
			suspendDialog = Tools.showSuspendDialog(getActivity(),
					R.layout.list_dialog);
			doInitList(v);
			break;
		case R.id.id_eyedata_tv6:
			suspendDialog = Tools.showSuspendDialog(getActivity(),
					R.layout.list_dialog);
			doInitList(v);
			break;
		default:
			break;
		}
	}

	String[] strs;
	OnItemClick itemClick = new OnItemClick();

	/** 初始化list对话框 */
	private void doInitList(View clickView) {
		// The lookups target the dialog just created by intiDialog(). itemClick is shared, so its
		// array and target view are replaced on every call.
		View v = suspendDialog.getView();
		TextView tv = (TextView) v.findViewById(R.id.id_dialog_title);
		final TextView tv_fisrt = (TextView) v
				.findViewById(R.id.id_dialog_firstTv);
		ListView view = (ListView) v.findViewById(R.id.id_dialog_list);
		switch (clickView.getId()) {
		case R.id.id_eyedata_wearTime:
			tv.setText(getString(R.string.eye_str3));
			strs = getResources().getStringArray(R.array.time);
			// The first entry is shown in its own row above the list. For example, a five-entry
			// array gives newStrs of four entries: strs[0] goes to tv_fisrt and list positions 0–3
			// map to strs[1]–strs[4]. An empty array would give a negative size here.
			String[] newStrs = new String[strs.length - 1];
			for (int i = 0; i < strs.length - 1; i++) {
				newStrs[i] = strs[i + 1];
			}

			tv_fisrt.setText(strs[0]);
			tv_fisrt.setVisibility(View.VISIBLE);

			// Uses newStrs rather than strs so that a list position indexes the entries actually
			// shown.
			itemClick.setStrs(newStrs);

			view.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.list_dialog_item, R.id.id_title, newStrs));
			final View myV = clickView;
			tv_fisrt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView) myV).setText(tv_fisrt.getText());
					suspendDialog.dismiss();
				}
			});
			break;
		case R.id.id_eyedata_first:
			tv.setText(getString(R.string.eye_str4));
			strs = getResources().getStringArray(R.array.degree);
			itemClick.setStrs(strs);
			view.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.list_dialog_item, R.id.id_title, strs));
			break;
		case R.id.id_eyedata_tv4:
			strs = getResources().getStringArray(R.array.health);
			itemClick.setStrs(strs);
			tv.setText(getString(R.string.eye_str9));
			view.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.list_dialog_item, R.id.id_title, strs));
			break;
		case R.id.id_eyedata_tv5:
			strs = getResources().getStringArray(R.array.health);
			itemClick.setStrs(strs);
			tv.setText(getString(R.string.eye_str10));
			view.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.list_dialog_item, R.id.id_title, strs));
			break;
		case R.id.id_eyedata_tv6:
			strs = getResources().getStringArray(R.array.health);
			itemClick.setStrs(strs);
			tv.setText(getString(R.string.eye_str11));
			view.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.list_dialog_item, R.id.id_title, strs));
			break;
		default:
			break;
		}
		// Writes the target for every case, so the chosen text always goes back to the field that
		// opened the dialog.
		itemClick.setTxtTv((TextView) clickView);
		view.setOnItemClickListener(itemClick);
	}

	/**
	 * Copies the tapped list entry into the current target field. position indexes strs directly,
	 * which holds because strs is the same array given to the adapter.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		private String[] strs;
		private TextView txtTv;

		public void setTxtTv(TextView txtTv) {
			this.txtTv = txtTv;
		}

		public void setStrs(String[] strs) {
			this.strs = strs;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			txtTv.setText(strs[position]);
			// Dismisses whichever dialog the fragment's suspendDialog field currently refers to.
			suspendDialog.dismiss();
		}
	}

	/**
	 * Two-button dialog. For the main-eye field, both button labels are replaced; for the wear
	 * field, the layout's own labels are kept. The tapped button's text is copied into the field,
	 * and submit() later compares that text with "是".
	 */
	private void doInitLay(View clickView) {
		View view = suspendDialog.getView();
		TextView tv_title = (TextView) view.findViewById(R.id.id_title);
		TextView tv_one = (TextView) view.findViewById(R.id.id_ast_yes);
		TextView tv_two = (TextView) view.findViewById(R.id.id_ast_no);
		final View myV = clickView;
		if (clickView.getId() == R.id.id_eyedata_main) {
			tv_title.setText(getString(R.string.eye_str1));
			tv_one.setText("左眼");
			tv_two.setText("右眼");
		} else {
			tv_title.setText(getString(R.string.eye_str2));
		}
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((TextView) myV).setText(((TextView) view).getText());
				// Only the wear choice also shows or hides the wear-time row. The outer view is
				// named explicitly because the parameter shadows v.
				if (myV.getId() == R.id.id_eyedata_isWear
						&& view.getId() == R.id.id_ast_yes) {
					MyEyeDataFragment.this.v
							.findViewById(R.id.id_eyedata_timeLay)
							.setVisibility(View.VISIBLE);
				} else if (myV.getId() == R.id.id_eyedata_isWear
						&& view.getId() == R.id.id_ast_no) {
					MyEyeDataFragment.this.v
							.findViewById(R.id.id_eyedata_timeLay)
							.setVisibility(View.GONE);
				}
				suspendDialog.dismiss();
			}
		};
		tv_one.setOnClickListener(clickListener);
		tv_two.setOnClickListener(clickListener);
	}

	/**
	 * The cur and diar views are looked up and registered for clicks but get no text from
	 * setData().
	 */
	private TextView left_ds, left_cur, left_diar, left_health, left_JM,
			left_YJ;
	private TextView right_ds, right_cur, right_diar, right_health, right_JM,
			right_YJ;

	/**
	 * Both panels contain the same ids, so every lookup is scoped to left or right. Only the right
	 * panel's title is replaced; the left keeps the layout's title.
	 */
	private void initDetail() {
		((TextView) right.findViewById(R.id.id_eyedata_title))
				.setText(getString(R.string.eye_strright));
		// left
		left_ds = (TextView) left.findViewById(R.id.id_eyedata_tv1);
		left_cur = (TextView) left.findViewById(R.id.id_eyedata_tv2);
		left_diar = (TextView) left.findViewById(R.id.id_eyedata_tv3);
		left_health = (TextView) left.findViewById(R.id.id_eyedata_tv4);
		left_JM = (TextView) left.findViewById(R.id.id_eyedata_tv5);
		left_YJ = (TextView) left.findViewById(R.id.id_eyedata_tv6);
		ToggleButton toggleLeft = (ToggleButton) left
				.findViewById(R.id.id_eyedata_toggle);
		toggleLeft
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A checked toggle shows getLeftDs(), an unchecked one getLeftDe(). Before
						// the first successful fetch the change is ignored.
						if (data != null) {
							left_ds.setText(isChecked ? data.getLeftDs() : data
									.getLeftDe());
						}
					}
				});

		// right
		right_ds = (TextView) right.findViewById(R.id.id_eyedata_tv1);
		right_cur = (TextView) right.findViewById(R.id.id_eyedata_tv2);
		right_diar = (TextView) right.findViewById(R.id.id_eyedata_tv3);
		right_health = (TextView) right.findViewById(R.id.id_eyedata_tv4);
		right_JM = (TextView) right.findViewById(R.id.id_eyedata_tv5);
		right_YJ = (TextView) right.findViewById(R.id.id_eyedata_tv6);
		ToggleButton toggleRight = (ToggleButton) right
				.findViewById(R.id.id_eyedata_toggle);
		toggleRight
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (data != null) {
							right_ds.setText(isChecked ? data.getRightDs()
									: data.getRightDe());
						}
					}
				});
		// Routes all twelve detail views to onClick(), which acts only on the ids it lists.
		setOnClick(left_ds, left_cur, left_diar, left_health, left_JM, left_YJ, right_ds, right_cur, right_diar, right_health, right_JM, right_YJ);
	}

	/**
	 * Tracks whether the detail panels were last made visible by the button.
	 */
	boolean isShow = false;

	/**
	 * Factory with no arguments or bundle; the fragment loads its data itself.
	 */
	public static MyEyeDataFragment getNewInstance() {
		return new MyEyeDataFragment();
	}
}
