/*
 * Response wrapper that pairs a string status code with a list of InterItemEntity items.
 */
package com.qualarel.entity;

import java.util.List;

public class InteractiveEntity {
    private String statusCode;
    private List<InterItemEntity> data;
	
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
	public List<InterItemEntity> getData() {
		return data;
	}
	public void setData(List<InterItemEntity> data) {
		this.data = data;
	}
	/**
	 * Prints the list through its own toString, so each item shows its own toString output; a null
	 * list prints as null.
	 */
	@Override
	public String toString() {
		return "InteractiveEntity [statusCode=" + statusCode + ", data=" + data + "]";
	}
    
}
