/*
 * Shows and edits the signed-in user's profile. On first view creation it fetches the profile,
 * saves it through UserSaveUtil, and fills the nickname, birthday, sex and work fields, switching
 * between a loading view and a tap-to-retry view. Taps open a sex chooser, a date picker, a work
 * picker activity, or a camera/gallery sheet. A picked image goes through a crop activity and
 * comes back as a bitmap, which is JPEG-compressed, Base64-encoded and uploaded as the avatar. The
 * public submit() sends the edited fields, and imageUrl and photodata carry state between activity
 * results and the upload callback.
 */
package com.bravanor.eyemaster.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravanor.eyemaster.EyeApplication;
import com.bravanor.eyemaster.R;
import com.bravanor.eyemaster.WorkSelectActivity;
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

public class MineInfoFragment extends Fragment implements OnClickListener {
    /**
     * Root view, kept across onCreateView calls so the views are set up and the profile is fetched
     * only once per fragment instance.
     */
    private View v;
    private CircleImageView iv_header;
    private TextView tv_brithday, tv_sex, tv_work;
    private EditText et_Nick;
    private SuspendDialog dialog;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 从相册选择
    public static final int PHOTORESOULT = 3;// 结果
    /**
     * Request code for WorkSelectActivity. Its result carries the chosen work in a "work" extra.
     */
    private static final int WORK = 4;
    /**
     * URI of the image to crop. It is set to temp.jpg on external storage before the camera
     * starts, and replaced by the gallery's URI when a picture is picked.
     */
    private Uri imageUrl;
    ProgressDialog progressDialog;
    /**
     * Last cropped bitmap, kept so the upload success callback can show it in the header without
     * downloading it again.
     */
    private Bitmap photodata;
    private View loadFailView, loadView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        getMyView(inflater, container);
        return v;
    }

    private void getMyView(LayoutInflater inflater, ViewGroup container) {
        // Inflate and fetch only the first time. Afterwards the same view is detached from its old
        // parent, because a view can have only one parent and adding it again would throw
        // IllegalStateException.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_mine_info, container,
                    false);
            initView();
            // Must follow initView, because doLoad uses loadView, which intiLoadView looks up.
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
                // Tapping the fail view re-runs the whole fetch, including the network check.
                getNetData();
            }
        });
    }

    private void initView() {
        intiLoadView();
        iv_header = (CircleImageView) v.findViewById(R.id.id_headerIv);
        et_Nick = (EditText) v.findViewById(R.id.id_pInfo_uNick_et);
        tv_brithday = (TextView) v.findViewById(R.id.id_pInfo_brithday_tv);
        tv_sex = (TextView) v.findViewById(R.id.id_pInfo_sex_tv);
        tv_work = (TextView) v.findViewById(R.id.id_pInfo_work_tv);
        iv_header.setOnClickListener(this);
        v.findViewById(R.id.id_pInfo_brithday_linear).setOnClickListener(this);
        v.findViewById(R.id.id_pInfo_sex_linear).setOnClickListener(this);
        v.findViewById(R.id.id_pInfo_work_linear).setOnClickListener(this);
    }

    private void getNetData() {
        doLoad();
        // With no network the fail view is shown at once and no request is made.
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

    private void getData() {
        RequestParams params = new RequestParams();
        // The user id comes from the saved "id" key. Every request in this fragment also sends
        // "type" as 1.
        params.put("userId", UserSaveUtil.getString(getActivity(), "id"));
        params.put("type", "1");
        HttpUrlUtils.doGetInfo(getActivity(), "getInfo", params,
                new HttpReqListener() {
                    @Override
                    public void onSucces(Object tag, String json) {
                        UserMolde user = JsonUtils.shareJsonUtils()
                                .parseJson2Obj(json, UserMolde.class);
                        // A response that fails to parse, or has no data, shows the fail view.
                        // Otherwise the user is saved before setData runs, because setData reads
                        // the avatar URL from the saved "head" key rather than from the user
                        // object.
                        if (user != null && user.getData() != null) {
                            UserSaveUtil.saveUser(getActivity(), user.getData());
                            doSuccess();
                            setData(user.getData());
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

    protected void setData(User data) {
        et_Nick.setText(data.getNick());
        tv_brithday.setText(data.getBirthday());
        // A value of "2" shows 女, and any other value, including "1", shows 男. submit maps this
        // back, so 男 becomes "1" and anything else becomes "2".
        tv_sex.setText(data.getSex().equals("2") ? "女" : "男");
        tv_work.setText(data.getWork());
        EyeApplication.imageLoader.displayImage(
                UserSaveUtil.getString(getActivity(), "head"),
                iv_header, EyeApplication.options, null);
    }

    private void doSuccess() {
        loadView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
    }

    private void doFail() {
        loadView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both options in the sex dialog land here. Their label is copied into tv_sex, and the
            // dialog is closed.
            case R.id.id_ast_yes:
            case R.id.id_ast_no:
                tv_sex.setText(((TextView) v).getText());
                dialog.dismiss();
                break;
            case R.id.id_pInfo_sex_linear:
                // The dialog is built and wired only once. Later taps just show it again.
                if (dialog == null) {
                    dialog = Tools.showSuspendDialog(getActivity(),
                            R.layout.ast_answer_first);
                    intiDialog();
                } else {
                    dialog.show();
                }
                break;
            case R.id.id_pInfo_brithday_linear:
                // The birthday TextView is handed to the dialog built by Tools.getDate, which is
                // shown right away.
                Tools.getDate(getActivity(), tv_brithday).show();
                break;
            case R.id.id_pInfo_work_linear:
                // The chosen work comes back in onActivityResult under WORK.
                startActivityForResult(new Intent(getActivity(),
                        WorkSelectActivity.class), WORK);
                break;
            case R.id.id_headerIv:
                showDialog();
                break;

            default:
                break;
        }

    }

    private void showDialog() {

        new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its image to this file, and imageUrl is kept so the
                        // PHOTOHRAPH result can crop that same file.
                        imageUrl = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "temp.jpg"));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl);
                        startActivityForResult(intent, PHOTOHRAPH);
                    }
                })
                .addSheetItem("从相册选择", SheetItemColor.Blue, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Picks from external images. The chosen URI arrives as the result
                        // intent's data.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                        startActivityForResult(intent, PHOTOZOOM);
                    }
                }).show();
    }

    public void submit() {

        // The progress dialog appears before validation, so the empty-nickname branch must dismiss
        // it itself.
        progressDialog = Tools.showProgress(getActivity(), "正在提交");
        if (Tools.isEmpty(et_Nick.getText().toString())) {
            CustomToast.showToast(getActivity(),
                    getResources().getString(R.string.toast_no_name));
            progressDialog.dismiss();
        } else {
            RequestParams params = new RequestParams();
            params.put("userId", UserSaveUtil.getString(getActivity(), "id"));
            params.put("type", "1");
            params.put("username", et_Nick.getText().toString());
            params.put("birth", tv_brithday.getText().toString());
            params.put("work", tv_work.getText().toString());
            // Maps the displayed label back to a code, for example 女 → "2" and 男 → "1".
            params.put("sex", tv_sex.getText().toString().equals("男") ? "1" : "2");
            HttpUrlUtils.doUpdateInfo(getActivity(), "up", params,
                    new HttpReqListener() {
                        @Override
                        public void onSucces(Object tag, String json) {
                            // Local copies are written only after the server accepts the update.
                            // The fields are read when the callback runs, not when the request was
                            // sent.
                            UserSaveUtil.saveString(getActivity(), "sex",
                                    tv_sex.getText().toString().equals("男") ? "1" : "2");
                            UserSaveUtil.saveString(getActivity(), "work",
                                    tv_work.getText().toString());
                            UserSaveUtil.saveString(getActivity(), "nick",
                                    et_Nick.getText().toString());
                            UserSaveUtil.saveString(getActivity(), "birthday",
                                    tv_brithday.getText().toString());
                            // The response JSON is passed on to Tools.addExp before the dialog
                            // closes.
                            Tools.addExp(json, getActivity());
                            progressDialog.dismiss();
                            CustomToast.showToast(getActivity(),
                                    "修改成功");
                        }

                        @Override
                        public void onFail(Object tag, String json) {
                            progressDialog.dismiss();
                            CustomToast.showToast(getActivity(),
                                    "修改失败");

                        }
                    });
        }

    }

    private void intiDialog() {
        // This local v is the dialog's view and shadows the fragment's root view field.
        View v = dialog.getView();
        TextView tv_title = (TextView) v.findViewById(R.id.id_title);
        TextView tv_one = (TextView) v.findViewById(R.id.id_ast_yes);
        TextView tv_two = (TextView) v.findViewById(R.id.id_ast_no);
        tv_title.setText("性别");
        tv_one.setText("男");
        tv_two.setText("女");
        // Both options are routed to this fragment's onClick, which tells them apart by id.
        tv_one.setOnClickListener(this);
        tv_two.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PHOTOHRAPH:
                // The camera result is cropped only on RESULT_OK, reading the file at imageUrl set
                // when the camera was launched.
                if (resultCode == Activity.RESULT_OK) {
                    startPhotoZoom(imageUrl);
                }
                break;
            case PHOTOZOOM:
                // A gallery result is used whenever data is non-null. The picked URI replaces
                // imageUrl and is then cropped.
                if (data != null) {
                    imageUrl = data.getData();
                    startPhotoZoom(imageUrl);
                }
                break;
            case PHOTORESOULT:

                // Because startPhotoZoom asks for return-data, the cropped bitmap comes back
                // inline under the "data" extra.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // 直接接受bitmap
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        photodata = extras.getParcelable("data");
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Compresses at JPEG quality 80 and logs the size in bytes.
                        photodata.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        byte[] buffer = stream.toByteArray();
                        Log.e("upload", buffer.length + "");
                        // Base64.DEFAULT wraps its output with line breaks. The resulting text is
                        // what uploadHead sends as "image".
                        String photos = Base64.encodeToString(buffer, 0, buffer.length,
                                Base64.DEFAULT);
                        uploadHead(photos);
                    }
                }
                break;
            case WORK:
                // The field changes only when the picker returns a "work" extra, so backing out
                // leaves it unchanged.
                if (data != null && data.hasExtra("work")) {
                    tv_work.setText(data.getStringExtra("work"));
                }

                break;

            default:
                break;
        }
    }

    public void uploadHead(String photo) {
        // Reassigns the shared progressDialog, which both callbacks dismiss.
        progressDialog = Tools.showProgress(getActivity(), "正在上传...");
        RequestParams params = new RequestParams();
        params.put("image", photo);
        params.put("type", 1);
        params.put("userId", UserSaveUtil.getString(getActivity(), "id"));
        HttpUrlUtils.doUpload(getActivity(), "upLoad", params,
                new HttpReqListener() {
                    @Override
                    public void onSucces(Object tag, String json) {
                        // If the response lacks data.head, the JSONException is printed and
                        // headUrl keeps its initial empty value, which is still saved below.
                        String headUrl = "";
                        progressDialog.dismiss();
                        // Shows the local cropped bitmap right away.
                        iv_header.setImageBitmap(photodata);
                        CustomToast.showToast(getActivity(),
                                "上传头像成功!");
                        JSONObject datas = null;
                        try {
                            datas = new JSONObject(json).getJSONObject("data");
                            // Builds the full URL from the returned file name, for example head
                            // "a.jpg" gives Constant.HOST + "eyeoxo/a.jpg".
                            headUrl = Constant.HOST + "eyeoxo/" + datas.getString("head");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UserSaveUtil.saveString(getActivity(), "head",
                                headUrl);
                        // Runs after the new URL is stored under "head", so any receiver of
                        // "justHead" that reads it gets the new value.
                        Tools.setBroadCast("justHead", getActivity());
                    }

                    @Override
                    public void onFail(Object tag, String json) {
                        progressDialog.dismiss();
                        CustomToast.showToast(getActivity(),
                                "上传头像失败!");

                    }
                });
    }

    private void startPhotoZoom(Uri uri) {
        // 调用系统的裁剪功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Requests a 1:1 crop scaled to 300x300, returned inline as a bitmap and handled under
        // PHOTORESOULT.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("scale", "true");
        // 设置宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    public static MineInfoFragment getNewInstanse() {
        // Creates the fragment with no arguments. It needs none, because it reads the user id from
        // saved values.
        return new MineInfoFragment();

    }
}
