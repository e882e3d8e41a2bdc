/*
 * Public-field message row: follower, avatar, text, title, time and group fields, plus its
 * attached SlidingDeleteSlideView.
 */
package com.qualarel.entity;

import com.qualarel.view.xlistview.SlidingDeleteSlideView;

public class MessageItem {
	public String followerId;
	public String headimgurl;
	public String msg;
	public String title;
	public String time;
	public String group;
	public String groupId;
	public String iconRes;
	public SlidingDeleteSlideView slideView;
}
