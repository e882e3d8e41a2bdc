/*
 * Lists per-article statistics: a shortened title, the send, read and forward counts, and a
 * LineView chart of read counts by date built from each item's list of maps. setManager supplies
 * the WindowManager that every chart receives on bind.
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
import com.qualarel.entity.Tuwen;
import com.qualarel.view.statis.LineView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计-图文列表
 *
 */
public class TuwenAdapter extends BaseAdapter{
	/**
	 * Starts empty, so getCount returns 0 until setTuwenList is called.
	 */
	List<Tuwen> tuwenList = new ArrayList<Tuwen>();
	private Context myContext;
	private LayoutInflater inflater;
	private WindowManager manager;
	public TuwenAdapter(Context context){
		myContext = context;
		inflater = LayoutInflater.from(myContext);
	}
	public int getCount() {
		return tuwenList.size();
	}
	@Override
	public Object getItem(int position) {
		return tuwenList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tuwen_item, null);
		}
		Tuwen tuwen = tuwenList.get(position);
		TextView tuwen_title = (TextView)convertView.findViewById(R.id.tuwen_title);
		TextView send_num = (TextView)convertView.findViewById(R.id.send_num);
		TextView read_num = (TextView)convertView.findViewById(R.id.read_num);
		TextView forward_num = (TextView)convertView.findViewById(R.id.forward_num);
		String title = tuwen.getTitle();
		// Titles longer than 16 characters are cut to 16 plus "...", so a 20-character title is
		// shown as 19 characters. Null titles pass through unchanged.
		if(title!=null&&title.length()>16){
			title = title.substring(0, 16)+"...";
		}
		tuwen_title.setText(title);
		send_num.setText(tuwen.getSendNum());
		read_num.setText(tuwen.getSeeNum());
		forward_num.setText(tuwen.getForwardNum());
		LineView tuwen_line_view = (LineView) convertView
				.findViewById(R.id.tuwen_line_view);
		// This is null if setManager has not been called before the row is bound.
		tuwen_line_view.setManage(manager);
		ArrayList<String> bottomTextList = new ArrayList<String>();
		List<Map<String, String>> mapList = tuwen.getDataList();
		ArrayList<Integer> dataList = new ArrayList<Integer>();
		// An empty readNum adds a blank label and no data point, so labels can outnumber points.
		// E.g. days d1, d2 and d3 with d2's readNum "" give labels [d1, "", d3] and data [n1, n3].
		// A missing or non-numeric readNum makes parseInt throw NumberFormatException.
		for(int i=0;i<mapList.size();i++){
			Map<String,String> map = mapList.get(i);
			if("".equals(map.get("readNum"))){
				bottomTextList.add("");
			}else{
				bottomTextList.add(map.get("date"));
				dataList.add(Integer.parseInt(map.get("readNum")));
			}
		}
		tuwen_line_view.setBottomTextList(bottomTextList);
		tuwen_line_view.setDataList(dataList);
		return convertView;
	}
	
	public void setTuwenList(List<Tuwen> tuwenList) {
		this.tuwenList = tuwenList;
	}
	/**
	 * Stored only, and handed to each row's LineView on bind, so it must be set before rows are
	 * displayed.
	 */
	public void setManager(WindowManager manager){
		this.manager = manager;
	}
}
