package com.bravanor.eyemaster.view.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手势翻页的ViewPager
 */
public class ControlViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public ControlViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
