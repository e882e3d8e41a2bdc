package com.qualarel.stub;

import java.util.Map;

/** Serves followers, groups and remarks. */
class FollowerApi {
	static void register(Map<String, Endpoint> endpoints, StubData data) {
	}
}
