/*
 * Login reply for an agent: a status code plus the agent's data object.
 */
package com.qualarel.entity;

/**
 * 微客服登录返回
 */
public class CustomerLogin extends NothingBody {
	private Data data;

	public Data getData() {
		return data;
	}

}
