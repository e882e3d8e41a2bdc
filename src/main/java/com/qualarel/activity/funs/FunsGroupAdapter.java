/*
 * Lists fan group names for a filter menu. It reads directly from the list passed to the
 * constructor, so changes to that list show after a refresh.
 */
package com.qualarel.activity.funs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualarel.activity.R;
import com.qualarel.entity.FunsGroupItem;

import java.util.List;

/**
 * 粉丝分组筛选菜单的Adapter，每行显示一个分组名称
 */
public class FunsGroupAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FunsGroupItem> list;

	public FunsGroupAdapter(Context context, List<FunsGroupItem> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row id is the position, not the group's id. Read getItem(position).getId() when the
		// server id is needed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given. The name is set on every call, so a reused
		// row never keeps the previous group's name.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fungrouplist_item, null);
		}
		TextView nametext = (TextView) convertView.findViewById(R.id.nametext);
		nametext.setText(list.get(position).getName());
		return convertView;
	}
}
