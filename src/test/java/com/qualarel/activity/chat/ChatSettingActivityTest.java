/*
 * Checks ChatSettingActivity's entries and its way back to Home, which depends on the owner record
 * saved by saveOwner. open sets the agent's name and isChat 3 before launching. clickAndNext taps
 * an entry and returns the class name of the activity it started.
 */
package com.qualarel.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualarel.AppTestCase;
import com.qualarel.activity.R;
import com.qualarel.activity.home.HomeActivity;
import com.qualarel.utils.PreferencesUtils;

import org.junit.Test;

/** The agent's settings screen, opened from the chat list's menu. */
public class ChatSettingActivityTest extends AppTestCase {

	/** Opens the screen as the chat list's menu item 2 does, after the agent kefu01 logged in. */
	private ChatSettingActivity open() {
		// The screen shows this preference's value in tv_customer_number.
		PreferencesUtils.putString(context(), "customerName", "小青");
		PreferencesUtils.putInt(context(), "isChat", 3);
		return launch(new Intent(context(), ChatSettingActivity.class));
	}

	private static String clickAndNext(ChatSettingActivity a, int id) {
		a.findViewById(id).performClick();
		return nextStarted(a).getComponent().getClassName();
	}

	@Test
	public void mainAccountOwnerSeesTheAgentAndEveryEntry() {
		// Owner value "0" is the case in which ll_out is visible; "7" and no stored owner both
		// hide it.
		saveOwner("oneacct", "pass1234", "0");
		ChatSettingActivity a = open();
		assertEquals("小青", ((TextView) a.findViewById(R.id.tv_customer_number)).getText().toString());
		assertEquals(ChatMessageSettingActivity.class.getName(), clickAndNext(a, R.id.ll_setting_tixiing));
		assertEquals(ChatNameCardActivity.class.getName(), clickAndNext(a, R.id.ll_customer_namecard));
		View out = a.findViewById(R.id.ll_out);
		assertEquals(View.VISIBLE, out.getVisibility());
		out.performClick();
		Intent home = nextStarted(a);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Home is started with no extras at all.
		assertEquals(null, home.getExtras());
		a.findViewById(R.id.ll_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void noWayHomeWithoutAMainAccountOwner() {
		saveOwner("oneacct", "pass1234", "7");
		assertEquals(View.GONE, open().findViewById(R.id.ll_out).getVisibility());
		// Clears the USER preferences, covering the case with no stored owner.
		context().getSharedPreferences("USER", 0).edit().clear().commit();
		assertEquals(View.GONE, open().findViewById(R.id.ll_out).getVisibility());
	}
}
