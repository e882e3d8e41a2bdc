package com.qualarel.stub;

import java.util.Map;

import com.google.gson.JsonObject;

/** One path of the stand-in backend: answers the request's params with a Gson JsonElement (sent as JSON) or a Reply (other content). */
public interface Endpoint {
	Object answer(Map<String, String> params);

	/** {"statusCode": code}, the body of most answers. */
	static JsonObject status(String code) {
		JsonObject o = new JsonObject();
		o.addProperty("statusCode", code);
		return o;
	}
}
