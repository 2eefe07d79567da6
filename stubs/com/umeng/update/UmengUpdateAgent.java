package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update agent: there is never a newer version. The result reaches the
 * listener on the main thread: 2 when there is no active network, else 1 (no update).
 */
public class UmengUpdateAgent {

	private static UmengUpdateListener sListener;

	/**
	 * Umeng then checks only on Wi-Fi; this ignores the flag.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		final int status = info != null && info.isConnected() ? 1 : 2;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(status, null);
				}
			}
		});
	}

	/**
	 * Umeng shows an update dialog here; this shows nothing.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
