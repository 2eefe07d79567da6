/*
 * Generic list adapter with a single layout: subclasses implement the three-argument getView to
 * fill a row through a ViewHolder, while this class handles counting, item lookup and row
 * recycling.
 */
package com.bravanor.eyemaster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用单布局适配器；直接使用传入的 List，修改后调用 notifyDataSetChanged 即可
 */
public abstract class AllAdapter<T> extends BaseAdapter {
	private final Context context;
	private final int layoutId;
	private final List<T> data;

	public AllAdapter(Context context, int layoutId, List<T> data) {
		this.context = context;
		this.layoutId = layoutId;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list indices, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewHolder.get inflates layoutId only when convertView is null; otherwise it reuses the
		// holder stored in the view's tag.
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		getView(data.get(position), holder, position);
		return holder.getConvertView();
	}

	public abstract void getView(T t, ViewHolder holder, int position);
}
