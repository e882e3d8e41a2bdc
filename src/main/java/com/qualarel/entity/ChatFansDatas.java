/*
 * Wrapper that holds a list of ChatFans in a single data field, with plain accessors.
 */
package com.qualarel.entity;

import java.util.List;

public class ChatFansDatas {
    private List<ChatFans> data;

	public List<ChatFans> getData() {
		return data;
	}

	public void setData(List<ChatFans> data) {
		this.data = data;
	}
}
