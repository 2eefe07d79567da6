package com.umeng.update;

/**
 * Stand-in for the Umeng update result listener.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
