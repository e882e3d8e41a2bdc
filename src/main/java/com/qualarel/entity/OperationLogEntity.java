/*
 * Top-level operation log response: a status code plus a list of OpLogChildEntity groups, each
 * holding its own list of content entries.
 */
package com.qualarel.entity;

import java.util.List;

public class OperationLogEntity {
    private String statusCode;
    private List<OpLogChildEntity> data;
	
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
	public List<OpLogChildEntity> getData() {
		return data;
	}
	public void setData(List<OpLogChildEntity> data) {
		this.data = data;
	}
	/**
	 * Recurses through the nested lists' toString, so the output grows with the whole log.
	 */
	@Override
	public String toString() {
		return "OperationLogEntity [statusCode=" + statusCode + ", data=" + data + "]";
	}
    
}
