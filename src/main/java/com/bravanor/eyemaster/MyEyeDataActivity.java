/*
 * Lets the user view and edit their eye data. On create it fetches the record for the stored user
 * id, fills the main fields and the left and right eye panels, and keeps the record in data for
 * the degree toggles. Tapping an editable field opens a SuspendDialog, either a list (doInitList,
 * where the shared OnItemClick writes the chosen string back) or a two-choice layout (doInitLay).
 * The save button in the title bar sends the current text of the views, not the loaded record. The
 * failure view retries the fetch.
 */
package com.bravanor.eyemaster;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.modle.EyedataModle;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.bravanor.eyemaster.view.views.SuspendDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class MyEyeDataActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts false, so the first tap on the show-detail button makes both eye panels visible and
	 * the next tap hides them.
	 */
	boolean isShow = false;
	/**
	 * Holds the option array of the most recent list dialog; each doInitList call that loads an
	 * array overwrites it.
	 */
	String[] strs;
	private TextView left_ds, left_cur, left_diar, left_health, left_JM,
			left_YJ;
	private TextView right_ds, right_cur, right_diar, right_health, right_JM,
			right_YJ;
	private TextView tv_main, tv_isWear, tv_wearTime, tv_first, tv_showDetail;
	private View left, right;
	/**
	 * One listener shared by every list dialog; doInitList resets its strings and target view
	 * before each use, so only the latest dialog's options apply.
	 */
	OnItemClick itemClick = new OnItemClick();
	/**
	 * The dialog currently open; replaced on each field tap and dismissed by whichever choice
	 * handler fires.
	 */
	private SuspendDialog suspendDialog;
	private View loadFailView, loadView;
	/**
	 * Set only after a successful load. The ds toggles read their values from it and do nothing
	 * while it is null.
	 */
	private EyedataModle.EyeData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_eyedata);
		initView();
		getNetData();

	}

	private void initView() {
		initTopView();
		intiLoadView();
		tv_main = (TextView) findViewById(R.id.id_eyedata_main);
		tv_isWear = (TextView) findViewById(R.id.id_eyedata_isWear);
		tv_wearTime = (TextView) findViewById(R.id.id_eyedata_wearTime);
		tv_first = (TextView) findViewById(R.id.id_eyedata_first);
		tv_showDetail = (TextView) findViewById(R.id.id_eyedata_btn);
		left = findViewById(R.id.id_eyedata_left);
		right = findViewById(R.id.id_eyedata_right);
		initDetail();
		// These five top fields, the twelve panel fields registered in initDetail and the
		// title-bar icons all route taps to this activity's onClick.
		setOnClick(tv_main, tv_isWear, tv_first, tv_showDetail, tv_wearTime);
	}

	private void setOnClick(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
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
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.myEyeData));

		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		TextView tv_right = (TextView) findViewById(R.id.top_right_tv);
		tv_right.setText(getString(R.string.save));
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
	}

	/**
	 * doLoad runs first so a retry hides the failure view; without a network connection no request
	 * is made and the failure view is shown again.
	 */
	private void getNetData() {
		doLoad();
		if (Tools.isNetWorkConnected(MyEyeDataActivity.this)) {
			this.getData();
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
		params.put("userId", UserSaveUtil.getString(this, "id"));
		params.put("type", "1");
		HttpUrlUtils.doGetEyeDate(this, "getEyeData", params,
				new HttpReqListener() {

					@Override
					public void onSucces(Object tag, String json) {
						EyedataModle modle = JsonUtils.shareJsonUtils()
								.parseJson2Obj(json, EyedataModle.class);
						// A response that parses but carries no data object is treated as failure,
						// so data keeps its previous value and the toggles keep using it.
						if (modle == null || modle.getData() == null) {
							doFail();
						} else {
							data = modle.getData();
							setData(data);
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
	 * An isWear of 1 shows "是" and the wear-time row; any other value shows "否" and hides that
	 * row. The left degree view starts with the de value, the same value an unchecked toggle
	 * shows.
	 */
	private void setData(EyedataModle.EyeData data) {
		tv_main.setText(data.getMainEye());
		tv_isWear.setText(data.getIsWear() == 1 ? "是" : "否");
		if (data.getIsWear() == 1) {
			findViewById(R.id.id_eyedata_timeLay).setVisibility(View.VISIBLE);
			tv_wearTime.setText(data.getWearTime());
		} else {
			findViewById(R.id.id_eyedata_timeLay).setVisibility(View.GONE);
		}
		tv_first.setText(data.getFirstDe(this));

		left_ds.setText(data.getLeftDe());
		left_health.setText(data.getLeftHealth());
		left_JM.setText(data.getLeftConjunctival());
		left_YJ.setText(data.getLeftEyelid());

		right_ds.setText(data.getRightDegree());
		right_health.setText(data.getRightHealth());
		right_JM.setText(data.getRightConjunctival());
		right_YJ.setText(data.getRightEyelid());
		right_ds.setText(data.getRightDe());
	}

	/**
	 * Ids tv4 to tv6 are shared by both panels, so a tap in either panel opens the same dialog,
	 * and the choice is written back to the view actually tapped. The tv1 to tv3 ids are
	 * registered as listeners but fall to default, so taps on them do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_eyedata_tv4:
			intiDialogView(v);
			break;
		case R.id.id_eyedata_tv5:
			intiDialogView(v);
			break;
		case R.id.id_eyedata_tv6:
			intiDialogView(v);
			break;
		case R.id.id_eyedata_main:
			intiDialogView(v);
			break;
		case R.id.id_eyedata_isWear:
			intiDialogView(v);
			break;
		case R.id.id_eyedata_wearTime:
			intiDialogView(v);
			break;
		case R.id.id_eyedata_first:
			intiDialogView(v);
			break;
		case R.id.id_eyedata_btn:
			if (!isShow) {
				left.setVisibility(View.VISIBLE);
				right.setVisibility(View.VISIBLE);
			} else {
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
			}
			isShow = !isShow;
			break;
		case R.id.top_left_iv:
			finish();
			break;
		case R.id.top_right_tv:
			submit();
			break;

		default:
			break;
		}
	}

	ProgressDialog dialog;

	/**
	 * The progress dialog is only created while the activity is not finishing; the request is sent
	 * in either case.
	 */
	private void submit() {
		if (!isFinishing()) {
			dialog = Tools.showProgress(MyEyeDataActivity.this, "正在保存...");
		}
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(this, "id"));
		params.put("mainEye", tv_main.getText().toString());
		// Any text other than "是" is sent as "2", including a view still empty because no load
		// succeeded.
		params.put("isWear", tv_isWear.getText().equals("是") ? "1" : "2");
		params.put("wearTime", tv_wearTime.getText().toString());
		params.put("eyeType", tv_first.getText().toString());
		params.put("leftHealth", left_health.getText().toString());
		params.put("leftConjunctival", left_JM.getText().toString());
		params.put("leftEyelid", left_YJ.getText().toString());
		params.put("rightHealth", right_health.getText().toString());
		params.put("rightConjunctival", right_JM.getText().toString());
		params.put("rightEyelid", right_YJ.getText().toString());
		// Both callbacks show a toast and dismiss the progress dialog; the screen stays open after
		// a save in either case.
		HttpUrlUtils.doUpEyeDate(this, "upData", params,
				new HttpReqListener() {

					@Override
					public void onSucces(Object tag, String json) {
						CustomToast
								.showToast(getApplicationContext(), "保存成功");
						Tools.dissmissDialog(dialog);
					}

					@Override
					public void onFail(Object tag, String json) {
						CustomToast
								.showToast(getApplicationContext(), "保存失败");
						Tools.dissmissDialog(dialog);

					}
				});
	}

	/**
	 * The three health fields, wearTime and first get the list layout, while main and isWear get
	 * the two-choice ast_answer_first layout. Only wearTime passes WRAP_CONTENT and 350dp
	 * converted to pixels as extra size arguments.
	 */
	private void intiDialogView(View v) {
		switch (v.getId()) {
		case R.id.id_eyedata_tv4:
			suspendDialog = Tools
					.showSuspendDialog(this, R.layout.list_dialog);
			doInitList(v);
			break;
		case R.id.id_eyedata_tv5:
			suspendDialog = Tools
					.showSuspendDialog(this, R.layout.list_dialog);
			doInitList(v);
			break;
		case R.id.id_eyedata_tv6:
			suspendDialog = Tools
					.showSuspendDialog(this, R.layout.list_dialog);
			doInitList(v);
			break;
		case R.id.id_eyedata_main:
			suspendDialog = Tools.showSuspendDialog(this,
					R.layout.ast_answer_first);
			doInitLay(v);
			break;
		case R.id.id_eyedata_isWear:
			suspendDialog = Tools.showSuspendDialog(this,
					R.layout.ast_answer_first);
			doInitLay(v);
			break;
		case R.id.id_eyedata_wearTime:
			suspendDialog = Tools.showSuspendDialog(this,
					R.layout.list_dialog, ViewGroup.LayoutParams.WRAP_CONTENT,
					Tools.dip2px(this, 350.0F));
			doInitList(v);
			break;
		case R.id.id_eyedata_first:
			suspendDialog = Tools
					.showSuspendDialog(this, R.layout.list_dialog);
			doInitList(v);
			break;

		default:
			break;
		}
	}

	/**
	 * After the switch, every case points itemClick at the tapped view, so the chosen text lands
	 * in whichever field opened this dialog.
	 */
	private void doInitList(final View clickView) {
		View v = suspendDialog.getView();
		TextView tv = (TextView) v.findViewById(R.id.id_dialog_title);
		final TextView tv_fisrt = (TextView) v
				.findViewById(R.id.id_dialog_firstTv);
		ListView view = (ListView) v.findViewById(R.id.id_dialog_list);
		switch (clickView.getId()) {
		case R.id.id_eyedata_tv4:
			strs = getResources().getStringArray(R.array.health);
			itemClick.setStrs(strs);
			tv.setText(getString(R.string.eye_str9));
			view.setAdapter(new ArrayAdapter<String>(this,
					R.layout.list_dialog_item, R.id.id_title, strs));
			break;
		case R.id.id_eyedata_tv5:
			strs = getResources().getStringArray(R.array.health);
			itemClick.setStrs(strs);
			tv.setText(getString(R.string.eye_str10));
			view.setAdapter(new ArrayAdapter<String>(this,
					R.layout.list_dialog_item, R.id.id_title, strs));
			break;
		case R.id.id_eyedata_tv6:
			strs = getResources().getStringArray(R.array.health);
			itemClick.setStrs(strs);
			tv.setText(getString(R.string.eye_str11));
			view.setAdapter(new ArrayAdapter<String>(this,
					R.layout.list_dialog_item, R.id.id_title, strs));
			break;
		case R.id.id_eyedata_wearTime:
			tv.setText(getString(R.string.eye_str3));
			strs = getResources().getStringArray(R.array.time);
			// The first entry of the time array is split off into its own text view above the
			// list. For example, with four entries [a,b,c,d], a goes to tv_fisrt and the list
			// shows [b,c,d], so list position 0 yields b. The array needs at least one entry.
			String[] newStrs = new String[strs.length - 1];
			for (int i = 0; i < strs.length - 1; i++) {
				newStrs[i] = strs[i + 1];
			}
			tv_fisrt.setText(strs[0]);
			tv_fisrt.setVisibility(View.VISIBLE);
			itemClick.setStrs(newStrs);
			view.setAdapter(new ArrayAdapter<String>(this,
					R.layout.list_dialog_item, R.id.id_title, newStrs));
			// Tapping the split-off first entry copies its text into the wear-time field and
			// closes the dialog, bypassing itemClick.
			tv_fisrt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((TextView) clickView).setText(tv_fisrt.getText());
					suspendDialog.dismiss();

				}
			});
			break;
		case R.id.id_eyedata_first:
			tv.setText(getString(R.string.eye_str4));
			strs = getResources().getStringArray(R.array.degree);
			itemClick.setStrs(strs);
			view.setAdapter(new ArrayAdapter<String>(this,
					R.layout.list_dialog_item, R.id.id_title, strs));
			break;

		default:
			break;
		}
		itemClick.setTxtTv((TextView) clickView);
		view.setOnItemClickListener(itemClick);
	}

	/**
	 * For main the two choices are relabelled "左眼" and "右眼"; for isWear the layout's own texts are
	 * kept.
	 */
	private void doInitLay(final View clickView) {
		View view = suspendDialog.getView();
		TextView tv_title = (TextView) view.findViewById(R.id.id_title);
		TextView tv_one = (TextView) view.findViewById(R.id.id_ast_yes);
		TextView tv_two = (TextView) view.findViewById(R.id.id_ast_no);
		if (clickView.getId() == R.id.id_eyedata_main) {
			tv_title.setText(getString(R.string.eye_str1));
			tv_one.setText("左眼");
			tv_two.setText("右眼");
		} else {
			tv_title.setText(getString(R.string.eye_str2));
		}
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView) clickView).setText(((TextView) v).getText());
				// Choosing the yes option for isWear reveals the wear-time row and choosing no
				// hides it, matching what setData does for a loaded value.
				if ((clickView.getId() == R.id.id_eyedata_isWear)
						&& (v.getId() == R.id.id_ast_yes)) {
					findViewById(R.id.id_eyedata_timeLay).setVisibility(
							View.VISIBLE);
				} else if ((clickView.getId() == R.id.id_eyedata_isWear)
						&& (v.getId() == R.id.id_ast_no)) {
					findViewById(R.id.id_eyedata_timeLay).setVisibility(
							View.GONE);
				}
				suspendDialog.dismiss();
			}
		};
		tv_one.setOnClickListener(clickListener);
		tv_two.setOnClickListener(clickListener);
	}

	/**
	 * Both panels use the same child ids, so each lookup is scoped to the left or right container
	 * to keep them apart. Only the right panel's title is set here.
	 */
	private void initDetail() {
		// 右眼面板标题
		TextView title_right = (TextView) right
				.findViewById(R.id.id_eyedata_title);
		title_right.setText(getString(R.string.eye_strright));

		// 左眼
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
						// Checking the toggle shows the ds value and unchecking shows the de
						// value, both taken from the last loaded data; before a load succeeds it
						// changes nothing.
						if (data != null) {
							left_ds.setText(isChecked ? data.getLeftDs() : data
									.getLeftDe());
						}
					}

				});

		// 右眼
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
						// Same rule as the left toggle: checked shows the right ds value,
						// unchecked shows the right de value, and nothing changes before a
						// successful load.
						if (data != null) {
							right_ds.setText(isChecked ? data.getRightDs() : data
									.getRightDe());
						}
					}
				});
		// Registers all twelve panel views with onClick, which then dispatches on their ids.
		setOnClick(left_ds, left_cur, left_diar, left_health, left_JM, left_YJ,
				right_ds, right_cur, right_diar, right_health, right_JM,
				right_YJ);
	}

	/**
	 * Maps a tapped list position to text from strs, so strs must be the same array given to that
	 * list's adapter.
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
			// The position indexes strs directly, which is why the wearTime case passes the
			// shortened newStrs rather than the full array.
			txtTv.setText(strs[position]);
			suspendDialog.dismiss();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the save progress dialog if one is still showing, so it does not stay on screen
		// over a paused activity.
		Tools.dissmissDialog(dialog);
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
