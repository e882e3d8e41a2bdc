package com.qualarel.adapter;

import android.widget.TextView;

import com.qualarel.view.chat.CircleImageView;

/**
 * Holds a row's photo, end date, name and content views.
 */
class ViewHodelHistory {
	public CircleImageView userPhoto;
	public TextView enddate;
	public TextView userName;
	public TextView content;
}
