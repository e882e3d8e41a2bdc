/*
 * Loads oplog.json once and shares it, a set of stopped article ids and a map of rescheduled hours
 * among the handlers. The statistics handler branches on statisticsMarking: follower gains and
 * losses within 0, 6 and 29 days, last week's interactions and the share of followers taking part,
 * or the latest past article's reads. Stop and reschedule accept an owner's unstopped article of
 * today, record a change that sent() and sendTime() apply to reminders and the task board, and
 * append a log row. The log handler merges stored rows and past mass-sends by day, paging LOG_DAYS
 * days after the date cursor.
 */
package com.qualarel.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Serves home statistics, today's reminders, mass-send stop and reschedule, task board, operation log.
 * Today's mass-send is the article with dayAgo 0 at its sendHour (moved to the next full hour when that has passed,
 * so it stays ahead of now); stopping and rescheduling it change the reminders, the task board and the log.
 * oplog.json [{owner (owner userName), daysAgo, hhii "HH:mm", info, username (who did it)}]; the log also shows
 * every mass-send already sent and each stop or reschedule.
 */
class HomeApi {
	static final long HOUR = 3600_000L;
	static final int LOG_DAYS = 5;// days of the log a page holds

	static void register(Map<String, Endpoint> endpoints, StubData data) {
		JsonArray log = StubData.load("oplog.json").getAsJsonArray();
		Set<String> stopped = new HashSet<>();
		Map<String, Integer> hours = new HashMap<>();

		endpoints.put("/Api/Users/getHomeStatistics", p -> {
			JsonObject account = StubData.first(data.accounts, "token", String.valueOf(p.get("token")));
			if (account == null || !account.get("owner").getAsString().equals(p.get("username"))) {
				return Endpoint.status("401");
			}
			String token = p.get("token");
			JsonObject o = Endpoint.status("200");
			switch (String.valueOf(p.get("statisticsMarking"))) {
			case "1":
				String[] names = { "Sun", "Week", "Month" };
				int[] days = { 0, 6, 29 };
				for (int i = 0; i < 3; i++) {
					o.addProperty("newFollowerNum" + names[i], String.valueOf(count(data, token, "followDaysAgo", days[i])));
					o.addProperty("cancelFollowNum" + names[i], String.valueOf(count(data, token, "cancelDaysAgo", days[i])));
				}
				return o;
			case "2":
				int followers = 0;
				for (JsonObject f : StubData.find(data.followers, "token", token)) {
					followers += f.get("cancelDaysAgo").isJsonNull() ? 1 : 0;
				}
				Map<String, Set<String>> who = new LinkedHashMap<>();
				Map<String, Integer> times = new HashMap<>();
				for (JsonObject i : StubData.find(data.interactions, "token", token)) {
					if (i.get("daysAgo").getAsInt() <= 6) {
						String name = i.get("name").getAsString();
						who.computeIfAbsent(name, k -> new HashSet<>()).add(i.get("followerId").getAsString());
						times.merge(name, 1, Integer::sum);
					}
				}
				JsonArray list = new JsonArray();
				for (String name : who.keySet()) {
					JsonObject item = new JsonObject();
					item.addProperty("name", name);
					item.addProperty("count", String.valueOf(times.get(name)));
					item.addProperty("partakeNum", followers == 0 ? "0" : String.format(java.util.Locale.ROOT, "%.1f", who.get(name).size() * 100.0 / followers));
					list.add(item);
				}
				o.add("data", list);
				return o;
			case "3":
				JsonObject latest = null;
				for (JsonObject a : StubData.find(data.articles, "token", token)) {
					int day = a.get("dayAgo").getAsInt();
					if (day > 0 && (latest == null || day < latest.get("dayAgo").getAsInt())) {
						latest = a;
					}
				}
				int reads = 0;
				if (latest != null) {
					for (JsonElement r : latest.getAsJsonArray("reads")) {
						reads += r.getAsInt();
					}
				}
				o.addProperty("imgTextPageView", String.valueOf(reads));
				o.addProperty("imgTextSendNum", latest == null ? "0" : latest.get("sends").getAsString());
				o.addProperty("imgTextRetranNum", latest == null ? "0" : latest.get("forwards").getAsString());
				o.addProperty("mediasrc", latest == null ? "" : latest.get("mediasrc").getAsString());
				o.addProperty("imgTexttitile", latest == null ? "" : latest.get("title").getAsString());
				o.addProperty("imgTextdate", latest == null ? "" : StubData.day(latest.get("dayAgo").getAsInt(), "yyyy-MM-dd"));
				return o;
			default:
				return Endpoint.status("500");
			}
		});

		endpoints.put("/Api/Users/getTodayRemind", p -> {
			String token = String.valueOf(p.get("token"));
			if (StubData.first(data.accounts, "token", token) == null) {
				return Endpoint.status("401");
			}
			JsonObject send = sent(data, token, 0, stopped);
			JsonObject imgText = new JsonObject();
			imgText.addProperty("title", send == null ? "" : send.get("title").getAsString());
			imgText.addProperty("date", StubData.day(0, "yyyy-MM-dd"));
			imgText.addProperty("time", send == null ? "" : String.valueOf(sendTime(send, hours)));
			imgText.addProperty("mediasrc", send == null ? "" : send.get("mediasrc").getAsString());
			imgText.addProperty("mesId", send == null ? "" : send.get("imgTextId").getAsString());
			JsonObject o = Endpoint.status("200");
			o.add("imgText", imgText);
			JsonObject follower = new JsonObject();
			follower.addProperty("followerSize", String.valueOf(count(data, token, "followDaysAgo", 0)));
			o.add("follower", follower);
			JsonObject customService = new JsonObject();
			customService.addProperty("size", String.valueOf(ChatApi.waiting(data, token)));
			o.add("customService", customService);
			return o;
		});

		endpoints.put("/Api/Users/setStopSend", p -> {
			JsonObject send = today(data, p.get("mesId"), p.get("username"), stopped);
			if (send == null) {
				return Endpoint.status("500");
			}
			stopped.add(send.get("imgTextId").getAsString());
			log.add(entry(p.get("username"), "停止群发《" + send.get("title").getAsString() + "》"));
			return Endpoint.status("200");
		});

		endpoints.put("/Api/Users/setImgTestDate", p -> {
			JsonObject send = today(data, p.get("mesId"), p.get("username"), stopped);
			String date = String.valueOf(p.get("date"));
			if (send == null || !date.matches("\\d{1,2}:00")) {
				return Endpoint.status("500");
			}
			int hour = Integer.parseInt(date.substring(0, date.indexOf(':')));
			// the client compares whole minutes, so the hour now is still allowed
			if (hour < 1 || hour > 24 || hour * HOUR < (now() / 60_000) * 60_000) {
				return Endpoint.status("500");
			}
			hours.put(send.get("imgTextId").getAsString(), hour);
			log.add(entry(p.get("username"), "调整《" + send.get("title").getAsString() + "》的群发时间为" + date));
			return Endpoint.status("200");
		});

		endpoints.put("/Api/Users/getAssignment", p -> {
			String token = String.valueOf(p.get("token"));
			if (StubData.first(data.accounts, "token", token) == null) {
				return Endpoint.status("401");
			}
			JsonArray imgText = new JsonArray(), follower = new JsonArray(), customService = new JsonArray(), cutover = new JsonArray();
			for (int day = 0; day < 7; day++) {
				JsonObject send = sent(data, token, day, stopped);
				JsonObject it = new JsonObject();
				it.addProperty("today", StubData.day(day, "yyyy-MM-dd"));
				it.addProperty("title", send == null ? "" : send.get("title").getAsString());
				it.addProperty("mediasrc", send == null ? "" : send.get("mediasrc").getAsString());
				it.addProperty("time", send == null ? "" : String.valueOf(sendTime(send, hours)));
				it.addProperty("mesId", send == null ? "" : send.get("imgTextId").getAsString());
				imgText.add(it);
				JsonObject f = new JsonObject();
				f.addProperty("followerSize", String.valueOf(count(data, token, "followDaysAgo", day) - count(data, token, "followDaysAgo", day - 1)));
				follower.add(f);
				int messages = 0;
				Set<String> received = new HashSet<>();
				for (JsonObject i : StubData.find(data.interactions, "token", token)) {
					if (i.get("daysAgo").getAsInt() == day && i.get("name").getAsString().equals("消息")) {
						messages++;
						received.add(i.get("followerId").getAsString());
					}
				}
				customService.add(type(messages));
				cutover.add(type(received.size()));
			}
			JsonObject o = Endpoint.status("200");
			o.add("imgText", imgText);
			o.add("follower", follower);
			o.add("customService", customService);
			o.add("cutover", cutover);
			return o;
		});

		endpoints.put("/Api/Users/getLog", p -> {
			String owner = String.valueOf(p.get("username"));
			if (StubData.first(data.owners, "userName", owner) == null) {
				return Endpoint.status("401");
			}
			// day -> rows of that day; sent mass-sends count as rows at their hour
			TreeMap<Integer, List<JsonObject>> days = new TreeMap<>();
			for (JsonObject e : StubData.find(log, "owner", owner)) {
				days.computeIfAbsent(e.get("daysAgo").getAsInt(), k -> new ArrayList<>()).add(StubData.pick(e, "hhii", "info", "username"));
			}
			for (JsonObject account : StubData.find(data.accounts, "owner", owner)) {
				for (JsonObject a : StubData.find(data.articles, "token", account.get("token").getAsString())) {
					if (a.get("dayAgo").getAsInt() > 0) {
						JsonObject row = new JsonObject();
						row.addProperty("hhii", String.format("%02d:00", a.get("sendHour").getAsInt()));
						row.addProperty("info", "群发图文《" + a.get("title").getAsString() + "》");
						row.addProperty("username", owner);
						days.computeIfAbsent(a.get("dayAgo").getAsInt(), k -> new ArrayList<>()).add(row);
					}
				}
			}
			List<Integer> order = new ArrayList<>(days.keySet());
			int from = 0;
			String cursor = String.valueOf(p.get("date"));
			if (!cursor.isEmpty() && !cursor.equals("null")) {
				from = order.size();
				for (int i = 0; i < order.size(); i++) {
					if (StubData.day(order.get(i), "MM-dd").equals(cursor)) {
						from = i + 1;
					}
				}
			}
			JsonArray page = new JsonArray();
			for (int i = from; i < Math.min(from + LOG_DAYS, order.size()); i++) {
				List<JsonObject> rows = days.get(order.get(i));
				rows.sort(Comparator.comparing((JsonObject r) -> r.get("hhii").getAsString()).reversed());
				JsonArray next = new JsonArray();
				rows.forEach(next::add);
				JsonObject d = new JsonObject();
				d.addProperty("mmdd", StubData.day(order.get(i), "MM-dd"));
				d.add("nextdata", next);
				page.add(d);
			}
			JsonObject o = Endpoint.status("200");
			// the pages from the date sent on: 1 on the last page
			o.addProperty("totalPage", String.valueOf(Math.max(1, (order.size() - from + LOG_DAYS - 1) / LOG_DAYS)));
			o.add("data", page);
			return o;
		});
	}

	/** Followers of the account whose key (followDaysAgo or cancelDaysAgo) lies within the last days+1 days. */
	static int count(StubData data, String token, String key, int days) {
		int n = 0;
		for (JsonObject f : StubData.find(data.followers, "token", token)) {
			JsonElement d = f.get(key);
			n += d != null && !d.isJsonNull() && d.getAsInt() <= days ? 1 : 0;
		}
		return n;
	}

	/** The account's mass-send of that day (today's only while not stopped), or null. */
	static JsonObject sent(StubData data, String token, int day, Set<String> stopped) {
		for (JsonObject a : StubData.find(data.articles, "token", token)) {
			if (a.get("dayAgo").getAsInt() == day && !stopped.contains(a.get("imgTextId").getAsString())) {
				return a;
			}
		}
		return null;
	}

	/** Today's still scheduled mass-send mesId of an account of owner, or null. */
	static JsonObject today(StubData data, String mesId, String owner, Set<String> stopped) {
		JsonObject a = StubData.first(data.articles, "imgTextId", String.valueOf(mesId));
		if (a == null || a.get("dayAgo").getAsInt() != 0 || stopped.contains(mesId)) {
			return null;
		}
		JsonObject account = StubData.first(data.accounts, "token", a.get("token").getAsString());
		return account.get("owner").getAsString().equals(owner) ? a : null;
	}

	/** The send time of the article in ms since its day's local midnight. */
	static long sendTime(JsonObject a, Map<String, Integer> hours) {
		Integer hour = hours.get(a.get("imgTextId").getAsString());
		if (hour != null) {
			return hour * HOUR;
		}
		long t = a.get("sendHour").getAsInt() * HOUR;
		if (a.get("dayAgo").getAsInt() == 0 && t <= now()) {
			t = Math.min(24, now() / HOUR + 1) * HOUR;
		}
		return t;
	}

	/** Now in ms since local midnight. */
	static long now() {
		return System.currentTimeMillis() - StubData.midnight(0).getTimeInMillis();
	}

	static JsonObject entry(String owner, String info) {
		JsonObject e = new JsonObject();
		e.addProperty("owner", owner);
		e.addProperty("daysAgo", 0);
		e.addProperty("hhii", String.format("%02d:%02d", now() / HOUR, now() / 60_000 % 60));
		e.addProperty("info", info);
		e.addProperty("username", owner);
		return e;
	}

	static JsonObject type(int n) {
		JsonObject o = new JsonObject();
		o.addProperty("type", String.valueOf(n));
		return o;
	}
}
