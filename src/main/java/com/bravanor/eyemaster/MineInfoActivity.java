/*
 * Shows and edits the signed-in user's profile: nickname, birthday, sex, work and avatar. onCreate
 * builds the views and fetches the profile from the server. The fetched user is saved locally and
 * copied into the views. Edits are made in place: a sex dialog, a date picker, a work-picking
 * activity, and camera or gallery followed by a crop for the avatar. submit() sends the edited
 * fields, and onActivityResult sends each cropped avatar straight to the upload endpoint. The
 * progressDialog field is shared by submit and uploadHead, and each call replaces it with a fresh
 * dialog.
 */
package com.bravanor.eyemaster;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.modle.UserMolde;
import com.bravanor.eyemaster.modle.UserMolde.User;
import com.bravanor.eyemaster.utils.Constant;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.ActionSheetDialog;
import com.bravanor.eyemaster.view.views.ActionSheetDialog.OnSheetItemClickListener;
import com.bravanor.eyemaster.view.views.ActionSheetDialog.SheetItemColor;
import com.bravanor.eyemaster.view.views.CircleImageView;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.bravanor.eyemaster.view.views.SuspendDialog;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的个人信息界面
 */
public class MineInfoActivity extends BaseActivity implements OnClickListener {

	private CircleImageView iv_header;
	private EditText et_Nick;
	private TextView tv_brithday, tv_sex, tv_work;
	/**
	 * Sex chooser, created on the first tap of the sex row and reused after that.
	 */
	private SuspendDialog dialog;
	private View loadFailView, loadView;
	/**
	 * Progress dialog of the request in flight; its success and failure callbacks both dismiss it.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mine_info);
		initView();
		// Needs initView to have run first, because the loading and fail views are looked up
		// there.
		getNetData();
	}

	/**
	 * 暂无加载view
	 */
	private void intiLoadView() {
		// The fail view doubles as a retry button: tapping it runs the whole network check and
		// request again.
		loadFailView = findViewById(R.id.loadFailView);
		loadView = findViewById(R.id.loadingView);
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
		iv_header = (CircleImageView) findViewById(R.id.id_headerIv);
		et_Nick = (EditText) findViewById(R.id.id_pInfo_uNick_et);
		tv_brithday = (TextView) findViewById(R.id.id_pInfo_brithday_tv);
		tv_sex = (TextView) findViewById(R.id.id_pInfo_sex_tv);
		tv_work = (TextView) findViewById(R.id.id_pInfo_work_tv);
		iv_header.setOnClickListener(this);
		findViewById(R.id.id_pInfo_brithday_linear).setOnClickListener(this);
		findViewById(R.id.id_pInfo_sex_linear).setOnClickListener(this);
		findViewById(R.id.id_pInfo_work_linear).setOnClickListener(this);
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.person_info));
		TextView tv_right = (TextView) findViewById(R.id.top_right_tv);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.save));

		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 */
	private void getNetData() {
		// The spinner is shown before the connectivity check, so with no network doFail replaces
		// it straight away.
		doLoad();
		if (Tools.isNetWorkConnected(getApplicationContext())) {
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
	 * 加载数据
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		// The user id comes from locally saved preferences, not from this screen.
		params.put("userId", UserSaveUtil.getString(getApplicationContext(),
				"id"));
		params.put("type", "1");
		HttpUrlUtils.doGetInfo(this, "getInfo", params, new HttpReqListener() {

			@Override
			public void onSucces(Object tag, String json) {
				UserMolde modle = JsonUtils.shareJsonUtils().parseJson2Obj(json,
						UserMolde.class);
				// The parsed user is persisted before the views are filled, so setData's avatar
				// lookup of the saved "head" value can use it.
				if (modle != null && modle.getData() != null) {
					UserSaveUtil.saveUser(getApplicationContext(),
							modle.getData());
				}
				// The loading state ends on any parseable response, even one with no data; the
				// fields then simply stay blank.
				doSuccess();
				if (modle != null && modle.getData() != null) {
					setData(modle.getData());
				}
			}

			@Override
			public void onFail(Object tag, String json) {
				doFail();
			}
		});

	}

	protected void setData(User data) {
		et_Nick.setText(data.getNick());
		tv_brithday.setText(data.getBirthday());
		// The server codes sex as "2" for female; any other value shows as male. submit() reverses
		// this mapping.
		tv_sex.setText(data.getSex().equals("2") ? "女" : "男");
		tv_work.setText(data.getWork());
		// The avatar URL is read from saved preferences under "head" rather than from the fetched
		// object.
		EyeApplication.imageLoader.displayImage(UserSaveUtil.getString(
				getApplicationContext(), "head"), iv_header,
				EyeApplication.options, null);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both options of the sex dialog are routed here by intiDialog; the chosen label text
		// becomes the new value.
		case R.id.id_ast_yes:
		case R.id.id_ast_no:
			tv_sex.setText(((TextView) v).getText());
			dialog.dismiss();
			break;
		case R.id.id_pInfo_sex_linear:
			// The first tap creates the dialog and wires its buttons; later taps only re-show it.
			if (dialog == null) {
				dialog = Tools.showSuspendDialog(this,
						R.layout.ast_answer_first);
				intiDialog();
			} else {
				dialog.show();
			}
			break;
		case R.id.id_pInfo_brithday_linear:
			Tools.getDate(this, tv_brithday).show();
			break;
		case R.id.id_pInfo_work_linear:
			// The chosen work comes back in onActivityResult under request code WORK.
			startActivityForResult(new Intent(this, WorkSelectActivity.class),
					WORK);
			break;
		case R.id.id_headerIv:
			showDialog();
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

	/**头像修改dialog**/
	private void showDialog() {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The photo path is kept in a field because the camera writes to
								// EXTRA_OUTPUT, so the PHOTOHRAPH result is cropped from this Uri.
								imageUrl = Uri
										.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"temp.jpg"));
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUrl);
								startActivityForResult(intent, PHOTOHRAPH);
							}
						})
				.addSheetItem("从相册选择", SheetItemColor.Blue,
						new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								// Gallery pick limited to images; the chosen Uri arrives as the
								// result data for PHOTOZOOM.
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										MineInfoActivity.IMAGE_UNSPECIFIED);
								startActivityForResult(intent, PHOTOZOOM);
							}
						}).show();
	}

	public void submit() {
		// The progress dialog opens before validation, so the empty-nickname branch must dismiss
		// it itself.
		progressDialog = Tools.showProgress(MineInfoActivity.this, "正在提交");
		if(Tools.isEmpty(et_Nick.getText().toString())){
			CustomToast.showToast(getApplicationContext(), getResources().getString(R.string.toast_no_name));
			progressDialog.dismiss();
		}else{
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(getApplicationContext(),
				"id"));
		params.put("type", "1");
		params.put("username", et_Nick.getText().toString());
		params.put("birth", tv_brithday.getText().toString());
		params.put("work", tv_work.getText().toString());
		// Sex is sent back as a code, matched on the displayed label: "男" gives "1" and anything
		// else "2".
		params.put("sex", tv_sex.getText().toString().equals("男") ? "1" : "2");
		HttpUrlUtils.doUpdateInfo(this, "up", params, new HttpReqListener() {

			@Override
			public void onSucces(Object tag, String json) {
				// Local copies are updated from the views as they read when the response arrives,
				// using the same sex encoding as the request.
				UserSaveUtil.saveString(getApplicationContext(), "sex", tv_sex
						.getText().toString().equals("男") ? "1" : "2");
				UserSaveUtil.saveString(getApplicationContext(), "work", tv_work
						.getText().toString());
				UserSaveUtil.saveString(getApplicationContext(), "nick", et_Nick
						.getText().toString());
				UserSaveUtil.saveString(getApplicationContext(), "birthday", tv_brithday
						.getText().toString());
				// The response json is passed on to Tools.addExp along with this activity.
				Tools.addExp(json, MineInfoActivity.this);
				progressDialog.dismiss();
				CustomToast.showToast(getApplicationContext(), "修改成功");
			}

			@Override
			public void onFail(Object tag, String json) {
				progressDialog.dismiss();
				CustomToast.showToast(getApplicationContext(), "修改失败");
			}
		});
		}
	}

	private void intiDialog() {
		// Labels the shared two-option layout for sex, and points both options at this activity's
		// onClick, where id_ast_yes and id_ast_no are handled.
		View v = dialog.getView();
		TextView tv_title = (TextView) v.findViewById(R.id.id_title);
		TextView tv_one = (TextView) v.findViewById(R.id.id_ast_yes);
		TextView tv_two = (TextView) v.findViewById(R.id.id_ast_no);
		tv_title.setText("性别");
		tv_one.setText("男");
		tv_two.setText("女");
		tv_one.setOnClickListener(this);
		tv_two.setOnClickListener(this);
	}

	// 请求Gallery程序
	public static final int PHOTOZOOM = 2;
	// 请求相机
	public static final int PHOTOHRAPH = 1;
	// 结果
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Cropped avatar bitmap, kept so the upload success callback can show it without fetching it
	 * again.
	 */
	private Bitmap photodata;
	/**
	 * Source image of the next crop: a camera file Uri or the Uri returned by the gallery.
	 */
	private Uri imageUrl;
	/**
	 * The four request codes (1 to 4) are distinct, so onActivityResult can tell each result
	 * apart.
	 */
	private static final int WORK = 4;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTOHRAPH:
			if (resultCode == RESULT_OK) {
				// The camera returns no Uri here, so the crop uses the path stored when the
				// capture was started.
				startPhotoZoom(imageUrl);
			}
			break;

		case PHOTOZOOM:
			// This branch checks only for data, not resultCode; a cancelled pick normally returns
			// null data.
			if (data != null) {
				imageUrl = data.getData();
				startPhotoZoom(imageUrl);
			}
			break;

		case PHOTORESOULT:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The crop returns its bitmap inline under "data" because startPhotoZoom
						// asks for return-data.
						photodata = extras.getParcelable("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// JPEG at quality 80 of the crop, which startPhotoZoom requests at
						// 300x300, keeps the Base64 string sent as a form field small.
						photodata.compress(Bitmap.CompressFormat.JPEG, 80,
								stream);
						byte[] buffer = stream.toByteArray();
						Log.e("upload", buffer.length + "");
						// With Base64.DEFAULT the encoded text contains line breaks.
						String photo = Base64.encodeToString(buffer, 0,
								buffer.length, Base64.DEFAULT);
						RequestParams param = new RequestParams();
						param.put("photo", photo);
						uploadHead(photo);

					}
				}
			}
			break;
		case WORK:
			// Backing out of WorkSelectActivity without an extra leaves the current work text
			// unchanged.
			if (data != null && data.hasExtra("work")) {
				tv_work.setText(data.getStringExtra("work"));
			}
			break;
		default:
			break;
		}
	}

	/** 调用接口上传头像 */
	public void uploadHead(final String photo) {
		// Replaces any earlier progress dialog reference.
		progressDialog = Tools.showProgress(MineInfoActivity.this, "正在上传...");
		RequestParams params = new RequestParams();
		params.put("image", photo);
		params.put("type", 1);
		params.put("userId", UserSaveUtil.getString(getApplicationContext(),
				"id"));
		HttpUrlUtils.doUpload(this, "upLoad", params, new HttpReqListener() {

			@Override
			public void onSucces(Object tag, String json) {
				progressDialog.dismiss();
				// Shows the locally cropped bitmap at once instead of loading the new URL.
				iv_header.setImageBitmap(photodata);
				CustomToast.showToast(getApplicationContext(), "上传头像成功!");
				String headUrl = "";
				try {
					JSONObject object = new JSONObject(json);
					JSONObject jObject = object.getJSONObject("data");
					// The stored avatar address is the server base (Constant.HOST) plus the
					// relative path returned in data.head.
					headUrl = Constant.HOST + "eyeoxo/"
							+ jObject.getString("head");
				} catch (JSONException e) {
					// If parsing fails, headUrl keeps its initial value and that is still saved
					// below.
					e.printStackTrace();
				}
				UserSaveUtil.saveString(getApplicationContext(), "head", headUrl);
				// Sends a "justHead" broadcast through Tools.setBroadCast.
				Tools.setBroadCast("justHead", MineInfoActivity.this);
			}

			@Override
			public void onFail(Object tag, String json) {
				progressDialog.dismiss();
				CustomToast.showToast(getApplicationContext(), "上传头像失败!");
			}
		});
	}

	/**
	 * 截图
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {

		// The crop intent asks for a square: 1:1 aspect at 300x300 output pixels, returned inline,
		// with the result coming back as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("scale", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);

	}

	public static MineInfoActivity getNewInstanse() {
		// Plain construction: the activity is not started, so onCreate has not run and its view
		// fields are null.
		return new MineInfoActivity();
	}

}
