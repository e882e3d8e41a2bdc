/*
 * A page of chat history that also carries a status code. endtime and data are read-only here.
 */
package com.qualarel.entity;

import java.util.List;

/**
 * 聊天记录
 */
public class MessageRecord extends NothingBody {
	private String endtime;// 最后一条记录的时间
	private List<MessageRecordData> data;// 为null时没有更多记录

	public String getEndtime() {
		return endtime;
	}

	public List<MessageRecordData> getData() {
		return data;
	}

}
