package com.qualarel.stub;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * State of the stand-in backend, loaded from stubs/server/data/ (relative to the project root) on every reset;
 * the areas read and change these objects. Days are counted back from today (0 = today), so statistics hold on any day.
 * accounts.json {owners, accounts, agents}:
 *   owners   {userName, password, kind "main" (loginMarking 2) | "sku" (loginMarking 1), member (sku only; false = 403)}
 *   accounts {token, owner (owner userName), wxname, headerpic, createtime, companyName, weixinMarking "0" unverified | "1" verified | "2" subscription,
 *             weixinId, weixin, winxintype, area, weixinEali, weixinCode (QR picture URL or ""), weixindetails}
 *   agents   {userName, password, customerId, customerName, customerLogo, token (account served), gid, status "ok" | gid "2".."5" (201 answer)}
 * followers.json [{token, followerId (= chat openid), followerName, followerLogo, as (remark), groupId, sex "男性"|"女性"|"未知", city,
 *             channel, followDaysAgo, cancelDaysAgo (null while following)}]
 * groups.json [{token, id, name}]
 * articles.json [{token, imgTextId (also the mass-send id), title, text, img, mediasrc (page /article/<imgTextId>.html), dayAgo (day of its mass-send),
 *             sendHour (hour of that mass-send), reads (reads on each of the last 7 days, oldest first, last = today), sends, forwards}]
 * interactions.json [{token, name (behaviour: 消息, 菜单, 图文), followerId, daysAgo}]
 */
public class StubData {
	static final String DIR = "stubs/server/data/";
	public final JsonArray owners, accounts, agents, followers, groups, articles, interactions;
	private final Map<String, List<JsonObject>> sessions = new HashMap<>();

	StubData() {
		JsonObject a = load("accounts.json").getAsJsonObject();
		owners = a.getAsJsonArray("owners");
		accounts = a.getAsJsonArray("accounts");
		agents = a.getAsJsonArray("agents");
		followers = load("followers.json").getAsJsonArray();
		groups = load("groups.json").getAsJsonArray();
		articles = load("articles.json").getAsJsonArray();
		interactions = load("interactions.json").getAsJsonArray();
	}

	static JsonElement load(String name) {
		try (Reader r = Files.newBufferedReader(Paths.get(DIR + name))) {
			return JsonParser.parseReader(r);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The records of list whose key holds value. */
	public static List<JsonObject> find(JsonArray list, String key, String value) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : list) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	/** The first record of list whose key holds value, or null. */
	public static JsonObject first(JsonArray list, String key, String value) {
		List<JsonObject> found = find(list, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A new object with the given fields of from. */
	public static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.add(k, from.get(k));
		}
		return o;
	}

	/** The agent's accepted chat sessions (ChatFans objects: openid, nickname, headimgurl, endtime, content, msgNum); ChatApi fills them. */
	public List<JsonObject> sessions(String customerId) {
		return sessions.computeIfAbsent(customerId, k -> new ArrayList<>());
	}

	/** Local midnight daysAgo days before today, as a Calendar. */
	public static Calendar midnight(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return c;
	}

	/** That day formatted with pattern, e.g. day(2, "yyyy-MM-dd"). */
	public static String day(int daysAgo, String pattern) {
		return new SimpleDateFormat(pattern).format(midnight(daysAgo).getTime());
	}
}
