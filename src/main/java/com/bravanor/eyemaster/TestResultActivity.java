/*
 * Shows the result screen for one of four flows, picked by the "type" extra: 1 is the astigmatism
 * test, 2 the vision test, 3 eye exercises and 4 fatigue relief. onCreate loads stored values from
 * UserSaveUtil into fields, binds the views, and fills them per type. It then posts the result to
 * the server if the network is up. The "beat other users" percentage is a random number whose band
 * depends on the worse eye's degree. Buttons close this screen, either with the flow activity
 * through its static mInstance or with a result code for the caller; on the tests, the update
 * button resubmits the measured values.
 */
package com.bravanor.eyemaster;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

/**
 * 结果dialog
 */
public class TestResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * setBg casts this layout's background to GradientDrawable, so the layout must give it a shape
     * drawable.
     */
    private LinearLayout topLay;
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_left_title;
    private TextView tv_right_title;
    private TextView tv_astleft;
    private TextView tv_astright;
    private TextView tv_astleft_title;
    private TextView tv_astright_title;
    private TextView tv_result;
    private TextView tv_moreThan;
    private TextView tv_name;
    private ImageView iv_head;
    private TextView tv_time;
    private ImageView iv;
    private TextView tv_home;
    private TextView tv_share;
    private TextView tv_again;
    private TextView tv_up;
    private LinearLayout contentLay;
    private TextView tv_title;
    /**
     * Expected values are 1 to 4; with any other value setData leaves the title empty and fills no
     * result fields.
     */
    private int type = 0;
    /**
     * These four are set only for types 1 and 2 and stay null otherwise; getParams sends them when
     * updating.
     */
    private String rightData;
    private String leftData;
    private String rightDataStr;
    private String leftDataStr;
    /**
     * Defaults stay until a successful server reply replaces them; the share screen receives one
     * of them as "num".
     */
    private String money = "20";
    private String count = "10";
    /**
     * Holds the percentage text with its sign, e.g. "72%", for setMore.
     */
    private String more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lay);
        type = getIntent().getIntExtra("type", 0);
        // initData must run before setData because isTest reads leftDataStr and rightDataStr, and
        // initView must run before setData because every fill step writes to the bound views.
        initData();
        initView();
        setData();
        // The first submission is not an update, so getParams sends type "2" for the tests and no
        // measured values.
        getNetData(false);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Type 1 reads the "Axi" keys and the plural "Degrees" keys, which setAstData also reads;
        // type 2 reads the "Count" keys and the singular "Degree" keys.
        if (type == 1) {
            rightData = (UserSaveUtil.getString(getApplicationContext(), "rightAxi"));
            leftData = (UserSaveUtil.getString(getApplicationContext(), "leftAxi"));
            rightDataStr = (UserSaveUtil.getString(getApplicationContext(), "rightDegrees"));
            leftDataStr = (UserSaveUtil.getString(getApplicationContext(), "leftDegrees"));
        } else if (type == 2) {
            rightData = (UserSaveUtil.getString(getApplicationContext(), "rightCount"));
            leftData = (UserSaveUtil.getString(getApplicationContext(), "leftCount"));
            rightDataStr = (UserSaveUtil.getString(getApplicationContext(), "rightDegree"));
            leftDataStr = (UserSaveUtil.getString(getApplicationContext(), "leftDegree"));
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.top_center_tv);
        tv_left = (TextView) findViewById(R.id.id_dialog_OS); // 左眼
        tv_right = (TextView) findViewById(R.id.id_dialog_OD); // 右眼
        tv_left_title = (TextView) findViewById(R.id.id_dialog_OSTitle); // 左眼
        tv_right_title = (TextView) findViewById(R.id.id_dialog_ODTitle); // 右眼

        tv_astleft = (TextView) findViewById(R.id.id_dialog_astLeft); // 散光左
        tv_astright = (TextView) findViewById(R.id.id_dialog_astRight); // 散光右

        tv_astleft_title = (TextView) findViewById(R.id.id_dialog_astLeftTitle); // 散光左
        tv_astright_title = (TextView) findViewById(R.id.id_dialog_astRightTitle); // 散光右

        tv_result = (TextView) findViewById(R.id.id_dialog_resTv); // 结果
        tv_moreThan = (TextView) findViewById(R.id.id_dialog_moreThanTv); // 打败用户
        tv_name = (TextView) findViewById(R.id.id_dialog_name); // 昵称
        iv_head = (ImageView) findViewById(R.id.id_dialog_head); // 头像
        tv_time = (TextView) findViewById(R.id.id_dialog_time); // 时间
        iv = (ImageView) findViewById(R.id.id_dialog_img); // 图片

        tv_home = (TextView) findViewById(R.id.id_home); // 首页
        tv_share = (TextView) findViewById(R.id.id_share); // 分享
        tv_again = (TextView) findViewById(R.id.id_again); // 再次测试
        tv_up = (TextView) findViewById(R.id.id_up); // 更新数值

        topLay = (LinearLayout) findViewById(R.id.id_dialog_top_lay);
        contentLay = (LinearLayout) findViewById(R.id.id_dialog_content_lay);

        // Only these four views respond to clicks; onClick dispatches on their ids.
        setClickListener(tv_home, tv_up, tv_share, tv_again);
    }

    /**
     * 设置点击监听
     */
    private void setClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 设置数据
     */
    private void setData() {
        String title = "";
        // Header and colours are set for every type, before the per-type content.
        setHead();
        setBg();
        switch (type) {
            case 1:
                title = "散光测试";
                isTest();
                break;
            case 2:
                title = "视力测试";
                isTest();
                break;
            case 3:
                title = "眼保健操";
                isTrain();
                break;
            case 4:
                title = "视疲减缓";
                isRetard();
                break;
        }
        // For a type outside 1 to 4 the title stays the empty string.
        tv_title.setText(title);
    }

    /**
     * 设置背景
     */
    private void setBg() {
        GradientDrawable myGrad = (GradientDrawable) topLay.getBackground();
        // Resource names are built from the type, e.g. type 2 needs colors "result_top_bg_2" and
        // "result_content_bg_2" and drawable "result_img_2", so every type reaching here needs all
        // three.
        int color = Tools.getResId(this, "color", "result_top_bg_" + type);
        myGrad.setColor(getResources().getColor(color));
        contentLay.setBackgroundColor(getResources().getColor(Tools.getResId(this, "color", "result_content_bg_" + type)));
        iv.setImageResource(Tools.getResId(this, "drawable", "result_img_" + type));
    }

    /**
     * 设置头像信息
     */
    private void setHead() {
        tv_name.setText(UserSaveUtil.getString(getApplicationContext(),
                "nick"));
        EyeApplication.imageLoader.displayImage(UserSaveUtil.getString(getApplicationContext(),
                        "head"), iv_head,
                EyeApplication.options, null);
        // Shows the time the screen opened, not a stored test time; the share intent copies this
        // text.
        tv_time.setText(Tools.getCurFormatTime("MM/dd HH:mm"));
    }

    /**
     * 是否是散光或视力
     */
    private void isTest() {
        int left = 0;
        int right = 0;
        // For type 1 the large fields show the astigmatism degrees under astigmatism titles, and
        // the small fields show the vision degrees under OS/OD titles.
        if (type == 1) {
            tv_left.setText(leftDataStr + "");
            tv_right.setText(rightDataStr + "");

            tv_left_title.setText(getString(R.string.ast_left));
            tv_right_title.setText(getString(R.string.ast_right));
            tv_astleft_title.setText(getString(R.string.OS));
            tv_astright_title.setText(getString(R.string.OD));

            String leftDe = UserSaveUtil.getString(getApplicationContext(), "leftDegree");
            String rightDe = UserSaveUtil.getString(getApplicationContext(), "rightDegree");

            // Any value containing "+" counts as 700, so "600+" lands in the top band.
            left = Tools.paserInt(leftDe.contains("+") ? "700" : leftDe);
            right = Tools.paserInt(rightDe.contains("+") ? "700" : rightDe);

            // A parsed zero shows the "not tested" text instead of the stored string.
            if (left == 0) {
                tv_astleft.setText(getString(R.string.noTest));
            } else {
                tv_astleft.setText(leftDe);
            }

            if (right == 0) {
                tv_astright.setText(getString(R.string.noTest));
            } else {
                tv_astright.setText(rightDe);
            }
        } else {
            // Type 2 applies the same "+" rule to the freshly tested degrees; these strings must
            // be non-null or contains() throws.
            left = (Tools.paserInt(leftDataStr.contains("+") ? "700"
                    : leftDataStr));
            right = (Tools.paserInt(rightDataStr.contains("+") ? "700"
                    : rightDataStr));
            tv_left.setText(leftDataStr + "");
            tv_right.setText(rightDataStr + "");
            setAstData();

        }

        // The worse eye decides the result, e.g. left 250 and right 450 give max 450: result index
        // 2, a 50 to 60 percentage, and the "more than" wording.
        int max = left > right ? left : right;
        setResultStr(max, R.array.eyetest_result);
        more = returnResMore(max) + "%";
        // Only above 600 does the wording switch to the "less than" strings.
        if (max > 600) {
            setMore(getString(R.string.leastThan), more, getString(R.string.leastThanStr));
        } else {
            setMore(getString(R.string.moreThan), more, getString(R.string.moreThanStr));
        }
    }

    /**
     * 结果文字提示
     *
     * @param max
     */
    private void setResultStr(int max, int arrayId) {
        String[] result = getResources().getStringArray(arrayId);
        int index = 0;
        // Bands: up to 200 gives 0, 201 to 400 gives 1, 401 to 600 gives 2, above 600 gives 3, so
        // the array needs at least four entries; negative values fall into band 0.
        if (max <= 200) {
            index = 0;
        }
        if (max > 200 && max <= 400) {
            index = 1;
        }
        if (max > 400 && max <= 600) {
            index = 2;
        }
        if (max > 600) {
            index = 3;
        }
        tv_result.setText(result[index]);
    }

    /**
     * 返回打败用户
     *
     * @param max
     * @return
     */
    private int returnResMore(int max) {
        // Up to 100 returns a fixed 95; above that the random range is 90-95 up to 150, 80-90 up
        // to 175, 70-80 up to 225, 60-70 up to 300, 50-60 up to 600, and 60-70 above 600. For
        // example, 160 draws from 80 to 90.
        return max > 100 ? (max > 100 && max <= 150 ? Tools.getRandomInt(90, 95) : max > 150
                && max <= 175 ? Tools.getRandomInt(80, 90) : max > 175 && max <= 225 ?
                Tools.getRandomInt(70, 80) : max > 225 && max <= 300 ? Tools.getRandomInt(60, 70) :
                max > 300 && max <= 600 ? Tools.getRandomInt(50, 60) : max > 600 ?
                        Tools.getRandomInt(60, 70) : 0) : 95;
    }


    /**
     * 是否是训练
     */
    private void isTrain() {
        // Exercises use the stored vision degrees with the same "+" as 700 rule.
        int left = (Tools.paserInt(UserSaveUtil.getString(getApplicationContext(), "leftDegree").contains("+") ? "700"
                : UserSaveUtil.getString(getApplicationContext(), "leftDegree")));
        int right = (Tools.paserInt(UserSaveUtil.getString(getApplicationContext(), "rightDegree").contains("+") ? "700"
                : UserSaveUtil.getString(getApplicationContext(), "rightDegree")));

        String[] result = getResources().getStringArray(R.array.retard_result);
        // The result text is a random entry of the fatigue-relief array, not tied to the degrees.
        int index = Tools.getRandomInt(0, 2);
        tv_result.setText(result[index]);
        // left is reused as the larger of the two degrees before the percentage is drawn.
        left = left > right ? left : right;
        more = returnResMore(left) + "%";
        // Unlike isTest, the "more than" wording is used even above 600.
        setMore(getString(R.string.moreThan), more, getString(R.string.moreThanStr));
        // These two calls fill all four value fields from stored keys.
        setAstData();
        setDegree();
    }

    /**
     * 设置打败用户描述
     *
     * @param before
     * @param more
     * @param after
     */
    private void setMore(String before, String more, String after) {
        // Only the percentage part is enlarged 1.5 times: with a 4-character before and "72%", the
        // span covers characters 4 to 7.
        SpannableString msp = new SpannableString(before
                + more + after);
        msp.setSpan(new RelativeSizeSpan(1.5f), before.length(), before.length()
                + more.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_moreThan.setText(msp);
    }

    /**
     * 是否是视疲减缓
     */
    private void isRetard() {
        String[] result = getResources().getStringArray(R.array.retard_result);
        // The "index" extra, defaulting to 0, picks the result text, the button label and the
        // percentage band together.
        int index = getIntent().getIntExtra("index", 0);
        tv_result.setText(result[index]);
        // These exact labels are compared in onClick to choose the result code.
        tv_up.setText(index == 2 ? "再次训练" : "下一节");
        tv_up.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_next_anim), null,
                null);
        more = returnRetardMore(index) + "%";
        setMore(getString(R.string.retardMore), more, getString(R.string.moreThanStr));
        setAstData();
        setDegree();
    }

    /**
     * 视疲减缓打败用户
     *
     * @param index
     * @return
     */
    private int returnRetardMore(int index) {
        // An index outside 0 to 2 leaves 0, giving "0%".
        int randomInt = 0;
        switch (index) {
            case 0:
                randomInt = Tools.getRandomInt(50, 65);
                break;
            case 1:
                randomInt = Tools.getRandomInt(65, 85);
                break;
            case 2:
                randomInt = Tools.getRandomInt(85, 99);
                break;
        }
        return randomInt;
    }

    /**
     * 设置度数
     */
    private void setDegree() {
        // 获取左右眼
        String leftDe = UserSaveUtil.getString(getApplicationContext(), "leftDegree");
        // An empty stored vision degree shows "not tested".
        String rightDe = UserSaveUtil.getString(getApplicationContext(), "rightDegree");
        if (Tools.isEmpty(leftDe)) {
            tv_left.setText(getString(R.string.noTest));
        } else {
            tv_left.setText(leftDe);
        }
        if (Tools.isEmpty(rightDe)) {
            tv_right.setText(getString(R.string.noTest));
        } else {
            tv_right.setText(rightDe);
        }
    }

    /**
     * 设置散光
     */
    private void setAstData() {
        // 获取左右眼
        String leftDe = UserSaveUtil.getString(getApplicationContext(), "leftDegrees");
        // Reads the plural "Degrees" keys, the same ones type 1 loads into leftDataStr and
        // rightDataStr.
        String rightDe = UserSaveUtil.getString(getApplicationContext(), "rightDegrees");
        if (Tools.isEmpty(leftDe)) {
            tv_astleft.setText(getString(R.string.noTest));
        } else {
            tv_astleft.setText(leftDe);
        }
        if (Tools.isEmpty(rightDe)) {
            tv_astright.setText(getString(R.string.noTest));
        } else {
            tv_astright.setText(rightDe);
        }
    }

    @Override
    public void onBackPressed() {
        // The flow activity for the current type is closed through its static mInstance, which
        // must be non-null, before this one; with any other type only this screen closes.
        switch (type) {
            case 1:
                AstActivity.mInstance.finish();
                break;
            case 2:
                EyesTestActivity.mInstance.finish();
                break;
            case 3:
                NewVoiceActivity.mInstance.finish();
                break;
            case 4:
                RetardActivity.mInstance.finish();
                break;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_home: // 首页
                // Home does the same closing as the back key.
                switch (type) {
                    case 1:
                        AstActivity.mInstance.finish();
                        break;
                    case 2:
                        EyesTestActivity.mInstance.finish();
                        break;
                    case 3:
                        NewVoiceActivity.mInstance.finish();
                        break;
                    case 4:
                        RetardActivity.mInstance.finish();
                        break;
                }
                finish();
                break;
            case R.id.id_again: // 再次测试
                // Types 1 and 2 return result code 2 and type 4 returns 1 to the caller's
                // onActivityResult; type 3 instead closes the exercise activity directly.
                switch (type) {
                    case 1:
                        setResult(2, new Intent(this, AstActivity.class));
                        break;
                    case 2:
                        setResult(2, new Intent(this, EyesTestActivity.class));
                        break;
                    case 3:
                        NewVoiceActivity.mInstance.finish();
                        break;
                    case 4:
                        setResult(1, new Intent(this, RetardActivity.class));
                        break;
                }
                finish();
                break;
            case R.id.id_up: // 更新/下一节/再次训练
                // The label only equals these strings after isRetard set it; for other types the
                // layout's own text leads to the update branch.
                if (((TextView) v).getText().equals("下一节")) {
                    // "Next section" returns code 2 and "train again" returns code 3.
                    setResult(2, new Intent(this, RetardActivity.class));
                    finish();
                } else if (((TextView) v).getText().equals("再次训练")) {
                    setResult(3, new Intent(this, RetardActivity.class));
                    finish();
                } else {
                    // Resubmits with isUp true, which for the tests sends type "1" and the
                    // measured values.
                    getNetData(true);
                }
                break;
            case R.id.id_share: // 分享
                Intent intent = new Intent(this, ShareActivity.class);
                // Tests share the server's count and training shares money; either may still be
                // its default if no reply arrived.
                if (type == 1 || type == 2) {
                    intent.putExtra("num", count);
                } else {
                    intent.putExtra("num", money);
                }
                intent.putExtra("type", type);
                // The share screen gets the displayed texts, so it shows the same random
                // percentage as this screen.
                intent.putExtra("des", tv_result.getText().toString());
                intent.putExtra("moreThan", tv_moreThan.getText().toString());
                intent.putExtra("time", tv_time.getText().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取网络
     */
    private void getNetData(boolean isUp) {
        // When offline nothing is sent and no message is shown.
        if (Tools.isNetWorkConnected(this)) {
            getData(isUp);
        }
    }

    /**
     * 提交结果并获取数据
     */
    private void getData(final boolean isUp) {
        // The first submission shows the progress dialog with an empty message; an update shows
        // the updating text.
        final ProgressDialog dialog = Tools.showProgress(this, isUp ? "正在更新..." : "");
        switch (type) {
            case 1: // 散光
            case 2: // 视力
                HttpUrlUtils.doTest(this, "test", getParams(isUp),
                        new HttpReqListener() {

                            @Override
                            public void onSucces(Object tag, String json) {
                                String[] res = Tools.addExp(json, TestResultActivity.this);
                                // Tests take the third element, so the length check needs more
                                // than two entries.
                                if (res != null && res.length > 2) {
                                    count = res[2];
                                }
                                // Toasts appear only for the update, not for the automatic
                                // submission.
                                if (isUp) {
                                    CustomToast.showToast(getApplicationContext(), "更新成功。");
                                }
                                // The dialog is dismissed on both success and failure, so it
                                // cannot stay open after a reply.
                                dialog.dismiss();
                            }

                            @Override
                            public void onFail(Object tag, String json) {
                                if (isUp) {
                                    CustomToast.showToast(getApplicationContext(), "更新失败。");
                                }
                                dialog.dismiss();
                            }
                        });
                break;
            case 3: // 眼保健操
            case 4: // 视疲减缓
                HttpUrlUtils.doTrain(this, "train", getParams(isUp),
                        new HttpReqListener() {

                            @Override
                            public void onSucces(Object tag, String json) {
                                String[] res = Tools.addExp(json, TestResultActivity.this);
                                // Training takes the first element into money.
                                if (res != null && res.length > 0) {
                                    money = res[0];
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onFail(Object tag, String json) {
                                dialog.dismiss();
                            }
                        });
                break;
        }
    }

    private RequestParams getParams(boolean isUp) {
        RequestParams params = new RequestParams();
        // User id and phone are sent for every type.
        params.put("userId", UserSaveUtil.getString(this, "id"));
        params.put("phone", UserSaveUtil.getString(this, "phone"));
        switch (type) {
            case 1:
                // Tests send type "1" when updating and "2" otherwise; eyeType is "2" for
                // astigmatism and "1" for vision, and the measured values go only with updates.
                params.put("type", isUp ? "1" : "2");
                params.put("eyeType", "2");
                if (isUp) {
                    params.put("rightDegree", rightDataStr);
                    params.put("rightCount", rightData);
                    params.put("leftDegree", leftDataStr);
                    params.put("leftCount", leftData);
                }
                break;
            case 2:
                params.put("type", isUp ? "1" : "2");
                params.put("eyeType", "1");
                if (isUp) {
                    params.put("rightDegree", rightDataStr);
                    params.put("rightCount", rightData);
                    params.put("leftDegree", leftDataStr);
                    params.put("leftCount", leftData);
                }
                break;
            case 3:
                // Exercises always send "2" and fatigue relief "1", with no values; isUp has no
                // effect here.
                params.put("type", "2");
                break;
            case 4:
                params.put("type", "1");
                break;
        }
        return params;
    }

    @Override
    protected void onPause() {
        // The analytics and push SDK pause calls run after super.onPause and are paired with the
        // resume calls in onResume.
        super.onPause();
        // 友盟
        MobclickAgent.onPause(this);
        // 极光
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        // The SDK resume calls run after super.onResume, balancing the pause calls.
        super.onResume();
        // 友盟
        MobclickAgent.onResume(this);
        // 极光
        JPushInterface.onResume(this);
    }
}
