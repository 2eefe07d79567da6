/*
 * Shows a paged guide before a test or training screen, chosen by the "type" extra. Types 1 and 2
 * lead to AstActivity or EyesTestActivity, type 3 offers an audio or video choice, and type 4
 * offers an image picker. intIntent sets the title, button text and target Intent first, and
 * initTopView then shows that title. For types 1 and 2, a dialog picks which page to drop before
 * initData builds the pages. initRes fills mViews and the pager, and intiDot adds one dot per
 * page. The dots and the pager stay in sync through each other's listeners. The next button walks
 * through the pages and, past the last one, calls startActivity().
 */
package com.bravanor.eyemaster;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.adapter.AllAdapter;
import com.bravanor.eyemaster.adapter.GuidePagerAdapter;
import com.bravanor.eyemaster.adapter.ViewHolder;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.view.views.AlertDialog;
import com.bravanor.eyemaster.view.views.SelectPopu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuideActivity extends BaseActivity implements OnClickListener {

    private RadioGroup group;
    private ViewPager mPager;
    private TextView tv_start;
    private GuidePagerAdapter adapter;
    /** 所有ViewPager显示的View */
    private List<View> mViews = new ArrayList<View>();
    /**
     * 所要显示的ViewPager的图片资源 <br>
     * 其中，资源 1:散光测试 2：视力测试 3：眼保健操 4:视疲减缓
     */
    private List<Integer> res, retardResIds;
    /** ViewPager 每一页的内容 */
    private List<String> strs;
    /**
     * 散光，视力测试
     */
    private int type;
    /**
     * Set by intIntent for types 1 to 4 only; it stays null otherwise. initTopView reads it, so
     * intIntent must run first.
     */
    private String title;
    /** 选择框 */
    private SelectPopu popu;
    AlertDialog voiceChoose;
    /**
     * Set by intIntent only for types 1 and 2, so it stays null for other types until
     * doVoiceSelect reassigns it.
     */
    Intent it = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Without an extra, the guide behaves as type 1.
        type = getIntent().getIntExtra("type", 1);
        group = (RadioGroup) findViewById(R.id.id_guide_rg);
        mPager = (ViewPager) findViewById(R.id.id_guide_pager);
        tv_start = (TextView) findViewById(R.id.id_goNext);
        tv_start.setOnClickListener(this);
        findViewById(R.id.id_justGo).setOnClickListener(this);
        intIntent();
        initTopView();
        // Types 1 and 2 build no pages until a dialog button is pressed. Each button removes one
        // page by index before the dots are created.
        if (type == 1 || type == 2) {
            new AlertDialog(this)
            .builder()
            .setCancelableOnTouch(false)
            .setTitle("选择测试方式")
            .setPositiveButton("戴镜测试", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the page at index 0 from both the image list and the text list. The
                    // other button removes index 1 instead.
                    initData(0);
                    intiDot(res.size());
                }
            })
            .setCenterButton("裸眼测试", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData(1);
                    intiDot(res.size());
                }
            }).setOnCancleListener(new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling closes the guide, because no pages exist yet to show.
                    finish();
                }
            })
            .show();
        } else {
            // -1 removes nothing, because the type 3 and 4 branches of initData never call remove.
            initData(-1);
            intiDot(res.size());
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // intiDot gives each dot its page index as its view id, so checkedId can be used
                // directly as the page number.
                mPager.setCurrentItem(checkedId);
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Dots are hidden when there is only one page. The null check covers a position
                // that has no matching dot.
                if (group.getVisibility() == View.VISIBLE) {
                    RadioButton r = (RadioButton) group.getChildAt(position);
                    if (r != null) {
                        r.setChecked(true);
                    }
                }
                // On the last page, the button text changes to the ready-to-go text for a test or
                // for training.
                if (position == mViews.size() - 1) {
                    if (type == 1 || type == 2) {
                        tv_start.setText(GuideActivity.this.getString(R.string.readyGoTest));
                    } else {
                        tv_start.setText(GuideActivity.this.getString(R.string.readyGoTrain));
                    }
                } else {
                    if (type == 1 || type == 2) {
                        tv_start.setText(GuideActivity.this.getString(R.string.readyTest));
                    } else {
                        tv_start.setText(GuideActivity.this.getString(R.string.readyTrain));
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void intIntent() {
        switch (type) {
            case 1:
                title = "散光测试";
                tv_start.setText(getString(R.string.readyTest));
                it = new Intent(GuideActivity.this, AstActivity.class);
                break;
            case 2:
                title = "视力测试";
                tv_start.setText(getString(R.string.readyTest));
                it = new Intent(GuideActivity.this, EyesTestActivity.class);
                break;
            case 3:
                title = "眼保健操";
                tv_start.setText(getString(R.string.readyTrain));
                break;
            case 4:
                title = "视疲减缓";
                tv_start.setText(getString(R.string.readyTrain));
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the dot group with one RadioButton per page, using ids 0 to num-1, and checks the
     * one at the current page. For example, num 3 gives ids 0, 1 and 2. With 0 or 1 page, the
     * group is hidden instead.
     */
    public void intiDot(int num) {
        if (num > 1) {
            int curr = mPager.getCurrentItem();
            group.setVisibility(View.VISIBLE);
            group.removeAllViews();
            RadioButton rb;
            for (int i = 0; i < num; i++) {
                rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.dot, null);
                rb.setId(i);
                if (i == curr)
                    rb.setChecked(true);
                group.addView(rb);
            }
        } else {
            group.setVisibility(View.GONE);
        }
    }

    /**
     * @param removeIndex
     *            要移除的页面 index
     */
    private void initData(int removeIndex) {
        switch (type) {
            case 1:
                res = Tools.getResArray(this, R.array.guide_ast_res);
                strs = new ArrayList<String>();
                strs.addAll(Arrays.asList(getResources().getStringArray(R.array.guide_ast)));
                // removeIndex is a primitive int, so List.remove(int) removes by position, not by
                // value. Both lists lose the same index, which keeps each image paired with its
                // text.
                res.remove(removeIndex);
                strs.remove(removeIndex);
                initRes();
                break;
            case 2:
                res = Tools.getResArray(this, R.array.guide_test_res);
                strs = new ArrayList<String>();
                strs.addAll(Arrays.asList(getResources().getStringArray(R.array.guide_test)));
                res.remove(removeIndex);
                strs.remove(removeIndex);
                initRes();
                break;
            case 3:
                res = Tools.getResArray(this, R.array.guide_voice_res);
                strs = new ArrayList<String>();
                strs.addAll(Arrays.asList(getResources().getStringArray(R.array.guide_voice)));
                initRes();
                break;
            case 4:
                res = Tools.getResArray(this, R.array.guide_retard_res);
                strs = new ArrayList<String>();
                strs.addAll(Arrays.asList(getResources().getStringArray(R.array.guide_retard)));
                retardResIds = new ArrayList<Integer>();
                // Only type 4 fills retardResIds. initPopuGrid reads it, and doImgSelect is
                // reached only for type 4.
                retardResIds.addAll(Tools.getResArray(this, R.array.retard_res));
                initRes();
                break;

            default:
                break;
        }
    }

    private void initRes() {
        // Pairs res.get(i) with strs.get(i), so strs must have at least as many entries as res.
        for (int i = 0; i < res.size(); i++) {
            View v = getLayoutInflater().inflate(R.layout.guide_iv, null);
            ImageView iv = (ImageView) v.findViewById(R.id.id_enter_iv);
            iv.setImageResource(res.get(i));
            TextView tv = (TextView) v.findViewById(R.id.id_guide_content);
            tv.setText(strs.get(i));
            // mViews is never cleared here. Its size is the page count used by onClick and
            // onPageSelected.
            mViews.add(v);
        }
        adapter = new GuidePagerAdapter(mViews);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);
    }

    private void doVoiceSelect() {
        // The dialog is built once and kept. Later calls only show it again if it is not already
        // showing.
        if (voiceChoose == null) {
            voiceChoose = new AlertDialog(this).builder()
                    .setTitle("请选择眼保健操方式").setPositiveButton("听音频", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each button starts its screen without finishing the guide, so the
                            // dialog can be used again on return.
                            it = new Intent(GuideActivity.this, NewVoiceActivity.class);
                            startActivity(it);
                        }
                    }).setCenterButton("看视频", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            it = new Intent(GuideActivity.this, VideoDownloadActiviity.class);
                            startActivity(it);
                        }
                    });
            voiceChoose.show();
        } else {
            if (!voiceChoose.isShowing()) {
                voiceChoose.show();
            }
        }
    }

    private void doImgSelect() {
        // The popup is created once. Its initView hook fills the grid through initPopuGrid.
        if (popu == null) {
            popu = new SelectPopu(this, R.layout.hor_gridview) {

                @Override
                public void initView(View v) {
                    initPopuGrid(v);
                }
            };
        }
        popu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @SuppressLint("NewApi")
    private void initPopuGrid(View v) {
        GridView gridView = (GridView) v.findViewById(R.id.id_select_grid);
        // The grid width is the image count times (Tools.dip2px(this, 100) + Tools.dip2px(this,
        // 5)). For example, 3 images with results of 200 and 10 give 3 × 210 = 630 px, wide enough
        // for every column and its spacing.
        LinearLayout.LayoutParams params = new LayoutParams(retardResIds.size()
                * (Tools.dip2px(this, 100) + Tools.dip2px(this, 5)), LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(Tools.dip2px(this, 100));
        gridView.setHorizontalSpacing(Tools.dip2px(this, 5));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // One column per image keeps all images in a single horizontal row.
        gridView.setNumColumns(retardResIds.size());
        gridView.setAdapter(new AllAdapter<Integer>(this, R.layout.grid_iv, retardResIds) {

            @Override
            public void getView(Integer t, ViewHolder holder, int position) {
                ImageView imageView = holder.getView(R.id.id_iv);
                imageView.setImageResource(t);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GuideActivity.this, RetardActivity.class);
                // The clicked position picks the drawable by name; for example, position 2
                // resolves "retared_img_pull_2". The resolved id is passed as "resID".
                int imgResId = Tools.getResId(GuideActivity.this, "drawable",
                        "retared_img_pull_" + position);
                intent.putExtra("resID", imgResId);
                startActivity(intent);
                // The guide finishes once RetardActivity is started, and the popup is dismissed
                // after that.
                finish();
                popu.dismiss();
            }
        });
    }

    private void initTopView() {
        TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
        tv_center.setText(title);
        ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_justGo:
                startActivity();
                break;
            case R.id.id_goNext:
                // Moves forward one page. For example, with 4 pages, page 2 goes to page 3, while
                // on page 3 the target screen starts.
                if (mPager.getCurrentItem() < mViews.size() - 1) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                } else {
                    startActivity();
                }
                break;
            case R.id.top_left_iv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Type 3 opens the audio/video dialog and type 4 opens the image popup. Types 1 and 2 start
     * the Intent prepared by intIntent and close the guide, and any other type does nothing.
     */
    private void startActivity() {
        if (type == 3) {
            doVoiceSelect();
        } else if (type == 4) {
            doImgSelect();
        } else {
            if (it != null)
                switch (type) {
                    case 1:
                        startActivity(it);
                        finish();
                        break;
                    case 2:
                        startActivity(it);
                        finish();
                        break;
                    default:
                        break;
                }
        }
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
