/*
 * Agent details returned on login. They include the token of the account the agent belongs to, its
 * permission group and the fans already being served. The fields have getters only, so this class
 * never changes them after they are set.
 */
package com.qualarel.entity;

import java.util.List;

/**
 * 微客服登录返回的数据
 */
public class Data {
	private String customerId;// 客服id
	private String customerLogo;// 客服头像
	private String customerName;// 客服名称
	private String token;// 所属公众号token
	private String gid;// 权限组
	private List<ChatFans> followerList;// 正在接待的粉丝

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerLogo() {
		return customerLogo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getToken() {
		return token;
	}

	public String getGid() {
		return gid;
	}

	public List<ChatFans> getFollowerList() {
		return followerList;
	}

}
