/*
 * Holds today's message count for an agent, read from the field named type.
 */
package com.qualarel.entity;

/**
 * 客服当天的留言数
 */
public class CustomEntity {
	private String type;// 数量

	public String getType() {
		return type;
	}

}
