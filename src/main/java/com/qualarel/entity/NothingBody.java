/*
 * Holds only the server status code string. Reply classes extend it to share that field.
 */
package com.qualarel.entity;

/**
 * 服务器返回的状态(无数据)，也是其他返回结果的父类
 */
public class NothingBody {
	private String statusCode;// 状态码

	public String getStatusCode() {
		return statusCode;
	}

}
