/*
 * Response wrapper with a status code, an int count of accounts and the list of NumberListEntity
 * account entries.
 */
package com.qualarel.entity;

import java.util.List;

public class NumberEntity {
    private String statusCode;
    /**
     * Stored apart from weixinList, and nothing here keeps the two in step, so this count and the
     * list's size() can differ.
     */
    private int weixinSize;//微信号个数
    private List<NumberListEntity> weixinList;
    
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
	public int getWeixinSize() {
		return weixinSize;
	}
	public void setWeixinSize(int weixinSize) {
		this.weixinSize = weixinSize;
	}
	public List<NumberListEntity> getWeixinList() {
		return weixinList;
	}
	public void setWeixinList(List<NumberListEntity> weixinList) {
		this.weixinList = weixinList;
	}
	/**
	 * Includes each list element's own toString output.
	 */
	@Override
	public String toString() {
		return "NumberEntity [statusCode=" + statusCode + ", weixinSize=" + weixinSize + ", weixinList=" + weixinList
				+ "]";
	}
    
    
}
