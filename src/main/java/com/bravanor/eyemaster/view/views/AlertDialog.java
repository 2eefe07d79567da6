/*
 * Wraps a custom-layout Dialog whose title and buttons are set through chained calls after
 * builder. builder hides the positive and negative buttons, and setButton shows a button only once
 * it is configured. A button click runs the caller's listener and then dismisses, while a cancel
 * by back or outside touch goes to the OnCancelListener instead.
 */
package com.bravanor.eyemaster.view.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravanor.eyemaster.R;

/**
 * 自定义提示框：标题加最多三个按钮，点按钮先回调再关闭
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private View view;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		// btn_center is not hidden here, so its visibility comes from the layout until
		// setCenterButton is called.
		view.findViewById(R.id.btn_neg).setVisibility(View.GONE);
		view.findViewById(R.id.btn_pos).setVisibility(View.GONE);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// Uses 85% of the screen width: 1080 px gives 918 px. The height wraps the content.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		((TextView) view.findViewById(R.id.txt_title)).setText(title);
		return this;
	}

	public AlertDialog setCancelableOnTouch(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public AlertDialog setOnCancleListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_pos, text, listener);
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_neg, text, listener);
	}

	public AlertDialog setCenterButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_center, text, listener);
	}

	private AlertDialog setButton(int id, String text, final View.OnClickListener listener) {
		Button btn = (Button) view.findViewById(id);
		btn.setVisibility(View.VISIBLE);
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs first, so it can still read the dialog's views. A null
				// listener throws before dismiss is reached.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
