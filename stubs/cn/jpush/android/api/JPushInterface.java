package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Stand-in for the JPush client (written from this app's callers): no pushes arrive. It keeps the
 * stopped state and the alias in the preferences file "jpush" (keys "stopped", "alias").
 */
public class JPushInterface {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).commit();
	}

	/** Keeps the alias, then answers code 0 (success) on the main thread. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		// This always answers success, unlike JPush, which registers the alias with its servers
		// and can answer nonzero error codes.
		prefs(context).edit().putString("alias", alias).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
