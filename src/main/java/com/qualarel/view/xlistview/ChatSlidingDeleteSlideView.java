package com.qualarel.view.xlistview;

import android.content.Context;

import com.qualarel.activity.R;

/**
 * 聊天新消息列表的侧滑条目，右侧是“关闭”会话的操作区
 */
public class ChatSlidingDeleteSlideView extends SlidingDeleteSlideView {

	public ChatSlidingDeleteSlideView(Context context) {
		super(context, R.layout.chat_slide_view_merge, R.id.view_content1, R.id.rl_chat_lateral);
	}

	public interface OnChatSlideListener extends SlidingDeleteSlideView.OnSlideListener {
	}
}
