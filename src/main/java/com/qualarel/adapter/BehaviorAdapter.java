/*
 * Feeds a list of Behavior entries to a list view, one row per entry, with a title, two join
 * figures and a LineView chart. When a convertView is passed in it is reused, but its child views
 * are looked up again on each bind. setList must be called before the adapter is used. The
 * WindowManager given to setManager is passed to each chart when its row is bound.
 */
package com.qualarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualarel.activity.R;
import com.qualarel.entity.Behavior;
import com.qualarel.view.statis.LineView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BehaviorAdapter extends BaseAdapter {
	private Context myContext;
	private LayoutInflater inflater;
	/**
	 * Null until setList runs, and getCount and getView read it with no check.
	 */
	List<Behavior> list;
	private WindowManager manager;

	public BehaviorAdapter(Context context) {
		this.myContext = context;
		inflater = LayoutInflater.from(myContext);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.behavior_list_item, null);
		}
		TextView behavior_title = (TextView) convertView
				.findViewById(R.id.behavior_title);
		TextView join_num = (TextView) convertView.findViewById(R.id.join_num);
		TextView join_du = (TextView) convertView.findViewById(R.id.join_du);

		LineView lineView = (LineView) convertView
				.findViewById(R.id.behavior_line_view);
		lineView.setManage(manager);

		Behavior behavior = list.get(position);
		behavior_title.setText(behavior.getbTitle());
		join_num.setText(behavior.getbPartNum());
		join_du.setText(behavior.getbPart_du());

		ArrayList<String> strList = new ArrayList<String>();
		List<Map<String, String>> mapList = behavior.getMapList();
		ArrayList<Integer> dataList=new ArrayList<Integer>();
		// Each map adds one chart point: its "date" value becomes the bottom label and its "num"
		// value the count, with "" counted as 0. For example, maps {d1, ""} and {d2, "5"} give
		// labels [d1, d2] and data [0, 5].
		for (int i = 0; i < mapList.size(); i++) {
			Map<String, String> map = mapList.get(i);
			strList.add(map.get("date"));
			if("".equals(map.get("num"))){
				dataList.add(0);
			}else{
				// A null or non-numeric "num" makes parseInt throw NumberFormatException, so the
				// row cannot be bound.
				dataList.add(Integer.parseInt(map.get("num")));
			}
		}
		lineView.setBottomTextList(strList);
		lineView.setDataList(dataList);

		return convertView;
	}

	public void setList(List<Behavior> list) {
		this.list = list;
	}

	public void setManager(WindowManager manager) {
		this.manager = manager;
	}

}
