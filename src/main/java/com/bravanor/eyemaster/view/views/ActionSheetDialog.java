/*
 * Builds a bottom menu in a fixed order: construct it, call builder to inflate the view and create
 * the Dialog, optionally set the cancel options, add items, then show. addSheetItem only stores
 * items; show turns them into 45 dp TextView rows. Each row calls its listener with a 1-based
 * index and then dismisses the dialog. The Cancel row is part of the layout and only dismisses.
 */
package com.bravanor.eyemaster.view.views;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.eyemaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * builder must run before any setter or show, because they all use dialog or lLayout_content,
	 * which stay null until this runs.
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		// The width is the full screen width in pixels, and the gravity pins the window to the
		// bottom-left, so the sheet spans the bottom edge.
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * @param color 条目文字颜色
	 * @param listener 点击回调，which从1开始
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		// Converts 45 dp to pixels: density 1.5 gives 67.5, truncated to 67.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
				context.getResources().getDisplayMetrics());
		// Rows are appended to lLayout_content on every call, so calling show twice on one
		// instance adds the items again.
		for (int i = 0; i < sheetItemList.size(); i++) {
			// index is captured per row, so each listener reports its own position: the first item
			// reports 1.
			final int index = i + 1;
			final SheetItem item = sheetItemList.get(i);
			TextView textView = new TextView(context);
			textView.setText(item.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(context.getResources().getColor(item.color.colorRes));
			textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss. A null listener makes the click throw, and
					// the dialog then stays open.
					item.itemClickListener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		/**
		 * Each constant carries a colour resource id that show resolves into the row's text
		 * colour.
		 */
		Blue(R.color.actionsheet_blue);

		private int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}
	}
}
