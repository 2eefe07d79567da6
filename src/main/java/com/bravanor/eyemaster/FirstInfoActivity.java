/*
 * Collects a short first-time profile: sex, an answer to a first question and, when that answer is
 * the first option, a degree for each eye picked from a list dialog. Finish stores these through
 * UserSaveUtil only after isChecked passes, then opens MainActivity. The skip button opens
 * MainActivity without saving. One list dialog and one OnItemClick are shared by both degree
 * fields, so the field tapped last is the one the next pick fills.
 */
package com.bravanor.eyemaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.bravanor.eyemaster.view.views.SuspendDialog;
import com.umeng.analytics.MobclickAgent;

public class FirstInfoActivity extends BaseActivity {

	private RadioButton rb_q1;
	private LinearLayout linear_q3;
	private TextView tv_finish, tv_justGo;
	private RadioGroup rg_sex, rg_q1;
	private TextView tv_OD, tv_OS;
	
	private SuspendDialog suspendDialog;
	/**
	 * A single listener is reused for the dialog list, and initSDialog points it at the field to
	 * fill.
	 */
	OnItemClick itemClick= new OnItemClick();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_firstinfo);

		initView();
	}

	private void initView(){
		View.OnClickListener clickListener= new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.id_rInfo_q3Tv1:

					initSDialog(tv_OD);
					break;
				case R.id.id_rInfo_q3Tv2:

					initSDialog(tv_OS);
					break;
				case R.id.id_rInfo_finish:
					if(isChecked()){
						doRegist();
					}
					break;
				case R.id.id_justGo:
					startActivity(new Intent(FirstInfoActivity.this, MainActivity.class));
					finish();
					break;
				default:
					break;
				}
			}
		};
		tv_finish= (TextView) findViewById(R.id.id_rInfo_finish);
		tv_justGo= (TextView) findViewById(R.id.id_justGo);
		rg_sex= (RadioGroup) findViewById(R.id.id_rInfo_sexRg);
		rg_q1= (RadioGroup) findViewById(R.id.id_rInfo_q1Rg);
		rb_q1= (RadioButton) findViewById(R.id.id_rInfo_q1Rb1);
		tv_OD= (TextView) findViewById(R.id.id_rInfo_q3Tv1);
		tv_OS= (TextView) findViewById(R.id.id_rInfo_q3Tv2);
		linear_q3 = (LinearLayout) findViewById(R.id.id_rInfo_q3Linear);
		RadioGroup.OnCheckedChangeListener changeListener= new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The degree section is shown only while the first button of the q1 group is
				// checked, whichever button changed.
				if(!rb_q1.isChecked()){
					linear_q3.setVisibility(View.GONE);
				}else{
					linear_q3.setVisibility(View.VISIBLE);
				}
			}
		};
		rg_q1.setOnCheckedChangeListener(changeListener);
		
		tv_finish.setOnClickListener(clickListener);
		tv_justGo.setOnClickListener(clickListener);
		tv_OD.setOnClickListener(clickListener);
		tv_OS.setOnClickListener(clickListener);
	}
	
	/**
	 * 更新
	 */
	private void doRegist(){
		// The girl button gives "2", and any other state, including no button checked, gives "1";
		// isWear follows the section's visibility, "1" when shown and "2" when hidden.
		UserSaveUtil.saveString(getApplicationContext(), "sex",
				rg_sex.getCheckedRadioButtonId()==R.id.id_rInfo_rbGril?"2":"1");
		UserSaveUtil.saveString(getApplicationContext(), "isWear",
				linear_q3.getVisibility()==View.VISIBLE?"1":"2");
		// tv_OD's text is stored as leftDegree and tv_OS's as rightDegree, and this text is saved
		// even while the section is hidden.
		UserSaveUtil.saveString(getApplicationContext(), "leftDegree", tv_OD.getText().toString());
		UserSaveUtil.saveString(getApplicationContext(), "rightDegree", tv_OS.getText().toString());
		
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	private boolean isChecked(){
		boolean result= false;
		// -1 means no button in q1 is checked; the degree fields are required only while the
		// section is visible, and either missing one gives the same toast.
		if(rg_q1.getCheckedRadioButtonId()==-1){
			CustomToast.showToast(this, R.string.toast_no_Degree);
		}else{
			if(linear_q3.getVisibility()==View.VISIBLE&&Tools.isEmpty(tv_OD.getText().toString())){
				CustomToast.showToast(this, R.string.toast_no_eyedate);
			}else{
				if(linear_q3.getVisibility()==View.VISIBLE&&Tools.isEmpty(tv_OS.getText().toString())){
					CustomToast.showToast(this, R.string.toast_no_eyedate);
				}else{
					result= true;
				}
			}
		}
		return result;
	}
	
	/**
	 * 显示度数选择dialog
	 * @param txtTv
	 */
	private void initSDialog(TextView txtTv){
		// The dialog is built on the first tap only; later taps just retarget the shared listener
		// and show the dialog again.
		if(suspendDialog==null){
			// The width wraps the content and the height is 350 dp converted to pixels.
			suspendDialog= Tools.showSuspendDialog(FirstInfoActivity.this, R.layout.list_dialog, 
					android.view.WindowManager.LayoutParams.WRAP_CONTENT, Tools.dip2px(this, 350));
			intiDialogView(txtTv);
		}else{
			itemClick.setTxtTv(txtTv);
			suspendDialog.show();
		}
	}
	
	/**
	 * 初始化dialog
	 */
	private void intiDialogView(TextView txtTv){
		View v= suspendDialog.getView();
		TextView tv= (TextView) v.findViewById(R.id.id_dialog_title);
		tv.setText(getString(R.string.od_os_title));
		
		TextView tv_fisrt= (TextView) v.findViewById(R.id.id_dialog_firstTv);
		ListView view= (ListView) v.findViewById(R.id.id_dialog_list);
		String[] strs= getResources().getStringArray(R.array.Vision_degree);
		// The first entry of the degree array goes to the header text, not into the list.
		tv_fisrt.setText(strs[0]);
		tv_fisrt.setVisibility(View.VISIBLE);
		// The remaining entries shift down by one: with an array of 5 entries, list position 0
		// shows entry 1 and position 3 shows entry 4.
		String[] newStrs= new String[strs.length-1];
		for(int i= 0; i<strs.length-1; i++){
			newStrs[i]= strs[i+1];
		}
		view.setAdapter(new ArrayAdapter<String>(this, R.layout.list_dialog_item, R.id.id_title, newStrs));
		
		// The shifted array is passed here so that a click position indexes the same entries the
		// adapter shows.
		itemClick.setStrs(newStrs);
		itemClick.setTxtTv(txtTv);
		view.setOnItemClickListener(itemClick);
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

	class OnItemClick implements AdapterView.OnItemClickListener{
		
		private TextView txtTv;
		private String[] strs;

		public void setTxtTv(TextView txtTv) {
			this.txtTv = txtTv;
		}

		public void setStrs(String[] strs) {
			this.strs = strs;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Fills whichever field setTxtTv set last, then closes the shared dialog.
			txtTv.setText(strs[position]);
			suspendDialog.dismiss();
		}
	}
}
