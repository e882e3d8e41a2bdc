/*
 * Statistics for one image-text post: title, plus delivered, read and forwarded counts as strings,
 * and a daily read series. Each entry of dataList is a map from key to string. The list is null
 * until it is set, so readers should check it before iterating.
 */
package com.qualarel.entity;

import java.util.List;
import java.util.Map;

/**
 * 图文统计
 */
public class Tuwen {
	private String title;// 标题
	private String sendNum;// 送达人数
	private String seeNum;// 阅读人数
	private String forwardNum;// 转发人数
	private List<Map<String, String>> dataList;// 每天的阅读数(date, readNum)

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSendNum() {
		return sendNum;
	}

	public void setSendNum(String sendNum) {
		this.sendNum = sendNum;
	}

	public String getSeeNum() {
		return seeNum;
	}

	public void setSeeNum(String seeNum) {
		this.seeNum = seeNum;
	}

	public String getForwardNum() {
		return forwardNum;
	}

	public void setForwardNum(String forwardNum) {
		this.forwardNum = forwardNum;
	}

	public List<Map<String, String>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, String>> dataList) {
		this.dataList = dataList;
	}

}
