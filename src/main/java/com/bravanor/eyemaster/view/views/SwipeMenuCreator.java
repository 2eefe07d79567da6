package com.bravanor.eyemaster.view.views;

/**
 * Menu creator, used to add menu items when swipe.
 */
public interface SwipeMenuCreator {
	/**
	 * Called to fill the given menu with items.
	 */
	public abstract void create(SwipeMenu menu);
}
