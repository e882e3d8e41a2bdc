/*
 * One ChatApi per StubData holds each conversation's records, the agent read marks and the closed
 * sessions. register builds it from chats.json: it replays the messages oldest first, so enddates
 * ascend, then seeds the sessions and closes the history pairs. Only after that does it install
 * the endpoints that share this state. Every change to the records goes through add or read, and
 * both call touch to rebuild the matching ChatFans copies in StubData.sessions, which keeps
 * content and msgNum current. A reply (msgtype 2) sets the unread count back to zero. The public
 * static helpers lock StubServer.class and look the instance up in AREAS, so register must have
 * run for that data first.
 */
package com.qualarel.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Serves the agent endpoints Chats/* (sessions, waiting followers, messages, closing, logout).
 * chats.json {sessions [{customerId, openid}] (accepted at start), history [{customerId, openid}] (closed before),
 *   messages [{openid, msgtype 1 follower to agent | 2 agent to follower, keyword, minutesAgo}]}; openid = followerId of followers.json.
 * A follower's unread messages are those after the last reply and after the serving agent last read the conversation.
 * It waits for an agent while it has unread messages and no agent serves it; accessUsers makes it a session of the agent
 * (StubData.sessions(customerId), ChatFans objects kept current here), closeChat moves that to history(data, token).
 * messageRecord type 1 (pull-down) answers the length records older than time, type 0 the last length up to time, type 2 all after it.
 */
public class ChatApi {
	/** The area of the current data (one at a time: each reset registers anew). */
	private static final Map<StubData, ChatApi> AREAS = new HashMap<>();
	private final StubData data;
	/** openid: its MessageRecordData objects, oldest first. */
	private final Map<String, List<JsonObject>> records = new HashMap<>();
	private final Map<String, Long> readUntil = new HashMap<>();
	private final List<JsonObject> history = new ArrayList<>();

	private ChatApi(StubData data) {
		this.data = data;
	}

	/** The number of followers of the account token waiting for an agent (Users/getTodayRemind customService.size). */
	public static int waiting(StubData data, String token) {
		synchronized (StubServer.class) {
			return AREAS.get(data).waitingList(token).size();
		}
	}

	/** Closed sessions of the account token, newest first: {token, customerId, openid, fsname, fslogo, fsendMsg, fsendMsgtime} (Chats/getfsMsgoldList). */
	public static List<JsonObject> history(StubData data, String token) {
		synchronized (StubServer.class) {
			List<JsonObject> list = new ArrayList<>(StubData.find(AREAS.get(data).historyArray(), "token", token));
			list.sort(Comparator.comparingLong((JsonObject h) -> h.get("fsendMsgtime").getAsLong()).reversed());
			return list;
		}
	}

	/** A follower writes to the account now. */
	public static void receive(StubData data, String openid, String text) {
		synchronized (StubServer.class) {
			AREAS.get(data).add(openid, 1, text, now());
		}
	}

	static void register(Map<String, Endpoint> endpoints, StubData data) {
		ChatApi a = new ChatApi(data);
		AREAS.clear();
		AREAS.put(data, a);
		JsonObject file = StubData.load("chats.json").getAsJsonObject();
		List<JsonObject> messages = new ArrayList<>();
		file.getAsJsonArray("messages").forEach(m -> messages.add(m.getAsJsonObject()));
		messages.sort(Comparator.comparingInt((JsonObject m) -> m.get("minutesAgo").getAsInt()).reversed());
		for (JsonObject m : messages) {
			a.add(m.get("openid").getAsString(), m.get("msgtype").getAsInt(), m.get("keyword").getAsString(),
					now() - m.get("minutesAgo").getAsLong() * 60);
		}
		for (JsonElement s : file.getAsJsonArray("sessions")) {
			data.sessions(s.getAsJsonObject().get("customerId").getAsString()).add(a.fans(s.getAsJsonObject().get("openid").getAsString()));
		}
		for (JsonElement h : file.getAsJsonArray("history")) {
			a.close(h.getAsJsonObject().get("customerId").getAsString(), h.getAsJsonObject().get("openid").getAsString());
		}
		endpoints.put("/Api/Chats/updateSession", p -> {
			JsonObject agent = a.agent(p.get("uid"), p.get("token"));
			JsonArray ids = a.ids(p.get("ids"));
			if (agent == null || ids == null) {
				return Endpoint.status(agent == null ? "401" : "500");
			}
			Map<String, Long> known = new HashMap<>();
			for (JsonElement e : ids) {
				JsonElement end = e.getAsJsonObject().get("endtime");
				known.put(e.getAsJsonObject().get("openid").getAsString(), end == null ? 0 : end.getAsLong());
			}
			JsonArray list = new JsonArray();
			for (JsonObject s : data.sessions(p.get("uid"))) {
				Long end = known.get(s.get("openid").getAsString());
				if (end == null || s.get("endtime").getAsLong() > end) {
					list.add(s);
				}
			}
			for (JsonObject w : a.waitingList(p.get("token"))) {
				list.add(a.fans(w.get("openid").getAsString()));
			}
			JsonObject o = Endpoint.status("200");
			if (list.size() > 0) {
				o.add("data", list);
			}
			return o;
		});
		endpoints.put("/Api/Chats/messageRecord", p -> {
			String openid = p.get("openid"), uid = p.get("uid"), type = p.get("type");
			JsonObject f = StubData.first(data.followers, "followerId", String.valueOf(openid));
			if (a.agent(uid, p.get("token")) == null || f == null || !f.get("token").getAsString().equals(p.get("token"))) {
				return Endpoint.status("401");
			}
			long time;
			int length;
			try {
				time = Long.parseLong(p.get("time"));
				length = Integer.parseInt(p.get("length"));
			} catch (NumberFormatException e) {
				return Endpoint.status("500");
			}
			List<JsonObject> all = a.records(openid), page = new ArrayList<>();
			for (JsonObject r : all) {
				long date = r.get("enddate").getAsLong();
				if ("2".equals(type) ? date > time : "1".equals(type) ? date < time : date <= time) {
					page.add(r);
				}
			}
			if (!"2".equals(type)) {
				page = page.subList(Math.max(0, page.size() - length), page.size());
			}
			if (a.session(uid, openid) != null) {
				a.read(openid);
			}
			JsonObject o = Endpoint.status("200");
			if (!all.isEmpty()) {
				o.addProperty("endtime", all.get(all.size() - 1).get("enddate").getAsString());
			}
			JsonArray list = new JsonArray();
			page.forEach(list::add);
			o.add("data", page.isEmpty() ? JsonNull.INSTANCE : list);
			return o;
		});
		endpoints.put("/Api/Chats/getfsMsgoldList", p -> {
			int index, length;
			try {
				index = Integer.parseInt(p.get("index"));
				length = Integer.parseInt(p.get("length"));
			} catch (NumberFormatException e) {
				return Endpoint.status("500");
			}
			if (StubData.first(data.accounts, "token", String.valueOf(p.get("token"))) == null) {
				return Endpoint.status("401");
			}
			List<JsonObject> all = history(data, p.get("token"));
			JsonArray list = new JsonArray();
			for (int i = index * length; i >= 0 && i < all.size() && i < (index + 1) * length; i++) {
				list.add(StubData.pick(all.get(i), "openid", "fsname", "fslogo", "fsendMsg", "fsendMsgtime"));
			}
			JsonObject o = Endpoint.status("200");
			o.add("data", list.size() == 0 ? JsonNull.INSTANCE : list);
			return o;
		});
		endpoints.put("/Api/Chats/sendMSG", p -> {
			if (p.get("openid") == null || p.get("content") == null) {
				return Endpoint.status("500");
			}
			if (a.agent(p.get("uid"), p.get("token")) == null || a.session(p.get("uid"), p.get("openid")) == null) {
				return Endpoint.status("401");
			}
			a.add(p.get("openid"), 2, p.get("content"), now());
			return Endpoint.status("200");
		});
		endpoints.put("/Api/Chats/updateWaitAccess", p -> {
			if (p.get("token") == null) {
				return Endpoint.status("500");
			}
			if (StubData.first(data.accounts, "token", p.get("token")) == null) {
				return Endpoint.status("401");
			}
			JsonArray list = new JsonArray();
			a.waitingList(p.get("token")).forEach(list::add);
			JsonObject o = Endpoint.status("200");
			o.add("data", list);
			return o;
		});
		endpoints.put("/Api/Chats/accessUsers", p -> {
			JsonArray ids = a.ids(p.get("ids"));
			if (a.agent(p.get("uid"), p.get("token")) == null || ids == null) {
				return Endpoint.status(ids == null ? "500" : "401");
			}
			int accepted = 0;
			for (JsonObject w : a.waitingList(p.get("token"))) {
				String openid = w.get("openid").getAsString();
				for (JsonElement e : ids) {
					if (openid.equals(e.getAsJsonObject().get("openid").getAsString())) {
						data.sessions(p.get("uid")).add(a.fans(openid));
						accepted++;
					}
				}
			}
			return Endpoint.status(accepted > 0 ? "200" : "402");
		});
		endpoints.put("/Api/Chats/closeChat", p -> {
			if (a.agent(p.get("uid"), p.get("token")) == null || a.session(p.get("uid"), p.get("openid")) == null) {
				return Endpoint.status("401");
			}
			a.close(p.get("uid"), p.get("openid"));
			return Endpoint.status("200");
		});
		endpoints.put("/Api/Chats/loginOut", p -> Endpoint.status(a.agent(p.get("userId"), p.get("token")) == null ? "401" : "200"));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The working agent customerId serving the account token, or null. */
	private JsonObject agent(String customerId, String token) {
		JsonObject agent = StubData.first(data.agents, "customerId", String.valueOf(customerId));
		return agent != null && agent.get("status").getAsString().equals("ok") && agent.get("token").getAsString().equals(token) ? agent : null;
	}

	/** The ids param: Base64 of a JSON array, line-wrapped, '+' perhaps turned into a space; "" = none; null when unreadable. */
	private JsonArray ids(String ids) {
		String s = ids == null ? "" : ids.replace(' ', '+').replaceAll("\\s", "");
		try {
			return s.isEmpty() ? new JsonArray() : JsonParser.parseString(new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8)).getAsJsonArray();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private List<JsonObject> records(String openid) {
		return records.computeIfAbsent(openid, k -> new ArrayList<>());
	}

	private void add(String openid, int msgtype, String keyword, long time) {
		JsonObject f = StubData.first(data.followers, "followerId", openid);
		List<JsonObject> list = records(openid);
		JsonObject r = new JsonObject();
		// enddate stays unique within a conversation (the client drops repeats)
		r.addProperty("enddate", list.isEmpty() ? time : Math.max(time, list.get(list.size() - 1).get("enddate").getAsLong() + 1));
		r.addProperty("keyword", keyword);
		r.addProperty("openid", openid);
		r.addProperty("msgtype", msgtype);
		r.addProperty("fsname", f.get("followerName").getAsString());
		r.addProperty("fsheaderpic", f.get("followerLogo").getAsString());
		list.add(r);
		touch(openid);
	}

	/** The agent has seen every message of openid so far. */
	private void read(String openid) {
		List<JsonObject> list = records(openid);
		readUntil.put(openid, list.isEmpty() ? 0 : list.get(list.size() - 1).get("enddate").getAsLong());
		touch(openid);
	}

	private int unread(String openid) {
		int n = 0;
		for (JsonObject r : records(openid)) {
			n = r.get("msgtype").getAsInt() == 2 ? 0 : r.get("enddate").getAsLong() > readUntil.getOrDefault(openid, 0L) ? n + 1 : n;
		}
		return n;
	}

	/** The follower as a ChatFans object: openid, nickname, headimgurl, endtime, content, msgNum. */
	private JsonObject fans(String openid) {
		JsonObject f = StubData.first(data.followers, "followerId", openid);
		List<JsonObject> list = records(openid);
		JsonObject last = list.get(list.size() - 1);
		JsonObject o = new JsonObject();
		o.addProperty("openid", openid);
		o.addProperty("nickname", f.get("followerName").getAsString());
		o.addProperty("headimgurl", f.get("followerLogo").getAsString());
		o.addProperty("endtime", last.get("enddate").getAsString());
		o.addProperty("content", last.get("keyword").getAsString());
		o.addProperty("msgNum", String.valueOf(unread(openid)));
		return o;
	}

	/** The session of agent customerId with openid, or null. */
	private JsonObject session(String customerId, String openid) {
		return StubData.first(sessionArray(customerId), "openid", String.valueOf(openid));
	}

	private JsonArray sessionArray(String customerId) {
		JsonArray list = new JsonArray();
		data.sessions(String.valueOf(customerId)).forEach(list::add);
		return list;
	}

	/** Brings the session holding openid up to date. */
	private void touch(String openid) {
		for (JsonElement agent : data.agents) {
			List<JsonObject> sessions = data.sessions(agent.getAsJsonObject().get("customerId").getAsString());
			for (int i = 0; i < sessions.size(); i++) {
				if (sessions.get(i).get("openid").getAsString().equals(openid)) {
					sessions.set(i, fans(openid));
				}
			}
		}
	}

	private boolean served(String openid) {
		for (JsonElement agent : data.agents) {
			if (session(agent.getAsJsonObject().get("customerId").getAsString(), openid) != null) {
				return true;
			}
		}
		return false;
	}

	/** Followers of token with unread messages that no agent serves, as updateWaitAccess lists them. */
	private List<JsonObject> waitingList(String token) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject f : StubData.find(data.followers, "token", String.valueOf(token))) {
			String openid = f.get("followerId").getAsString();
			if (unread(openid) > 0 && !served(openid)) {
				JsonObject c = fans(openid), w = new JsonObject();
				w.add("openid", c.get("openid"));
				w.add("nickname", c.get("nickname"));
				w.add("headimgurl", c.get("headimgurl"));
				w.add("enddata", c.get("endtime"));
				w.add("keyword", c.get("content"));
				w.add("count", c.get("msgNum"));
				list.add(w);
			}
		}
		return list;
	}

	/** Ends the session of customerId with openid (if open): it is read, leaves the sessions and joins the history. */
	private void close(String customerId, String openid) {
		data.sessions(customerId).remove(session(customerId, openid));
		read(openid);
		JsonObject c = fans(openid), h = new JsonObject();
		h.add("token", StubData.first(data.followers, "followerId", openid).get("token"));
		h.addProperty("customerId", customerId);
		h.add("openid", c.get("openid"));
		h.add("fsname", c.get("nickname"));
		h.add("fslogo", c.get("headimgurl"));
		h.add("fsendMsg", c.get("content"));
		h.add("fsendMsgtime", c.get("endtime"));
		history.add(h);
	}

	private JsonArray historyArray() {
		JsonArray list = new JsonArray();
		history.forEach(list::add);
		return list;
	}
}
