/*
 * Each endpoint first resolves the token to that account's articles or followers and answers 401
 * when no account has the token. The paged endpoints answer 500 when page_size or current_page
 * does not parse. page filters the articles, sorts them newest first by dayAgo and cuts out the
 * 1-based page; size 10 and page 2 give items 10 to 19 counting from 0, and totalPage is at least
 * 1. Follower statistics count current followers only, because cancelAgo turns a missing or null
 * cancelDaysAgo into -1. In groups, a follower who followed 10 days ago and cancelled 2 days ago
 * adds 1 to the earlier week and takes 1 from the last week, so that group's trend is "3".
 * Interaction shares round to two decimals: 3 of 8 current followers gives 37.5.
 */
package com.qualarel.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Serves photo-text library and the statistics screens (image-text, gender, city, channel, interaction).
 * Followers count while cancelDaysAgo is null; a trend compares the net new followers (follows less cancels)
 * of the last 7 days with those of the 7 days before: "1" more, "3" fewer, "2" as many.
 */
class ContentApi {
	static void register(Map<String, Endpoint> endpoints, StubData data) {
		endpoints.put("/Api/Users/getImgCharacters", p -> page(data, p, a -> true, a -> {
			JsonObject o = StubData.pick(a, "text", "title", "img", "mediasrc", "imgTextId");
			o.addProperty("day", StubData.day(a.get("dayAgo").getAsInt(), "yyyy-MM-dd"));
			o.addProperty("readNum", String.valueOf(reads(a)));
			o.addProperty("retransmissionNum", a.get("forwards").getAsString());
			return o;
		}));
		// the articles already mass-sent, each with the reads of the 7 days from its send day ("" for days still to come)
		endpoints.put("/Api/Users/getImgTextMes", p -> page(data, p, ContentApi::sent, a -> {
			JsonObject o = StubData.pick(a, "title");
			o.addProperty("sendPerNum", a.get("sends").getAsString());
			o.addProperty("redPerNum", String.valueOf(reads(a)));
			o.addProperty("retransmissionPerNum", a.get("forwards").getAsString());
			JsonArray days = new JsonArray();
			JsonArray reads = a.getAsJsonArray("reads");
			for (int ago = Math.min(a.get("dayAgo").getAsInt(), 6), i = 0; i < 7; i++, ago--) {
				JsonObject d = new JsonObject();
				d.addProperty("data", StubData.day(ago, "MM-dd"));
				d.addProperty("funsNum", ago < 0 ? "" : reads.get(6 - ago).getAsString());
				days.add(d);
			}
			o.add("nextData", days);
			return o;
		}));
		endpoints.put("/Api/Users/getFollowerMes", p -> {
			List<JsonObject> all = followers(data, p);
			if (all == null) {
				return Endpoint.status("401");
			}
			int added = 0, cancelled = 0, now = 0;
			for (JsonObject f : all) {
				added += f.get("followDaysAgo").getAsInt() == 0 ? 1 : 0;
				cancelled += cancelAgo(f) == 0 ? 1 : 0;
				now += cancelAgo(f) < 0 ? 1 : 0;
			}
			JsonObject o = Endpoint.status("200");
			o.addProperty("newFollowerNum", String.valueOf(added));
			o.addProperty("cancelFollowNum", String.valueOf(cancelled));
			o.addProperty("allFollowerNum", String.valueOf(now));
			return o;
		});
		endpoints.put("/Api/Users/getFollowerSexMes", p -> {
			List<JsonObject> all = followers(data, p);
			if (all == null) {
				return Endpoint.status("401");
			}
			JsonArray list = new JsonArray();
			for (String sex : new String[] { "男性", "女性", "未知" }) {
				int n = 0;
				for (JsonObject f : all) {
					n += cancelAgo(f) < 0 && sex.equals(f.get("sex").getAsString()) ? 1 : 0;
				}
				JsonObject o = new JsonObject();
				o.addProperty("sex", sex);
				o.addProperty("sexNum", String.valueOf(n));
				list.add(o);
			}
			return withData(list);
		});
		endpoints.put("/Api/Users/getFollowerPropertyMes", p -> groups(data, p, "city", "cityName", "userNum"));
		endpoints.put("/Api/Users/getFollowerChannelMes", p -> groups(data, p, "channel", "title", "attention_num"));
		// per behaviour: the followers who did it in the last 7 days, their share of the followers, the daily counts
		endpoints.put("/Api/Users/getFollowerInteractMes", p -> {
			List<JsonObject> all = followers(data, p);
			if (all == null) {
				return Endpoint.status("401");
			}
			int now = 0;
			for (JsonObject f : all) {
				now += cancelAgo(f) < 0 ? 1 : 0;
			}
			JsonArray list = new JsonArray();
			for (String name : new String[] { "消息", "菜单", "图文" }) {
				Set<String> who = new HashSet<>();
				int[] perDay = new int[7];
				for (JsonObject i : StubData.find(data.interactions, "token", p.get("token"))) {
					int ago = i.get("daysAgo").getAsInt();
					if (name.equals(i.get("name").getAsString()) && ago < 7) {
						who.add(i.get("followerId").getAsString());
						perDay[ago]++;
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("name", name);
				o.addProperty("joinnum", String.valueOf(who.size()));
				o.addProperty("partakeNum", String.valueOf(now == 0 ? 0 : Math.round(who.size() * 10000.0 / now) / 100.0));
				JsonArray days = new JsonArray();
				for (int ago = 6; ago >= 0; ago--) {
					JsonObject d = new JsonObject();
					d.addProperty("date", StubData.day(ago, "MM-dd"));
					d.addProperty("num", String.valueOf(perDay[ago]));
					days.add(d);
				}
				o.add("nextdata", days);
				list.add(o);
			}
			return withData(list);
		});
	}

	/** The follower records of the token's account, or null when no account has that token. */
	private static List<JsonObject> followers(StubData data, Map<String, String> p) {
		String token = p.get("token");
		return token == null || StubData.first(data.accounts, "token", token) == null ? null
				: StubData.find(data.followers, "token", token);
	}

	private static int cancelAgo(JsonObject f) {
		JsonElement c = f.get("cancelDaysAgo");
		return c == null || c.isJsonNull() ? -1 : c.getAsInt();
	}

	private static int reads(JsonObject a) {
		int n = 0;
		for (JsonElement r : a.getAsJsonArray("reads")) {
			n += r.getAsInt();
		}
		return n;
	}

	/** Mass-sent: on an earlier day, or today at an hour already past. */
	private static boolean sent(JsonObject a) {
		return a.get("dayAgo").getAsInt() > 0
				|| a.get("sendHour").getAsInt() <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	private static JsonObject withData(JsonArray list) {
		JsonObject o = Endpoint.status("200");
		o.add("data", list);
		return o;
	}

	/** One page (page_size, 1-based current_page) of the token's articles that pass, newest first. */
	private static JsonObject page(StubData data, Map<String, String> p, Function<JsonObject, Boolean> pass,
			Function<JsonObject, JsonObject> row) {
		if (p.get("token") == null || StubData.first(data.accounts, "token", p.get("token")) == null) {
			return Endpoint.status("401");
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : StubData.find(data.articles, "token", p.get("token"))) {
			if (pass.apply(a)) {
				list.add(a);
			}
		}
		list.sort((a, b) -> a.get("dayAgo").getAsInt() - b.get("dayAgo").getAsInt());
		int size, current;
		try {
			size = Integer.parseInt(p.get("page_size"));
			current = Integer.parseInt(p.get("current_page"));
		} catch (NumberFormatException e) {
			return Endpoint.status("500");
		}
		JsonArray rows = new JsonArray();
		for (int i = (current - 1) * size; i >= 0 && i < Math.min(list.size(), current * size); i++) {
			rows.add(row.apply(list.get(i)));
		}
		JsonObject o = withData(rows);
		o.addProperty("totalPage", String.valueOf(Math.max(1, (list.size() + size - 1) / size)));
		return o;
	}

	/**
	 * Current followers per value of key (city, channel), most first, each with its trend. The list is sent even with an
	 * error, as the city screen reads it before the status.
	 */
	private static JsonObject groups(StubData data, Map<String, String> p, String key, String nameKey, String numKey) {
		List<JsonObject> all = followers(data, p);
		if (all == null) {
			JsonObject o = Endpoint.status("401");
			o.add("data", new JsonArray());
			return o;
		}
		Map<String, int[]> counts = new LinkedHashMap<>();// now, net of the last 7 days, net of the 7 before
		for (JsonObject f : all) {
			int[] c = counts.computeIfAbsent(f.get(key).getAsString(), k -> new int[3]);
			int follow = f.get("followDaysAgo").getAsInt(), cancel = cancelAgo(f);
			c[0] += cancel < 0 ? 1 : 0;
			c[follow < 7 ? 1 : 2] += follow < 14 ? 1 : 0;
			if (cancel >= 0 && cancel < 14) {
				c[cancel < 7 ? 1 : 2]--;
			}
		}
		List<Map.Entry<String, int[]>> sorted = new ArrayList<>(counts.entrySet());
		sorted.sort((a, b) -> b.getValue()[0] - a.getValue()[0]);
		JsonArray list = new JsonArray();
		for (Map.Entry<String, int[]> e : sorted) {
			if (e.getValue()[0] > 0) {
				JsonObject o = new JsonObject();
				o.addProperty(nameKey, e.getKey());
				o.addProperty(numKey, String.valueOf(e.getValue()[0]));
				int week = e.getValue()[1], before = e.getValue()[2];
				o.addProperty("characteristic", week > before ? "1" : week < before ? "3" : "2");
				list.add(o);
			}
		}
		return withData(list);
	}
}
