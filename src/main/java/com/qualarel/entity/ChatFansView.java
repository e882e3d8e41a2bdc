package com.qualarel.entity;

import com.qualarel.view.xlistview.ChatSlidingDeleteSlideView;

/**
 * 会话列表的一行
 */
public class ChatFansView extends ChatFans {
	/** 该行的滑动删除视图 **/
	public transient ChatSlidingDeleteSlideView slideView;
}
