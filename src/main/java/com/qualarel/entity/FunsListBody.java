/*
 * One page of the fan list, with the total page count kept as a string and the inherited status
 * code.
 */
package com.qualarel.entity;

import java.util.List;

/**
 * 粉丝列表
 */
public class FunsListBody extends NothingBody {
	private String totalPage;// 总页数
	private List<FunsItem> data;

	public String getTotalPage() {
		return totalPage;
	}

	public List<FunsItem> getData() {
		return data;
	}

}
