/*
 * Server reply listing the fans waiting to be taken, together with the status code inherited from
 * NothingBody.
 */
package com.qualarel.entity;

import java.util.List;

/**
 * 等待接入的粉丝
 */
public class ChatNotServerFuns extends NothingBody {
	private List<ChatNotServerFunsData> data;

	public List<ChatNotServerFunsData> getData() {
		return data;
	}

}
