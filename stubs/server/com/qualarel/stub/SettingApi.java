package com.qualarel.stub;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Serves feedback, about and contact pages, upgrade and its download. setting.json {about, contact {title, text},
 * android {version (newest versionName), file (its download under /apk/), size (bytes)}}. Feedback is kept on the
 * owner's record of data.owners as "suggestions" [info, ...].
 */
class SettingApi {
	static void register(Map<String, Endpoint> endpoints, StubData data) {
		JsonObject setting = StubData.load("setting.json").getAsJsonObject();
		endpoints.put("/Api/Users/setSuggestion", p -> {
			if (p.get("username") == null || p.get("info") == null) {
				return Endpoint.status("500");
			}
			JsonObject owner = StubData.first(data.owners, "userName", p.get("username"));
			if (owner == null) {
				return Endpoint.status("402");
			}
			if (!owner.has("suggestions")) {
				owner.add("suggestions", new JsonArray());
			}
			owner.getAsJsonArray("suggestions").add(p.get("info"));
			return Endpoint.status("200");
		});
		endpoints.put("/Api/Users/getAnenst", p -> page(setting.getAsJsonObject("about")));
		endpoints.put("/Api/Users/getContactUs", p -> page(setting.getAsJsonObject("contact")));
		JsonObject newest = setting.getAsJsonObject("android");
		endpoints.put("/Api/Users/getUpgrade", p -> {
			String version = p.get("systemVersion");
			if (version == null || !"android".equals(p.get("systemType"))) {
				return Endpoint.status("500");
			}
			JsonObject o = Endpoint.status("200");
			if (version.equals(newest.get("version").getAsString())) {
				o.addProperty("version", version);
				o.addProperty("download", "");
			} else {
				o.add("version", newest.get("version"));
				o.addProperty("download", "http://api.app.example/apk/" + newest.get("file").getAsString());
			}
			return o;
		});
		endpoints.put("/apk/*", p -> {
			if (!p.get("file").equals(newest.get("file").getAsString())) {
				throw new IllegalArgumentException("no such file " + p.get("file"));
			}
			return new Reply("application/vnd.android.package-archive", apk(newest));
		});
	}

	/** The bytes of the newest package: its size in bytes, the file name repeated. */
	private static byte[] apk(JsonObject newest) {
		byte[] name = newest.get("file").getAsString().getBytes();
		byte[] b = new byte[newest.get("size").getAsInt()];
		for (int i = 0; i < b.length; i++) {
			b[i] = name[i % name.length];
		}
		return b;
	}

	private static Reply page(JsonObject p) {
		return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + p.get("title").getAsString() + "</title></head><body><h2>"
				+ p.get("title").getAsString() + "</h2><p>" + p.get("text").getAsString() + "</p></body></html>");
	}
}
