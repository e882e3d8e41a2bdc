/*
 * One fan in the fan list: id, nickname, avatar, remark name, group and follow date, all strings
 * with getters only. getAs turns a missing remark into an empty string, so callers can display or
 * compare it without a null check.
 */
package com.qualarel.entity;

/**
 * 粉丝
 */
public class FunsItem {
	private String followerId;// 粉丝id
	private String followerName;// 昵称
	private String followerLogo;// 头像
	private String as;// 备注名
	private String groupName;// 分组名
	private String followDate;// 关注时间

	public String getFollowerId() {
		return followerId;
	}

	public String getFollowerName() {
		return followerName;
	}

	public String getFollowerLogo() {
		return followerLogo;
	}

	/**
	 * 没有备注名时返回""
	 */
	public String getAs() {
		return as == null ? "" : as;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getFollowDate() {
		return followDate;
	}

}
