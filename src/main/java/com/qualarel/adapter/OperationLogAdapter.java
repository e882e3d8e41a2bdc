/*
 * Lists operation log days; each row holds a date and a nested set of log entries built from that
 * day's child list. The day list is supplied through setOpLogChildList. Every time a row is bound,
 * getView rebuilds it by inflating one operation_item view per entry into the row's content
 * layout.
 */
package com.qualarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.activity.R;
import com.qualarel.entity.OpLogChildEntity;
import com.qualarel.entity.OpLogContentEntity;
import com.qualarel.view.xlistview.SlidingDeleteSlideView;

import java.util.List;

/**
 * 消息详情的操作日志中的Adapter adapter
 * ClassName:OperationLogAdapter
 */
public class OperationLogAdapter extends BaseAdapter {
	private List<OpLogChildEntity> opLogChildList;
	private LayoutInflater inflater;
	private Context ac;
	private SlidingDeleteSlideView.OnSlideListener onSlideListener;
	private SlideAdapter.OnDeleteListener onDeleteListen;

	public List<OpLogChildEntity> getOpLogChildList() {
		return opLogChildList;
	}

	/**
	 * Must be called before the list is shown, since getCount reads the list size directly.
	 */
	public void setOpLogChildList(List<OpLogChildEntity> opLogChildList) {
		this.opLogChildList = opLogChildList;
	}

	public OperationLogAdapter(Context con, SlidingDeleteSlideView.OnSlideListener onSlideListener,
			SlideAdapter.OnDeleteListener onDeleteListen) {
		inflater = LayoutInflater.from(con);
		ac = con;
		this.onSlideListener = onSlideListener;
		this.onDeleteListen = onDeleteListen;
	}

	@Override
	public int getCount() {
		return opLogChildList.size();
	}

	@Override
	public Object getItem(int position) {
		return opLogChildList.get(position);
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
			convertView = inflater.inflate(R.layout.operation_child_item, null);
			holder.date_text = (TextView) convertView.findViewById(R.id.date_textView);// 日志时间
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OpLogChildEntity opLogChildEntity = opLogChildList.get(position);
		holder.date_text.setText(opLogChildEntity.getMmdd());

		// The content layout is looked up on every bind. Clearing it first matters: without
		// removeAllViews, a recycled row that held 3 entries, when rebound to a day with 2, would
		// show 5.
		holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);// 存放每个item的详细日志的layout
		// 复用的item先清掉旧的日志
		holder.contentLayout.removeAllViews();
		// 动态加载刷新每个item的详细信息
		for (int i = 0; i < opLogChildEntity.getNextdata().size(); i++) {
			// Each entry gets a fresh view filled with its time, action text and user name, so a
			// day with n entries adds n child views on every bind.
			OpLogContentEntity opLogContentEntity = opLogChildEntity.getNextdata().get(i);
			View mview = LayoutInflater.from(ac).inflate(R.layout.operation_item, null);
			TextView time_text = (TextView) mview.findViewById(R.id.time_text);// 具体时间
			time_text.setText(opLogContentEntity.getHhii());
			TextView do_things_text = (TextView) mview.findViewById(R.id.do_things_text);// 做的事
			do_things_text.setText(opLogContentEntity.getInfo());
			TextView name_text = (TextView) mview.findViewById(R.id.name_text);
			name_text.setText(opLogContentEntity.getUsername());
			holder.contentLayout.addView(mview);
		}

		return convertView;
	}

	private static class ViewHolder {
		private TextView date_text;// 当前日期
		private LinearLayout contentLayout;// 存放每个item的详细日志的layout
	}

}
