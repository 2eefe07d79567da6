/*
 * Lets the user pick an occupation from twelve check boxes and hands the choice back to the
 * calling screen. initView binds the title bar and the boxes and routes every click to onClick.
 * Tapping a box stores its index in a field and calls goBack. goBack saves the box's label under
 * "work" with UserSaveUtil, returns it as result code 1001 in a "work" extra and finishes. The
 * back icon finishes without setting a result.
 */
package com.bravanor.eyemaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 职业选择页面
 */
public class WorkSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Title-bar text views from the shared top layout; the right one is hidden.
     */
    private TextView left_tv, center_tv, right_tv;
    /**
     * Slot i holds the box with id work_check(i + 1), so the order must match the case labels in
     * onClick.
     */
    private CheckBox[] cb = new CheckBox[12];
    /**
     * Written by onClick just before goBack reads it; it is never read anywhere else.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which otherwise makes Android throw
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.work_select);
        initView();
    }

    private void initTopView() {
        TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
        tv_center.setText(getString(R.string.work_select));

        ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
    }

    public void initView() {

        initTopView();
        left_tv = (TextView) findViewById(R.id.top_left_tv);

        center_tv = (TextView) findViewById(R.id.top_center_tv);
        center_tv.setText(R.string.work_select);

        right_tv = (TextView) findViewById(R.id.top_right_tv);
        right_tv.setVisibility(View.GONE);

        left_tv.setOnClickListener(this);
        center_tv.setOnClickListener(this);

        cb[0] = (CheckBox) findViewById(R.id.work_check1);
        cb[1] = (CheckBox) findViewById(R.id.work_check2);
        cb[2] = (CheckBox) findViewById(R.id.work_check3);
        cb[3] = (CheckBox) findViewById(R.id.work_check4);
        cb[4] = (CheckBox) findViewById(R.id.work_check5);
        cb[5] = (CheckBox) findViewById(R.id.work_check6);
        cb[6] = (CheckBox) findViewById(R.id.work_check7);
        cb[7] = (CheckBox) findViewById(R.id.work_check8);
        cb[8] = (CheckBox) findViewById(R.id.work_check9);
        cb[9] = (CheckBox) findViewById(R.id.work_check10);
        cb[10] = (CheckBox) findViewById(R.id.work_check11);
        cb[11] = (CheckBox) findViewById(R.id.work_check12);

        // Must run after every slot is filled; a null slot would throw NullPointerException in the
        // loop.
        initCheckBox();
    }

    public void initCheckBox() {
        for (int i = 0; i < cb.length; i++) {
            cb[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each box maps to index id - 1, for example work_check5 sets index 4, so goBack returns
        // cb[4]'s label.
        switch (v.getId()) {
            case R.id.top_left_iv:
                finish();
                break;
            case R.id.work_check1:
                index = 0;
                goBack();
                break;
            case R.id.work_check2:
                index = 1;
                goBack();
                break;
            case R.id.work_check3:
                index = 2;
                goBack();
                break;
            case R.id.work_check4:
                index = 3;
                goBack();
                break;
            case R.id.work_check5:
                index = 4;
                goBack();
                break;
            case R.id.work_check6:
                index = 5;
                goBack();
                break;
            case R.id.work_check7:
                index = 6;
                goBack();
                break;
            case R.id.work_check8:
                index = 7;
                goBack();
                break;
            case R.id.work_check9:
                index = 8;
                goBack();
                break;
            case R.id.work_check10:
                index = 9;
                goBack();
                break;
            case R.id.work_check11:
                index = 10;
                goBack();
                break;
            case R.id.work_check12:
                index = 11;
                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * The label is saved locally before the result is set, so the choice persists even if the
     * caller ignores the result.
     */
    private void goBack() {
        UserSaveUtil.saveString(WorkSelectActivity.this, "work", cb[index].getText().toString());

        // For setResult only the extras matter; the class named here does not redirect where the
        // result goes, and the caller must check result code 1001, not RESULT_OK.
        Intent it = new Intent(this, MineFragActivity.class);
        it.putExtra("work", cb[index].getText().toString());
        setResult(1001, it);
        finish();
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
}
