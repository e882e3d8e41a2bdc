package com.qualarel.stub;

import java.nio.charset.StandardCharsets;

/** An answer that is not JSON: an HTML page, a picture, a file download. */
public class Reply {
	final String type;
	final byte[] body;

	public Reply(String type, byte[] body) {
		this.type = type;
		this.body = body;
	}

	public static Reply html(String page) {
		return new Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
