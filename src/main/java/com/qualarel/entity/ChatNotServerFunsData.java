/*
 * One fan waiting to be served. The last message time in seconds, the message count and the last
 * message are kept as strings as received. Every field has a getter and setter.
 */
package com.qualarel.entity;

/**
 * 等待接入的粉丝
 */
public class ChatNotServerFunsData {
	private String openid;// 粉丝唯一标识
	private String nickname;// 昵称
	private String headimgurl;// 头像
	private String enddata;// 最后消息时间(秒)
	private String count;// 消息数
	private String keyword;// 最后一条消息
	/**
	 * Holds whether this fan is ticked in a list. It is a primitive, so it defaults to false when
	 * not set.
	 */
	private boolean select;// 是否选中

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getEnddata() {
		return enddata;
	}

	public void setEnddata(String enddata) {
		this.enddata = enddata;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
