/*
 * Server reply holding a status code and the list of fan groups.
 */
package com.qualarel.entity;

import java.util.List;

/**
 * 粉丝分组
 */
public class FunsGroupBody extends NothingBody {
	private List<FunsGroupItem> data;

	public List<FunsGroupItem> getData() {
		return data;
	}

}
