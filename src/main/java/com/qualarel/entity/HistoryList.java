/*
 * Wraps the list of past conversations. Unlike the other reply classes, it does not extend
 * NothingBody, so it has no status code.
 */
package com.qualarel.entity;

import java.util.List;

/**
 * 历史会话
 */
public class HistoryList {
	private List<HistoryListDatas> data;

	public List<HistoryListDatas> getData() {
		return data;
	}

}
