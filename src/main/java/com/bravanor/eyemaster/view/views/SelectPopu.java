/*
 * Base for bottom popups. The constructor inflates the given layout at full width and content
 * height and hands the root to the subclass through initView(View). It then turns on focus, a
 * transparent background and a slide animation style, and the remaining methods return the popup
 * so settings can be chained.
 */
package com.bravanor.eyemaster.view.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravanor.eyemaster.R;

public abstract class SelectPopu extends PopupWindow {
private View v;
    private Activity mActivity;

    /**
     * Leaves the popup without content; layId stays 0.
     */
    public SelectPopu(){}
    public SelectPopu(Activity activity, int layId) {
        super(activity);
        mActivity =activity;
        this.layId = layId;
        // Resolves to the private Context overload, because an Activity is not a View; layId must
        // be set first since that method inflates it.
        initView(activity);
    }
    public abstract void initView(View rootView);
    private int layId;
    private void initView(Context context){
        v = LayoutInflater.from(context).inflate(layId, null);
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Runs inside the SelectPopu constructor, so fields that a subclass sets in its
        // declarations or its own constructor are not yet set inside initView.
        initView(v);
        setFocusable(true);
        canResponseBack(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
    }


    /**
     * True pairs focus with a transparent background so the popup can react to the back key and to
     * outside touches; false clears both.
     */
    public SelectPopu canResponseBack(boolean canResponse){
        if (canResponse){
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }else {
            setFocusable(false);
            setBackgroundDrawable(null);
        }
        return SelectPopu.this;
    }
    public SelectPopu setIsFocusable(boolean focusable){
        setFocusable(focusable);
        return SelectPopu.this;
    }
    public SelectPopu setOnTouchEnable(boolean enable){
        setTouchable(enable);
        return SelectPopu.this;
    }
    public SelectPopu setOnOutSideTouchEnable(boolean enable){
        setOutsideTouchable(enable);
        return SelectPopu.this;
    }
}
