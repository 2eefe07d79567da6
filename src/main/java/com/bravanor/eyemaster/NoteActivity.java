/*
 * Shows a feedback and voting screen. On create it fetches the vote options over the network and
 * builds rows for up to the first four, each with a checkbox, a progress bar and a count with a
 * percentage. The field allCount holds the sum of true counts across all fetched options and is
 * the denominator for every percentage, so it is filled before any row is built. Tapping a
 * checkbox makes that option the single selection. Submitting validates the text and the choice,
 * posts the selected ids and themes, and on success bumps the selected counts locally and redraws
 * the bars.
 */
package com.bravanor.eyemaster;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.modle.FBMolde;
import com.bravanor.eyemaster.modle.FBMolde.FB;
import com.bravanor.eyemaster.utils.Constant;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.TxtWatcher;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.AlertDialog;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.bravanor.eyemaster.view.views.SuspendDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 * */
public class NoteActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Checkbox and option of the most recent choice; checked() treats a null lastChecked as no
	 * vote cast.
	 */
	private CheckBox lastChecked;
	private FB lastFb;
	/**
	 * Options in server response order. Rows are built only from the first four, while getAllCount
	 * and getVoto walk the whole list.
	 */
	private List<FB> data;
	private LinearLayout voto_lay;
	private View loadView;
	/**
	 * Running total of true counts. It is a float so that a count divided by it is floating-point
	 * division, not integer division. It is only ever added to.
	 */
	private float allCount;
	private ImageView iv_wx;
	private EditText et_fb;
	private TextView tv_fbKind,tv_ems;
	private SuspendDialog suspendDialog;
	ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noto);
		initView();
		getNetData();
	}

	private void initView() {
		initTopView();
		iv_wx = (ImageView) findViewById(R.id.id_fb_wx);
		et_fb = (EditText) findViewById(R.id.id_fb_et);
		tv_ems=(TextView) findViewById(R.id.id_fbems_tv);
		// The counter beside the field shows the current length against 100, so 37 characters
		// displays as "37~100".
		et_fb.addTextChangedListener(new TxtWatcher(100) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				tv_ems.setText(s.length()+"~100");
			}
		});
		tv_fbKind=(TextView) findViewById(R.id.id_fbKind_tv);
		findViewById(R.id.id_fbKind_linear).setOnClickListener(this);
		findViewById(R.id.id_fbQQ_linear).setOnClickListener(this);
		findViewById(R.id.id_fbWX_linear).setOnClickListener(this);
		intiLoadView();
		data = new ArrayList<FB>();
		voto_lay = (LinearLayout) findViewById(R.id.id_voto_lay);
		findViewById(R.id.id_voto_finish).setOnClickListener(this);
		iv_wx.setOnClickListener(this);
		// When the image first lays out visible, this scales it to full screen width while keeping
		// its aspect ratio: a 300x150 image on a 1080-pixel-wide screen gets height 1080/300*150 =
		// 540. The listener removes itself, so the scaling runs once. The hide-and-show pair makes
		// the view lay out again with the changed params.
		iv_wx.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if (iv_wx.getVisibility() == View.VISIBLE) {
							iv_wx.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
							DisplayMetrics metrics = new DisplayMetrics();
							wm.getDefaultDisplay().getMetrics(metrics);
							int width = metrics.widthPixels;
							int oldWidth = iv_wx.getWidth();
							int oldHeight = iv_wx.getHeight();
							int newHeight = (int) ((width * 1.0) / oldWidth * oldHeight);
							ViewGroup.LayoutParams params = iv_wx.getLayoutParams();
							params.height = newHeight;
							params.width = width;
							iv_wx.setVisibility(View.GONE);
								iv_wx.setVisibility(View.VISIBLE);
						}
					}
				});
	}
		
	private void intiLoadView() {
		loadView = findViewById(R.id.loadingView);
	}
	
	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.vote));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_fbKind_linear:
				// The dialog is built and its list wired only on the first tap; later taps reopen
				// the same instance.
				if(suspendDialog==null){
					suspendDialog=Tools.showSuspendDialog(NoteActivity.this, R.layout.list_dialog);
					initSDialog();
				}else{
					suspendDialog.show();
				}
				break;
			case R.id.id_fbQQ_linear:
				joinQQGroup(Constant.QQ_GROUP_KEY);
				break;
			case R.id.id_fbWX_linear:
				// Toggles the image; its first visible layout triggers the sizing listener
				// registered in initView.
				if(iv_wx.getVisibility()==View.GONE){
					iv_wx.setVisibility(View.VISIBLE);
				}else{
					iv_wx.setVisibility(View.GONE);
				}
				break;
			case R.id.id_fb_wx:
				Tools.openBrowser(this,"http://www.vendor.example/index.html");
				break;
			case R.id.id_voto_finish:
				subimt();
				break;
			case R.id.top_left_iv:
				this.finish();
				break;

			default:
				break;
		}
	}
	/**
	 * The loader is shown first. Without a connection the request is skipped, and doFail hides
	 * both the loader and the vote layout.
	 */
	private void getNetData() {
		doLoad();
		if (Tools.isNetWorkConnected(this)) {
			getData();
		} else {
			doFail();
		}
	}
	
	private void doFail() {
		loadView.setVisibility(View.GONE);
		voto_lay.setVisibility(View.GONE);
	}

	private void doLoad() {
		loadView.setVisibility(View.VISIBLE);
	}
	
	private void doSuccess(){
		loadView.setVisibility(View.GONE);
	}
	private void getData() {
		HttpUrlUtils.doGetFBType(this, "getFBType", null,new HttpReqListener() {

					@Override
					public void onSucces(Object tag, String json) {
						// The vote layout is shown and rows are built only when the parsed
						// response has at least one option. A null result, null data or an empty
						// list goes to doFail.
						FBMolde fbMolde = JsonUtils.shareJsonUtils().parseJson2Obj(json, FBMolde.class);
						if (fbMolde != null && fbMolde.getData() != null && fbMolde.getData().size() > 0) {
							voto_lay.setVisibility(View.VISIBLE);
							// Options are appended in server order, which the index-based lookups
							// in setView and addVoto rely on.
							data.addAll(fbMolde.getData());
							setView();
							doSuccess();
						} else {
							doFail();
						}
					}

					@Override
					public void onFail(Object tag, String json) {
						doFail();
					}
				});
	}
	
	private void setView(){
		// Totals are summed before any row is added because addView divides each option's count by
		// allCount.
		getAllCount();
		int count = data.size();
		for (int i = 0; i < count; i++) {
			// Only indices 0 to 3 get rows; later options stay in data without a view.
			if(i<=3){
				addView(data.get(i),i);
			}
		}
	}
	
	private void getAllCount(){
		for (FB fb : data) {
			allCount+=fb.getTrueCount();
		}
	}
	
	private void addView(final FB fb,int i){
		View v = getLayoutInflater().inflate(R.layout.voto_item, null);
		final CheckBox cb_name = (CheckBox) v.findViewById(R.id.id_voto_cb);
		ProgressBar bar = (ProgressBar) v.findViewById(R.id.id_voto_pro);
		TextView tv_count = (TextView) v.findViewById(R.id.id_voto_count);
		bar.setProgressDrawable(Tools.getRandProDraw(this));
		bar.setBackgroundColor(getResources().getColor(R.color.gray_light));
		// The bar value is trueCount/allCount, passed through Tools.getDecimal, multiplied by 100
		// and cast to int, which truncates. For example, 3 of a total of 8 starts from the ratio
		// 0.375.
		bar.setProgress((int)(Tools.getDecimal(fb.getTrueCount()/allCount)*100));
		int pro =(int) (Tools.getDecimal(fb.getTrueCount()/allCount)*100);
		tv_count.setText(fb.getTrueCount()+" "+"（"+pro+"%）");
		cb_name.setText(fb.getTheme());
		v.setId(i+1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin=Tools.dip2px(this, 1);
		v.setLayoutParams(params);
		voto_lay.addView(v);
		// A CheckBox toggles itself before its click listener runs. If the box now reads
		// unchecked, the user tapped the current choice, and it is re-checked so a choice cannot
		// be cleared. Otherwise the previous box is unchecked and its option deselected, so
		// exactly one option stays selected.
		cb_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!cb_name.isChecked()){
							cb_name.setChecked(true);
							lastChecked=cb_name;
							lastFb=fb;
							fb.setSelect(true);
						}else{
							if(lastChecked!=null){
								lastChecked.setChecked(false);
								lastFb.setSelect(false);
							}
							fb.setSelect(true);
							lastFb=fb;
							lastChecked=cb_name;
						}
					}
				});
	}
	
	
	/**
	 * 返回投票数据 
	 * type为0，则返回主题，否则返回id
	 * */
	private String getVoto(int type){
		// Scans the whole list, not just the shown rows, and joins the picked values with commas
		// through Tools.spellStr. With no selection the list passed in is empty.
		int len=data.size();
		List<String> strs=new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			if(data.get(i).isSelect()){
				if(type==0){
					strs.add(data.get(i).getTheme());
				}else{
					strs.add(data.get(i).getId());
				}
			}
		}
		return Tools.spellStr(strs, ",").toString();
	}
	
	public boolean joinQQGroup(String key) {
		boolean success = false;
		// The QQ package must be installed before the intent is tried. Any exception from
		// startActivity, such as no activity handling the URI, is caught and shown as a toast, and
		// the method returns false.
		if (Tools.hasApp(NoteActivity.this, "com.tencent.mobileqq")) {
			Intent intent = new Intent();
			intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
			try {
				startActivity(intent);
				success = true;
			} catch (Exception e) {
				CustomToast.showToast(this, "您的QQ版本不支持此功能");
			}
		} else {
			CustomToast.showToast(NoteActivity.this, "请先安装QQ");
		}
		return success;
	}
	
	/**
	 * Fills the dialog's list from the fb_kind string array. Picking an item copies its text into
	 * the kind field and closes the dialog.
	 */
	private void initSDialog(){
		View v=suspendDialog.getView();
		final TextView tv=(TextView) v.findViewById(R.id.id_dialog_title);
		tv.setText(getString(R.string.fbKind));
		ListView view=(ListView) v.findViewById(R.id.id_dialog_list);
		final String[] strs=getResources().getStringArray(R.array.fb_kind);
		view.setAdapter(new ArrayAdapter<String>(NoteActivity.this, R.layout.list_dialog_item, R.id.id_title, strs));
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				tv_fbKind.setText(strs[position]);
				suspendDialog.dismiss();
			}
		});
	}
	/**
	 * The text is checked before the vote, so only the first failing rule shows a toast.
	 */
	private boolean checked(){
		boolean isRight=true;
		if(Tools.isEmpty(et_fb.getText().toString())){
			CustomToast.showToast(this, "请留下您的建议");
			isRight=false;
		}else if(lastChecked==null){
			CustomToast.showToast(this, "请投票");
			isRight=false;
		}
		return isRight;
	}
	
	private void subimt() {
		// The progress dialog opens before validation. Every path closes it: the else branch when
		// checks fail, or either network callback otherwise.
		if(!isFinishing()){
			dialog=Tools.showProgress(this, "正在提交...");
		}
		if (checked()) {
			RequestParams params = new RequestParams();
			// voteId carries the selected ids and vote carries the selected themes, both
			// comma-joined by getVoto.
			params.put("userId", UserSaveUtil.getString(this, "id"));
			params.put("voteId", getVoto(1));
			params.put("vote", getVoto(0));
			params.put("type","1");
			if(!Tools.isEmpty(et_fb.getText().toString())){
				params.put("content", et_fb.getText().toString());
			}
			HttpUrlUtils.doAddVote(NoteActivity.this, "addVote", params,new HttpReqListener() {
						@Override
						public void onSucces(Object tag, String json) {
							Tools.dissmissDialog(dialog);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
							// Counts are updated locally instead of being fetched again. The
							// dialog's confirm button closes the screen.
							addVoto();
							new AlertDialog(NoteActivity.this).builder().setTitle("投票成功")
									.setPositiveButton("确定", new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													NoteActivity.this.finish();
												}
											}).show();
						}
						@Override
						public void onFail(Object tag, String json) {
							CustomToast.showToast(NoteActivity.this,"提交失败。");
							Tools.dissmissDialog(dialog);
						}
					});
		}else{
			Tools.dissmissDialog(dialog);
		}
	}
	
	/**
	 * Adds one to the true and false counts of each selected option among the shown rows, and one
	 * to allCount for each, then redraws every shown row so all percentages use the new total.
	 * With counts 3 and 5 and the first option chosen, the ratios go from 3/8 and 5/8 to 4/9 and
	 * 5/9.
	 */
	private void addVoto() {
		// only the first four options are shown
		int shown = Math.min(4, data.size());
		int i;
		for (i = 0; i < shown; i++) {
			FB fb=data.get(i);
			if(fb.isSelect()){
				fb.setTrueCount(fb.getTrueCount()+1);
				fb.setFalseCount(fb.getFalseCount()+1);
				allCount++;
			}
		}
		for (i = 0; i < shown; i++) {
			FB fb=data.get(i);
			// Row i is read from child i+1 of voto_lay, so the row views are expected to start at
			// child index 1.
			View v=voto_lay.getChildAt(i+1);
			setProData(v,fb);
		}
	}
	
	private void setProData(View v,FB fb){
		ProgressBar bar = (ProgressBar) v.findViewById(R.id.id_voto_pro);
		TextView tv_count = (TextView) v.findViewById(R.id.id_voto_count);
		bar.setProgress((int)(Tools.getDecimal(fb.getTrueCount()/allCount)*100));
		int pro =(int) (Tools.getDecimal(fb.getTrueCount()/allCount)*100);
		tv_count.setText(fb.getTrueCount()+" "+"（"+pro+"%）");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open progress dialog when the screen pauses, then pauses the analytics and
		// push sessions.
		Tools.dissmissDialog(dialog);
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause to resume the analytics and push sessions.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
}
