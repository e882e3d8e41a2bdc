package com.qualarel.stub;

import java.util.Map;

/** Serves the agent endpoints Chats/* (sessions, waiting followers, messages, history, logout). */
class ChatApi {
	static void register(Map<String, Endpoint> endpoints, StubData data) {
	}
}
