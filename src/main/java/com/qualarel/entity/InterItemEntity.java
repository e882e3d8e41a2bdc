/*
 * One interaction statistic: its name, how many times it happened and the participation
 * percentage, all as strings.
 */
package com.qualarel.entity;

/**
 * 互动统计
 */
public class InterItemEntity {
	private String name;// 名称
	private String count;// 次数
	private String partakeNum;// 参与百分比

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}

	public String getPartakeNum() {
		return partakeNum;
	}

}
