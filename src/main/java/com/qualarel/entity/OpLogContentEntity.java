/*
 * One operation log entry: the time in the field hhii, what was done and who did it. All three are
 * strings with getters and setters.
 */
package com.qualarel.entity;

/**
 * 操作日志
 */
public class OpLogContentEntity {
	private String hhii;// 时间
	private String info;// 操作
	private String username;// 操作人

	public String getHhii() {
		return hhii;
	}

	public void setHhii(String hhii) {
		this.hhii = hhii;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
