/*
 * Expandable list for encyclopedia entries: each WIKI item in data is one group showing its title,
 * and every group has exactly one child showing its content. Views are inflated from the two
 * layout ids only when no recycled view is offered, then rebound on every call.
 */
package com.bravanor.eyemaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravanor.eyemaster.R;
import com.bravanor.eyemaster.modle.WIKIMolde;

import java.util.List;

/**
 * 百科详情：每组标题（groupLayout 里的 id_exp_title），展开后一段内容（childLayout 本身是 TextView）
 */
public class ExpanLvAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private final List<WIKIMolde.WIKI> data;
	private final int groupLayout, childLayout;

	public ExpanLvAdapter(Context context, List<WIKIMolde.WIKI> data, int groupLayout, int childLayout) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.groupLayout = groupLayout;
		this.childLayout = childLayout;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child, so childPosition is 0 for every valid call and getChild ignores it.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getContent();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because the ids are positions, which change whenever data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(groupLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.id_exp_title)).setText(data.get(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(childLayout, parent, false);
		}
		((TextView) convertView).setText(data.get(groupPosition).getContent());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false keeps the content rows from being selectable, so taps on them do not
		// trigger child click handling.
		return false;
	}
}
