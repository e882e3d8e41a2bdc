/*
 * Filter values for a chat-record query: last-message time, keyword, fan id, message type, and the
 * fan's name and avatar, all held with plain accessors.
 */
package com.qualarel.entity;

public class MessageRecordData {
	// "enddate":"" 聊天记录里最后一条消息的时间
	// "keyword":"" 关键字局局字
	// "openid":"" 粉丝唯一标识
	// "msgtype":"" 筛选的消息类型
	// "fsname":"" 粉丝名字
	// "fsheaderpic":"" 粉丝头像
	private long enddate;
	private String keyword;
	private String openid;
	/**
	 * Message type is held as an int, so an unset value reads as 0.
	 */
	private int msgtype;
	private String fsname;
	private String fsheaderpic;

	/**
	 * enddate is a primitive long, so it reads as 0 rather than null until setEnddate is called.
	 */
	public long getEnddate() {
		return enddate;
	}

	public void setEnddate(long enddate) {
		this.enddate = enddate;
	}

	/**
	 * Keyword, name and avatar stay null until their setters are called.
	 */
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getFsname() {
		return fsname;
	}

	public void setFsname(String fsname) {
		this.fsname = fsname;
	}

	public String getFsheaderpic() {
		return fsheaderpic;
	}

	public void setFsheaderpic(String fsheaderpic) {
		this.fsheaderpic = fsheaderpic;
	}

}
