/*
 * Registers the login endpoints. Owner checklogin maps loginMarking 2 or 1 to the owner kind main
 * or sku, then answers 402, 500, 401 or 403 in that order of checks. getWeiXin lists an owner's
 * public accounts, and getWeiXinDetail returns one account by its token. Agent checklogin gives
 * 200 with the agent's sessions when its status is ok, and otherwise 201 with that status as gid.
 */
package com.qualarel.stub;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Owner login and public accounts, agent login. */
class AccountApi {
	static void register(Map<String, Endpoint> endpoints, StubData data) {
		endpoints.put("/Api/Users/checklogin", p -> {
			String userName = p.get("userName"), password = p.get("password"), marking = p.get("loginMarking");
			if (userName == null || password == null || marking == null) {
				return Endpoint.status("500");
			}
			JsonObject owner = StubData.first(data.owners, "userName", userName);
			String kind = "2".equals(marking) ? "main" : "1".equals(marking) ? "sku" : "";
			if (owner == null || !kind.equals(owner.get("kind").getAsString())) {
				return Endpoint.status("402");
			}
			if (!owner.has("password")) { // a broken account record: the server's own error
				return Endpoint.status("500");
			}
			if (!password.equals(owner.get("password").getAsString())) {
				return Endpoint.status("401");
			}
			if (kind.equals("sku") && !owner.get("member").getAsBoolean()) {
				return Endpoint.status("403");
			}
			return Endpoint.status("200");
		});
		endpoints.put("/Api/Users/getWeiXin", p -> {
			if (p.get("userName") == null) {
				return Endpoint.status("500");
			}
			if (StubData.first(data.owners, "userName", p.get("userName")) == null) {
				return Endpoint.status("402");
			}
			JsonArray list = new JsonArray();
			for (JsonObject a : StubData.find(data.accounts, "owner", p.get("userName"))) {
				list.add(StubData.pick(a, "wxname", "token", "headerpic", "createtime", "companyName", "weixinMarking"));
			}
			JsonObject o = Endpoint.status("200");
			o.addProperty("weixinSize", list.size());
			o.add("weixinList", list);
			return o;
		});
		endpoints.put("/Api/Users/getWeiXinDetail", p -> {
			if (p.get("token") == null) {
				return Endpoint.status("500");
			}
			JsonObject a = StubData.first(data.accounts, "token", p.get("token"));
			if (a == null) {
				return Endpoint.status("401");
			}
			JsonObject o = StubData.pick(a, "weixinId", "weixin", "winxintype", "area", "weixinEali", "weixinCode", "weixindetails");
			o.addProperty("statusCode", "200");
			return o;
		});
		endpoints.put("/Api/Chats/checklogin", p -> {
			if (p.get("userName") == null || p.get("password") == null) {
				return Endpoint.status("500");
			}
			JsonObject agent = StubData.first(data.agents, "userName", p.get("userName"));
			if (agent == null) {
				return Endpoint.status("402");
			}
			if (!p.get("password").equals(agent.get("password").getAsString())) {
				return Endpoint.status("401");
			}
			String status = agent.get("status").getAsString();
			JsonObject o = Endpoint.status(status.equals("ok") ? "200" : "201");
			JsonObject d;
			if (status.equals("ok")) {
				d = StubData.pick(agent, "customerId", "customerName", "customerLogo", "token", "gid");
				JsonArray sessions = new JsonArray();
				data.sessions(agent.get("customerId").getAsString()).forEach(sessions::add);
				d.add("followerList", sessions);
			} else {
				d = new JsonObject();
				d.addProperty("gid", status);
			}
			o.add("data", d);
			return o;
		});
	}
}
