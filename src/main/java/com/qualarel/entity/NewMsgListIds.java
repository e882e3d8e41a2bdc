/*
 * Holds an openid and a last message time for a served fan. It has setters only; its fields are
 * read when the object is turned into JSON.
 */
package com.qualarel.entity;

/**
 * 已接待粉丝的id，转为json发给服务器
 */
public class NewMsgListIds {
	private String openid;// 粉丝唯一标识
	private String endtime;// 最后消息时间(秒)

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

}
