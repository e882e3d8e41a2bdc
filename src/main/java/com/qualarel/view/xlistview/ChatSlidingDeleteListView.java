package com.qualarel.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天页面的两个列表（新消息、历史记录）
 */
public class ChatSlidingDeleteListView extends SlidingDeleteListView {

	public ChatSlidingDeleteListView(Context context) {
		super(context);
	}

	public ChatSlidingDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatSlidingDeleteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
