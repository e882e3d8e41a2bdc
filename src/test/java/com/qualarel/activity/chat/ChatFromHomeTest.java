/*
 * With agent credentials saved in preferences, tapping either chat entry on the owner's Home
 * starts ChatMainActivity when the stub accepts them, and CustomerLoginDialog when it does not.
 * tap writes both keys, clicks, then reads the Home's next started activity, so every tap sees the
 * latest credentials. Both tests open Home for the "oneacct" account through HomeTestCase.
 */
package com.qualarel.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.qualarel.activity.R;
import com.qualarel.activity.account.CustomerLoginDialog;
import com.qualarel.activity.home.HomeActivity;
import com.qualarel.activity.home.HomeTestCase;
import com.qualarel.utils.PreferencesUtils;

import org.junit.Test;

/** Agent chat from the owner's Home: the side menu's btn_chat and the waiting-fans row log the saved agent in. */
public class ChatFromHomeTest extends HomeTestCase {

	/** Taps the entry with the agent's saved credentials; the screen it opens next. */
	private static Intent tap(HomeActivity home, int entry, String agent, String password) {
		// The credentials are written before the click because the outcome of the click depends on
		// them, as the changed-password tap at the end shows.
		PreferencesUtils.putString(context(), "cUserName", agent);
		PreferencesUtils.putString(context(), "cPassword", password);
		home.findViewById(entry).performClick();
		return nextStarted(home);
	}

	@Test
	public void chatEntryLogsTheSavedAgentIn() {
		HomeActivity home = openHome("oneacct").get();
		Intent next = tap(home, R.id.btn_chat, "kefu01", "pass1234");
		assertEquals(ChatMainActivity.class.getName(), next.getComponent().getClassName());
		// The "json" extra carries the agent's record, and kefu01 maps to customerId 101 in the
		// stub data.
		assertTrue(next.getStringExtra("json").contains("\"customerId\":\"101\""));
		// an agent of another public account than the one shown
		assertEquals(CustomerLoginDialog.class.getName(), tap(home, R.id.btn_chat, "kefu03", "pass1234").getComponent().getClassName());
	}

	@Test
	public void waitingFansRowLogsTheSavedAgentIn() {
		HomeActivity home = openHome("oneacct").get();
		View waiting = home.findViewById(R.id.message_layout_click);
		assertTrue(waiting.isClickable());
		Intent next = tap(home, R.id.message_layout_click, "kefu01", "pass1234");
		assertEquals(ChatMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("cld", PreferencesUtils.getString(context(), "CusLoginType"));
		// The same agent with a new password falls back to the dialog, so the saved password is
		// checked again on every tap.
		assertEquals(CustomerLoginDialog.class.getName(), tap(home, R.id.message_layout_click, "kefu01", "changed1").getComponent().getClassName());
	}
}
