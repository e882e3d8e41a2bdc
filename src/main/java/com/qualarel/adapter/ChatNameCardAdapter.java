/*
 * Shows a list of ChatNameCard entries, one row per card, with its name, phone, QQ, email and
 * company. Row views are reused. On first inflation the five TextViews are found once and kept in
 * a ViewHoderl stored as the view's tag, and later binds read them back from that tag. The list is
 * fixed at construction and read directly by getCount and getView.
 */
package com.qualarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualarel.activity.R;
import com.qualarel.entity.ChatNameCard;

import java.util.List;

public class ChatNameCardAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ChatNameCard> list;

	public ChatNameCardAdapter(Context context, List<ChatNameCard> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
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
		ChatNameCard model = list.get(position);

		ViewHoderl viewHoderl;
		if (convertView == null) {
			viewHoderl = new ViewHoderl();
			convertView = mInflater.inflate(R.layout.chat_name_card_item, null);
			viewHoderl.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHoderl.tvTel = (TextView) convertView.findViewById(R.id.tv_tel_number);
			viewHoderl.tvQQ = (TextView) convertView.findViewById(R.id.tv_qq_number);
			viewHoderl.tvEmail = (TextView) convertView.findViewById(R.id.tv_email_number);
			viewHoderl.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);

			convertView.setTag(viewHoderl);
		} else {
			// This adapter sets the tag to a ViewHoderl only in its own inflation branch, so the
			// cast holds for views this adapter created.
			viewHoderl = (ViewHoderl) convertView.getTag();
		}

		model.getCardName();
		viewHoderl.tvName.setText(model.getCardName());
		viewHoderl.tvTel.setText(model.getCardTel());
		viewHoderl.tvQQ.setText(model.getCardQQ());
		viewHoderl.tvEmail.setText(model.getCardEmail());
		viewHoderl.tvCompany.setText(model.getCardCompany());

		return convertView;
	}

	private class ViewHoderl {
		private TextView tvName;
		private TextView tvTel;
		private TextView tvQQ;
		private TextView tvEmail;
		private TextView tvCompany;
	}
}
