/*
 * One fan group: its id and display name, both read-only strings.
 */
package com.qualarel.entity;

/**
 * 粉丝分组
 */
public class FunsGroupItem {
	private String id;// 分组id
	private String name;// 分组名

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
