/*
 * Shows interactive response rows, each with a name, a count and a percentage, recycling views
 * through a ViewHolder. The data list is supplied through setDatas rather than the constructor.
 */
package com.qualarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualarel.activity.R;
import com.qualarel.entity.InterItemEntity;

import java.util.List;

/**
 * 实时互动的响应的Adapter
 * ClassName:InteractiveAdapter 
 */
public class InteractiveAdapter extends BaseAdapter {
	
	//实时互动中的响应的数据类
	private List<InterItemEntity> datas;
	
	private LayoutInflater inflater;
	
	public InteractiveAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<InterItemEntity> getDatas() {
		return datas;
	}

	/**
	 * Must be called before the adapter is attached, since getCount reads datas.size() with no
	 * null check and would throw on a null list.
	 */
	public void setDatas(List<InterItemEntity> datas) {
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_interactive_item, null);
			holder.names_text = (TextView) convertView.findViewById(R.id.names_text);//名字
			holder.counts_text = (TextView) convertView.findViewById(R.id.counts_text);//数量
			holder.percentage_text = (TextView) convertView.findViewById(R.id.percentage_text);//百分比
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		InterItemEntity interItemEntity = datas.get(position);
		// A null entry still renders, showing a failure message with a zero count and "0%".
		if (interItemEntity == null) {
			holder.names_text.setText("数据获取失败");
			holder.counts_text.setText("0");
			holder.percentage_text.setText("0%");
		} else {
			holder.names_text.setText(interItemEntity.getName());
			holder.counts_text.setText(interItemEntity.getCount());
			// The percent sign is appended to the raw value, so a partake number of 45 displays as
			// "45%".
			holder.percentage_text.setText( interItemEntity.getPartakeNum()+"%");
		}
		
		return convertView ;
	}
	
	private static class ViewHolder{
		private TextView names_text;//名字
		private TextView counts_text;//数量
		private TextView percentage_text;//百分比
	}

}
