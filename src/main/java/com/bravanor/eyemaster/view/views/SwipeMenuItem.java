package com.bravanor.eyemaster.view.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单中的一项：背景、宽度、标题或图标
 */
public class SwipeMenuItem {
	private Context mContext;
	Drawable background;
	Drawable icon;
	String title;
	int titleSize;
	int titleColor;
	int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setIcon(int resId) {
		icon = mContext.getResources().getDrawable(resId);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** 单位sp */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/** 单位px */
	public void setWidth(int width) {
		this.width = width;
	}
}
