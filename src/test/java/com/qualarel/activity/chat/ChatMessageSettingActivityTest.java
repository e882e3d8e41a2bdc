/*
 * The message alert switches are checked against the NsgNotification, NsgSound and NsgVibrate
 * preferences, along with the notification that NotificationUtils.setNotification builds from them
 * and from isChat. Before each test all three switches are stored on and isChat is set to 3.
 * notifyNewMessage cancels all notifications before posting, so a null for id 1 means this call
 * showed none.
 */
package com.qualarel.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qualarel.AppTestCase;
import com.qualarel.activity.R;
import com.qualarel.utils.NotificationUtils;
import com.qualarel.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;

/** The alert switches are stored, and the new-message notification of ChatService follows them. */
public class ChatMessageSettingActivityTest extends AppTestCase {

	@Before
	public void firstRunOfTheChatService() {
		// what ChatService.initData stores on its first run; 3 = the agent is on a screen other than the chats
		for (String key : new String[] {"NsgNotification", "NsgSound", "NsgVibrate"}) {
			PreferencesUtils.putBoolean(context(), key, true);
		}
		PreferencesUtils.putInt(context(), "isChat", 3);
	}

	private static ChatMessageSettingActivity open() {
		return launch(new Intent(context(), ChatMessageSettingActivity.class));
	}

	private static int shown(View a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Runs what ChatService runs on a new message; the notification shown, or null. */
	private static Notification notifyNewMessage() {
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Without the cancel, a notification from an earlier call could be read back.
		nm.cancelAll();
		new NotificationUtils(context()).setNotification();
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void switchesAreStoredAndTheNotificationFollowsThem() {
		ChatMessageSettingActivity a = open();
		View w = a.getWindow().getDecorView();
		// ll_view is VISIBLE while notifications are on. It becomes INVISIBLE when they are
		// switched off and GONE when sound and vibrate are both off.
		assertEquals(View.VISIBLE, shown(w, R.id.ll_view));
		assertEquals(View.VISIBLE, shown(w, R.id.iv_switch_open_vibrate));
		a.findViewById(R.id.rl_switch_vibrate).performClick();
		assertFalse(PreferencesUtils.getBoolean(context(), "NsgVibrate"));
		assertEquals(View.VISIBLE, shown(w, R.id.iv_switch_close_vibrate));
		assertEquals(View.INVISIBLE, shown(w, R.id.iv_switch_open_vibrate));
		Notification n = notifyNewMessage();
		assertEquals("有粉丝留言", n.tickerText.toString());
		// With vibrate off, only the sound default is left.
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping the notification opens ChatMainActivity with the action "notification".
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatMainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("notification", tap.getAction());

		a.findViewById(R.id.rl_switch_notification).performClick();
		assertFalse(PreferencesUtils.getBoolean(context(), "NsgNotification"));
		assertEquals(View.INVISIBLE, shown(w, R.id.ll_view));
		// With notifications off, nothing is posted.
		assertNull(notifyNewMessage());
		a.findViewById(R.id.rl_switch_notification).performClick();
		assertTrue(PreferencesUtils.getBoolean(context(), "NsgNotification"));
		assertEquals(View.VISIBLE, shown(w, R.id.ll_view));
	}

	@Test
	public void soundAndVibrateOffDrawTheNotificationOffButKeepItsValue() {
		ChatMessageSettingActivity a = open();
		a.findViewById(R.id.rl_switch_sound).performClick();
		assertEquals(View.VISIBLE, shown(a.getWindow().getDecorView(), R.id.iv_switch_open_notification));
		a.findViewById(R.id.rl_switch_vibrate).performClick();
		// The same drawing is checked on a freshly opened screen, so it comes from the stored
		// values at start.
		for (View w : new View[] {a.getWindow().getDecorView(), open().getWindow().getDecorView()}) {
			assertEquals(View.VISIBLE, shown(w, R.id.iv_switch_close_notification));
			assertEquals(View.INVISIBLE, shown(w, R.id.iv_switch_open_notification));
			assertEquals(View.GONE, shown(w, R.id.ll_view));
		}
		// Although the switch is drawn off, the stored value stays true, so the notification is
		// still posted, with no defaults.
		assertTrue(PreferencesUtils.getBoolean(context(), "NsgNotification"));
		assertEquals(0, notifyNewMessage().defaults);
	}

	@Test
	public void notificationDefaultsAndTheScreenRule() {
		// All on gives DEFAULT_ALL, and sound off leaves DEFAULT_VIBRATE.
		assertEquals(Notification.DEFAULT_ALL, notifyNewMessage().defaults);
		PreferencesUtils.putBoolean(context(), "NsgSound", false);
		assertEquals(Notification.DEFAULT_VIBRATE, notifyNewMessage().defaults);
		PreferencesUtils.putInt(context(), "isChat", 1);
		// With isChat at 1, the value the sessions screen stores, no notification is posted.
		assertNull(notifyNewMessage());
	}
}
