/*
 * Holds one conversation with a fan being served: who the fan is, when the last message came, what
 * it said, and the unread count. All values are kept as strings as given, so callers convert
 * endtime and msgNum themselves. The no-argument constructor leaves every field null for the
 * setters to fill. The six-argument constructor takes the fields in declaration order.
 */
package com.qualarel.entity;

/**
 * 正在接待的粉丝(会话)
 */
public class ChatFans {
	private String nickname;// 昵称
	private String headimgurl;// 头像
	private String openid;// 粉丝唯一标识
	private String endtime;// 最后消息时间(秒)
	private String content;// 最后一条消息
	private String msgNum;// 未读消息数

	public ChatFans() {
	}

	public ChatFans(String nickname, String headimgurl, String openid,
			String endtime, String content, String msgNum) {
		this.nickname = nickname;
		this.headimgurl = headimgurl;
		this.openid = openid;
		this.endtime = endtime;
		this.content = content;
		this.msgNum = msgNum;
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

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

}
