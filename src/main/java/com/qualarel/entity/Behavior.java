/*
 * Plain data holder for one parsed user-behaviour entry: a title, a share value and a second
 * share-related string, all kept as text, plus a list of string-to-string maps. Accessors only
 * store and return the references.
 */
package com.qualarel.entity;

import java.util.List;
import java.util.Map;

/**
 * 
 * 用户行为解析　
 * 
 */
public class Behavior {

	private String bTitle; // 用户行为标题
	private String bPartNum;// 占比
	private String bPart_du;// 否在在改占比百分比上添加占比
	private List<Map<String, String>> mapList;// 标签

	public String getbTitle() {
		return bTitle;
	}

	public void setbTitle(String bTitle) {
		this.bTitle = bTitle;
	}

	public String getbPartNum() {
		return bPartNum;
	}

	public void setbPartNum(String bPartNum) {
		this.bPartNum = bPartNum;
	}

	public String getbPart_du() {
		return bPart_du;
	}

	public void setbPart_du(String bPart_du) {
		this.bPart_du = bPart_du;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public List<Map<String, String>> getMapList() {
		return mapList;
	}

	public void setMapList(List<Map<String, String>> mapList) {
		this.mapList = mapList;
	}

}
