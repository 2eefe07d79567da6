package com.bravanor.eyemaster.view.views;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行滑动后显示的菜单，菜单项下标按添加顺序
 */
public class SwipeMenu {
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
