/*
 * Shows public accounts with their avatar and name, and ticks the one whose token equals the
 * selected token. setNumberList supplies the data, and setSelected moves the tick and refreshes
 * the list.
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
import com.qualarel.entity.NumberListEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 选择公众账号的Adapter：头像、名称，选中的账号显示勾
 */
public class CheckNumberAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<NumberListEntity> list;
	// 选中账号的token，没有选中时为 null 或不存在的token
	private String selected;
	private FinalBitmap fb;

	public CheckNumberAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(context);
	}

	public int getCount() {
		// list stays null until setNumberList runs, so the count is 0 before then.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.public_number_item, null);
		}
		NumberListEntity number = list.get(position);
		ImageView number_image = (ImageView) convertView.findViewById(R.id.number_image);
		TextView number_name = (TextView) convertView.findViewById(R.id.number_name);
		ImageView check_image = (ImageView) convertView.findViewById(R.id.check_image);
		fb.display(number_image, number.getHeaderpic());
		number_name.setText(number.getWxname());
		// Both branches are needed because rows are recycled. INVISIBLE keeps the tick's space, so
		// the names stay aligned.
		if (selected != null && selected.equals(number.getToken())) {
			check_image.setVisibility(View.VISIBLE);
		} else {
			check_image.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Does not refresh the view by itself. A later setSelected or notifyDataSetChanged does.
	 */
	public void setNumberList(List<NumberListEntity> list) {
		this.list = list;
	}

	/**
	 * 选中token对应的账号，刷新列表
	 */
	public void setSelected(String token) {
		this.selected = token;
		notifyDataSetChanged();
	}
}
