/*
 * The signed-in user's name, password and login type. member_id is a string, so compare it with
 * "0" or "1" rather than as a number. The password is stored as given.
 */
package com.qualarel.entity;

/**
 * 登录用户，以json保存在"USER"里
 */
public class UserEntity extends NothingBody {
	private String userName;// 用户名
	private String passWord;// 密码
	private String member_id;// 0 帮微登录, 1 单品通登录

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

}
