/*
 * Exercises ChatService's polling loop and NotificationUtils against the stub server. The service
 * picks its request from the isChat preference on each tick. It asks for session updates while the
 * list is shown and for message records while a conversation is open, and raises a notification
 * when neither chat screen is in front. Tests start the service from the intent the main screen
 * started, feed messages in through ChatApi, and wait for requests or notifications. The last test
 * calls NotificationUtils directly to cover the notification, sound and vibration switches.
 */
package com.qualarel.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.qualarel.activity.R;
import com.qualarel.stub.ChatApi;
import com.qualarel.stub.StubServer;
import com.qualarel.utils.NotificationUtils;
import com.qualarel.utils.PreferencesUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** ChatService's polls by isChat, the live list and the new-message notification with its switches. */
public class ChatServiceTest extends ChatTestCase {

	private static ShadowNotificationManager notifications() {
		return shadowOf(context().getSystemService(NotificationManager.class));
	}

	@Test
	public void newMessageAwayFromTheChatScreensRaisesTheNotification() {
		ChatMainActivity main = loginAgent("kefu01", "cld");
		// The intent the main screen started for ChatService, reused so the service gets the same
		// extras.
		Intent service = shadowOf(main).getNextStartedService();
		// Back leaves the chat screens, the state in which a new message raises a notification
		// instead of updating a list.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Robolectric.buildService(ChatService.class, service).create();
		ChatApi.receive(StubServer.data(), "o_wx01_02", "在吗？");
		assertTrue(waitFor(() -> notifications().size() == 1));
		// Id 1 is the id NotificationUtils posts under.
		Notification n = notifications().getNotification(1);
		assertEquals("有粉丝留言", n.tickerText.toString());
		// the service's first run switches sound and vibration on
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		// Tapping the notification reopens ChatMainActivity with the action "notification".
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatMainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("notification", open.getAction());
	}

	@Test
	public void pollsFollowTheScreenShown() {
		ChatMainActivity main = loginAgent("kefu01", "cld");
		Robolectric.buildService(ChatService.class, shadowOf(main).getNextStartedService()).create();
		ChatApi.receive(StubServer.data(), "o_wx01_02", "那先要十斤");
		// the session list (isChat 1): session updates, which reach the open list by broadcast
		ListView list = main.findViewById(R.id.chatlistview);
		// Waits for the row to show the new text; the unread badge reads 1 and no message-record
		// poll is made while the list is shown.
		assertTrue(waitFor(() -> "那先要十斤".equals(text(row(list, "老周"), R.id.tv_content))));
		assertEquals("1", text(row(list, "老周"), R.id.unread_msg_number));
		assertTrue(sent("messageRecord").isEmpty());
		// a conversation (isChat 2): its messages after the last one shown
		PreferencesUtils.putString(context(), "openid", "o_wx01_02");
		// chatLastDate is sent as the time parameter, so only messages after it are requested.
		PreferencesUtils.putString(context(), "chatLastDate", "1700000000");
		PreferencesUtils.putInt(context(), "isChat", 2);
		assertTrue(waitFor(() -> !sent("messageRecord").isEmpty()));
		Map<String, String> p = sent("messageRecord").get(0).params();
		assertEquals("o_wx01_02", p.get("openid"));
		assertEquals("1700000000", p.get("time"));
		assertEquals("2", p.get("type"));
		// No notification is raised while a chat screen is in front.
		assertEquals(0, notifications().size());
	}

	@Test
	public void pollingStartsOnceTheAgentLogsInAndEndsWithTheService() throws InterruptedException {
		ServiceController<ChatService> service = Robolectric.buildService(ChatService.class).create();
		// The sleep lets a tick pass before any login; that tick must not end the loop, since
		// polling is expected once the agent logs in.
		Thread.sleep(5500); // a poll tick with no agent logged in
		loginAgent("kefu01", "cld");
		assertTrue(waitFor(() -> !sent("updateSession").isEmpty()));
		service.destroy();
		int polls = sent("updateSession").size();
		// waitFor returning false means no further updateSession request arrived during its wait
		// after destroy.
		assertFalse(waitFor(() -> sent("updateSession").size() > polls));
	}

	@Test
	public void notificationFollowsTheAlertSwitches() {
		NotificationUtils utils = new NotificationUtils(context());
		PreferencesUtils.putBoolean(context(), "NsgNotification", true);
		// isChat 1 (the list in front) suppresses the notification even with the master switch on.
		PreferencesUtils.putInt(context(), "isChat", 1);
		utils.setNotification();
		assertEquals(0, notifications().size());
		PreferencesUtils.putInt(context(), "isChat", 3);
		// Each case is sound, vibrate, expected defaults: both on gives DEFAULT_ALL, one on gives
		// its own flag, neither gives 0.
		int[][] cases = { { 1, 1, Notification.DEFAULT_ALL }, { 1, 0, Notification.DEFAULT_SOUND },
				{ 0, 1, Notification.DEFAULT_VIBRATE }, { 0, 0, 0 } };
		for (int[] c : cases) {
			PreferencesUtils.putBoolean(context(), "NsgSound", c[0] == 1);
			PreferencesUtils.putBoolean(context(), "NsgVibrate", c[1] == 1);
			// Posting again under id 1 replaces the previous notification, so id 1 always holds
			// the latest defaults.
			utils.setNotification();
			assertEquals(c[2], notifications().getNotification(1).defaults);
		}
		utils.cancelNotification();
		PreferencesUtils.putBoolean(context(), "NsgNotification", false);
		// With the master switch off, nothing is posted after the cancel.
		utils.setNotification();
		assertEquals(0, notifications().size());
	}
}
