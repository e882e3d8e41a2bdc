/*
 * Carries one chat message for display: sender name, date, and either text or a decoded image.
 * sendType true marks a message from the fan. msgType 1 means the content is in text; any other
 * value means it is in msgImage.
 */
package com.qualarel.entity;

import android.graphics.Bitmap;

/**
 * 聊天消息
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String text;
	private boolean sendType;// true 粉丝发的
	private int msgType;// 1 文字, 其他 图片
	private Bitmap msgImage;

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isSendType() {
		return sendType;
	}

	public void setSendType(boolean sendType) {
		this.sendType = sendType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public Bitmap getMsgImage() {
		return msgImage;
	}

	public void setMsgImage(Bitmap msgImage) {
		this.msgImage = msgImage;
	}

}
