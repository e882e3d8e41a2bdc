package com.qualarel.stub;

import java.util.Map;

/** Serves photo-text library and the statistics screens (image-text, gender, city, channel, interaction). */
class ContentApi {
	static void register(Map<String, Endpoint> endpoints, StubData data) {
	}
}
