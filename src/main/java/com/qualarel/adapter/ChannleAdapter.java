/*
 * Binds CityStatis entries to rows that show a trend icon, a shortened city name and a fans
 * figure. setList must be called before the list view asks for a count, because getCount reads the
 * list directly. When a convertView is given it is reused, and its children are found again on
 * each bind.
 */
package com.qualarel.adapter;

import android.annotation.SuppressLint;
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

public class ChannleAdapter extends BaseAdapter {
	private Context myContext;
	private LayoutInflater inflater;
	private List<CityStatis> list;
	
	public ChannleAdapter(Context context) {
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

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channle_statis_item, null);
		}
		CityStatis cityStatis = list.get(position);
		
		ImageView trend_img = (ImageView) convertView
				.findViewById(R.id.trend_img);
		// Characteristic "1" shows the up icon and "3" the down icon. Any other value shows no
		// image, also in a row view that showed one before.
		if ("1".equals(cityStatis.getCharacteristic())) {
			trend_img.setImageResource(R.drawable.trend_icon_up);
		} else if ("3".equals(cityStatis.getCharacteristic())) {
			trend_img.setImageResource(R.drawable.trend_icon_down);
		} else {
			trend_img.setImageDrawable(null);
		}
		
		TextView textView1 = (TextView) convertView
				.findViewById(R.id.channle_name);
		TextView textView2 = (TextView) convertView
				.findViewById(R.id.funs_num);
		
		String channleStr= cityStatis.getCityName();
		// Names longer than 10 characters keep their first 8 characters plus "...", so a
		// 12-character name shows as 11 characters. A name of exactly 10 characters is shown
		// whole, and a null name is shown as an empty string.
		if (channleStr!=null&&channleStr.length()>10) {
			channleStr = new StringBuilder(channleStr.substring(0, 8))
			.append("...")
			.toString();
		}else if (channleStr==null) {
			channleStr="";
		}
		textView1.setText(channleStr);
		textView2.setText(cityStatis.getFunsNum());
		return convertView;
	}

	public void setList(List<CityStatis> list) {
		this.list = list;
	}
}
