/*
 * Shows an expandable list of entries parsed from a raw JSON resource chosen by the "type" intent
 * extra, keeping at most one group open at a time. onCreate reads the type and then calls
 * initView, which sets up the title bar, fills the shared data list through getData and attaches
 * it to an ExpanLvAdapter under an image header. Tapping the last group does not expand it; it
 * calls joinQQGroup, which opens QQ's join-group page or shows a toast when that fails. Pause and
 * resume forward to the analytics and push SDKs.
 */
package com.bravanor.eyemaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.adapter.ExpanLvAdapter;
import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.modle.WIKIMolde;
import com.bravanor.eyemaster.utils.Constant;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WIKIDetailActivity extends BaseActivity {
    /**
     * Set from the "type" extra; it picks which "wiki_" raw resource getData parses.
     */
    int type;


    /**
     * Group position of the last expanded group, or -1 before any group has been expanded.
     */
    private int lastGroupId = -1;

    ExpandableListView listView;
    /**
     * Shared by reference with the adapter and the group-click listener; filled once by getData.
     */
    List<WIKIMolde.WIKI> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_detail);
        // Defaults to 0 when the extra is missing, which makes getData look up "wiki_0".
        type = getIntent().getIntExtra("type", 0);
        initView();
    }


    private void initView() {
        initTopView();
        // The data is filled before the adapter is attached, so the first layout already has every
        // entry and no change notification is needed.
        getData();
        listView = (ExpandableListView) findViewById(R.id.id_wiki_detail_lv);
        // The header is added before setAdapter, which older Android versions require; group
        // positions passed to the listeners below are not shifted by it.
        listView.addHeaderView(getLayoutInflater().inflate(R.layout.wiki_img, null));
        listView.setAdapter(new ExpanLvAdapter(WIKIDetailActivity.this, data,
                R.layout.exp_title, R.layout.wiki_tv));
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            public void onGroupExpand(int groupPosition) {
                // Keeps only one group open: with group 2 open, expanding group 4 collapses 2 and
                // stores 4; expanding the stored group again skips the collapse.
                if (lastGroupId != -1 && lastGroupId != groupPosition) {
                    listView.collapseGroup(lastGroupId);
                }
                lastGroupId = groupPosition;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // With 5 groups, only position 4 opens QQ, and returning true consumes the click
                // so that group never expands; on an empty list size() - 1 is -1 and no position
                // matches.
                if (groupPosition == data.size() - 1) {
                    joinQQGroup(Constant.QQ_GROUP_KEY);
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /****************
     * 打开QQ加群页面，未安装QQ或QQ版本不支持时给出提示
     *****************/
    public boolean joinQQGroup(String key) {
        // Stays false when QQ is missing or startActivity throws, so the return value tells
        // whether the page was opened.
        boolean started = false;
        if (!Tools.hasApp(this, "com.tencent.mobileqq")) {
            CustomToast.showToast(this, "请先安装QQ");
        } else {
            Intent intent = new Intent();
            intent.setData(Uri
                    .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                            + key));
            try {
                startActivity(intent);
                started = true;
            } catch (Exception e) {
                CustomToast.showToast(this, "您的QQ版本不支持此功能");
            }
        }
        return started;
    }

    private void getData() {
        // Reads the raw JSON text, parses it into a WIKIMolde and appends that model's list to
        // data.
        data.addAll(JsonUtils.shareJsonUtils()
                .parseJson2Obj(
                        Tools.getJSON(this,
                                Tools.getResId(this, "raw", "wiki_" + type)),
                        WIKIMolde.class).getData());
    }

    private void initTopView() {
        TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
        tv_center.setText(getString(R.string.WIKI));

        ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
