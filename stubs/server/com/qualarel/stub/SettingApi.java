package com.qualarel.stub;

import java.util.Map;

/** Serves feedback, about and contact pages, upgrade and its download. */
class SettingApi {
	static void register(Map<String, Endpoint> endpoints, StubData data) {
	}
}
