/*
 * Lists per-city statistics, showing each city's name, a count and a trend arrow chosen from a
 * characteristic code. setList must supply the list before the adapter is used, because getCount
 * reads it directly.
 */
package com.qualarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.activity.R;
import com.qualarel.entity.CityStatis;

import java.util.List;

/**
 * 统计-地域列表
 *
 */
public class StatisCityAdapter extends BaseAdapter{
	private List<CityStatis> list;
	private Context myContext;
	private LayoutInflater inflater;
	public StatisCityAdapter(Context context){
		myContext = context;
		inflater = LayoutInflater.from(myContext);
	}
	/**
	 * No null check is made, so calling this before setList throws.
	 */
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and their children are found again on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.statis_city, null);
		}
		CityStatis cityStatis = list.get(position);
		ImageView trend_img = (ImageView)convertView.findViewById(R.id.trend_img);
		// Visibility is reset on every bind because a recycled row may have been hidden. Code "1"
		// shows the up arrow and "3" the down arrow. Any other value, including null, makes the
		// arrow INVISIBLE, which keeps its space in the layout.
		trend_img.setVisibility(View.VISIBLE);
		if("1".equals(cityStatis.getCharacteristic())){
			trend_img.setImageResource(R.drawable.trend_icon_up);
		}else if("3".equals(cityStatis.getCharacteristic())){
			trend_img.setImageResource(R.drawable.trend_icon_down);
		}else{
			//不显示
			trend_img.setVisibility(View.INVISIBLE);
		}
		TextView city_name = (TextView)convertView.findViewById(R.id.city_name);
		TextView funs_num = (TextView)convertView.findViewById(R.id.funs_num);
		city_name.setText(cityStatis.getCityName());
		funs_num.setText(cityStatis.getFunsNum());
		return convertView;
	}
	/**
	 * Replaces the reference only; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setList(List<CityStatis> list) {
		this.list = list;
	}
}
