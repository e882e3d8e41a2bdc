/*
 * One scheduled image-text post: its date, title, article address, send time in milliseconds
 * within the day, and message id, all strings.
 */
package com.qualarel.entity;

/**
 * 定时群发的图文
 */
public class ImageTextEntity {
	private String today;// 日期
	private String title;// 标题
	private String mediasrc;// 文章地址
	private String time;// 发送时间(当天毫秒)
	private String mesId;// 消息id

	public String getToday() {
		return today;
	}

	public String getTitle() {
		return title;
	}

	public String getMediasrc() {
		return mediasrc;
	}

	public String getTime() {
		return time;
	}

	public String getMesId() {
		return mesId;
	}

}
