/*
 * Registers four handlers that return 401 for a token no account holds. The groups handler lists
 * the account's groups; the follower handler keeps uncancelled followers matching the search text
 * and group name, adds groupName and followDate, and pages them. The two change handlers also need
 * username to equal the account's owner, then overwrite one field of that account's follower.
 */
package com.qualarel.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Serves followers, groups and remarks. */
class FollowerApi {
	static void register(Map<String, Endpoint> endpoints, StubData data) {
		endpoints.put("/Api/Users/getGroup", p -> groups(data, p));
		endpoints.put("/Api/Users/getFollowerNest", p -> nest(data, p));
		endpoints.put("/Api/Users/setGroup", p -> change(data, p, "gId", "groupId"));
		endpoints.put("/Api/Users/setFollowerName", p -> change(data, p, "followerName", "as"));
	}

	private static boolean known(StubData data, String token) {
		return token != null && StubData.first(data.accounts, "token", token) != null;
	}

	/** {"statusCode":"200","data":[{id, name}]}: the account's groups. */
	private static Object groups(StubData data, Map<String, String> p) {
		if (!known(data, p.get("token"))) {
			return Endpoint.status("401");
		}
		JsonArray list = new JsonArray();
		for (JsonObject g : StubData.find(data.groups, "token", p.get("token"))) {
			list.add(StubData.pick(g, "id", "name"));
		}
		JsonObject o = Endpoint.status("200");
		o.add("data", list);
		return o;
	}

	/** A page of the account's current followers whose name or remark holds listSearch and whose group is named groupSearch. */
	private static Object nest(StubData data, Map<String, String> p) {
		String token = p.get("token");
		if (!known(data, token)) {
			return Endpoint.status("401");
		}
		String key = p.getOrDefault("listSearch", "");
		String group = p.getOrDefault("groupSearch", "");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject f : StubData.find(data.followers, "token", token)) {
			String name = groupName(data, token, f.get("groupId").getAsString());
			if (f.get("cancelDaysAgo").isJsonNull()
					&& (f.get("followerName").getAsString().contains(key) || f.get("as").getAsString().contains(key))
					&& (group.isEmpty() || group.equals(name))) {
				JsonObject item = StubData.pick(f, "followerId", "followerName", "followerLogo", "as");
				item.addProperty("groupName", name);
				item.addProperty("followDate", StubData.day(f.get("followDaysAgo").getAsInt(), "yyyy-MM-dd"));
				found.add(item);
			}
		}
		int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
		int page = Integer.parseInt(p.getOrDefault("current_page", "1"));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(found.size(), page * size); i++) {
			list.add(found.get(i));
		}
		JsonObject o = Endpoint.status("200");
		o.addProperty("totalPage", String.valueOf((found.size() + size - 1) / size));
		if (list.isEmpty()) {
			o.addProperty("data", "");
		} else {
			o.add("data", list);
		}
		return o;
	}

	private static String groupName(StubData data, String token, String id) {
		for (JsonObject g : StubData.find(data.groups, "token", token)) {
			if (g.get("id").getAsString().equals(id)) {
				return g.get("name").getAsString();
			}
		}
		return "";
	}

	/** Sets the follower's field to param's value (a group id must be one of the account's): {"statusCode":"200"}. */
	private static Object change(StubData data, Map<String, String> p, String param, String field) {
		String token = p.get("token");
		JsonObject account = token == null ? null : StubData.first(data.accounts, "token", token);
		if (account == null || !account.get("owner").getAsString().equals(p.get("username"))) {
			return Endpoint.status("401");
		}
		String value = p.get(param);
		JsonObject follower = null;
		for (JsonObject f : StubData.find(data.followers, "followerId", String.valueOf(p.get("followerId")))) {
			if (f.get("token").getAsString().equals(token)) {
				follower = f;
			}
		}
		if (follower == null || value == null || value.trim().isEmpty()
				|| field.equals("groupId") && groupName(data, token, value).isEmpty()) {
			return Endpoint.status("500");
		}
		follower.addProperty(field, value);
		return Endpoint.status("200");
	}
}
