package com.qualarel.stub;

import java.util.Map;

/** Serves home statistics, today's reminders, mass-send stop and reschedule, task board, operation log. */
class HomeApi {
	static void register(Map<String, Endpoint> endpoints, StubData data) {
	}
}
