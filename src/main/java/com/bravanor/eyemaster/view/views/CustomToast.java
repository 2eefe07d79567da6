package com.bravanor.eyemaster.view.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanor.eyemaster.R;

/**
 * 自定义样式的Toast
 */
public class CustomToast {

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	private static void showToast(Context context, String msg, int duration) {
		Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
		View v = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		((TextView) v.findViewById(R.id.toast_tv)).setText(msg);
		toast.setView(v);
		toast.show();
	}
}
