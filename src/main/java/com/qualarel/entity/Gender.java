/*
 * Number of fans for one gender. Both the gender and the count are stored as strings.
 */
package com.qualarel.entity;

/**
 * 性别统计
 */
public class Gender {
	private String sex;// 性别
	private String sexNum;// 人数

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSexNum() {
		return sexNum;
	}

	public void setSexNum(String sexNum) {
		this.sexNum = sexNum;
	}

}
