/*
 * Tests the agent login of the login screen, reached by the customer_login link. Helpers from
 * LoginActivityTest and SkuLoginTest open the screen, open the dialog and fill it; saveAgent seeds
 * the stored pair that lets a click log in directly. A success must start ChatMainActivity with
 * the customer JSON, store the name, password and login type, and finish the login screen; a
 * refusal must toast its reason and store nothing.
 */
package com.qualarel.activity.account;

import static com.qualarel.activity.account.LoginActivityTest.open;
import static com.qualarel.activity.account.LoginActivityTest.toastShown;
import static com.qualarel.activity.account.SkuLoginTest.openDialog;
import static com.qualarel.activity.account.SkuLoginTest.submit;
import static com.qualarel.activity.account.SkuLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.qualarel.AppTestCase;
import com.qualarel.activity.R;
import com.qualarel.activity.chat.ChatMainActivity;
import com.qualarel.stub.StubServer;
import com.qualarel.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The agent (微客服) login of the login screen: with saved credentials (keep path) or through its dialog. */
public class AgentLoginTest extends AppTestCase {

	static void saveAgent(String name, String pass) {
		// The same preference keys the screen writes after a good agent login, so a saved pair
		// makes the link skip the dialog.
		PreferencesUtils.putString(context(), "cUserName", name);
		PreferencesUtils.putString(context(), "cPassword", pass);
	}

	static void assertChatStarted(LoginActivity login) {
		Intent next = nextStarted(login);
		assertEquals(ChatMainActivity.class.getName(), next.getComponent().getClassName());
		// Customer id 101 is the one StubServer answers for kefu01.
		assertTrue(next.getStringExtra("json").contains("\"customerId\":\"101\""));
		assertEquals("kefu01", PreferencesUtils.getString(context(), "cUserName"));
		assertEquals("pass1234", PreferencesUtils.getString(context(), "cPassword"));
		// la is the login type value the screen stores after an agent login.
		assertEquals("la", PreferencesUtils.getString(context(), "CusLoginType"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void agentLogsInThroughTheDialog() {
		LoginActivity login = open();
		Dialog dialog = openDialog(login, R.id.customer_login);
		assertEquals("微客服登录", text(dialog, R.id.title_center));
		submit(dialog, "kefu01", "pass1234");
		assertChatStarted(login);
		assertTrue(toastShown("登录成功"));
	}

	@Test
	public void savedAgentLogsInWithoutTheDialogAndKeepsItsCredentials() {
		saveAgent("kefu01", "pass1234");
		LoginActivity login = open();
		login.findViewById(R.id.customer_login).performClick();
		assertChatStarted(login);
		// No dialog was ever shown, because the saved pair was accepted on the first request.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rejectedSavedAgentGetsTheDialog() {
		// An outdated saved password is refused by the server, so the dialog only appears after
		// that answer arrives; hence the wait below.
		saveAgent("kefu01", "oldpass1");
		LoginActivity login = open();
		login.findViewById(R.id.customer_login).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertEquals("微客服登录", text(ShadowDialog.getLatestDialog(), R.id.title_center));
	}

	@Test
	public void agentOfAnotherPublicAccountIsRefused() {
		// Saves a public account (token wx02) that kefu01 does not belong to, so the login must be
		// refused.
		context().getSharedPreferences("WEIXIN", Context.MODE_PRIVATE).edit()
				.putString("WEIXIN", "{\"token\":\"wx02\",\"weixinMarking\":\"1\"}").commit();
		LoginActivity login = open();
		submit(openDialog(login, R.id.customer_login), "kefu01", "pass1234");
		assertTrue(toastShown("该公众号下不存在这个客服"));
		assertNull(shadowOf(login).getNextStartedActivity());
		// The pair of a refused login is never stored.
		assertNull(PreferencesUtils.getString(context(), "cUserName"));
	}

	@Test
	public void permissionMessageFollowsTheGroup() {
		// The same dialog stays open across submits; each of these users gets a different
		// permission message from the screen.
		Dialog dialog = openDialog(open(), R.id.customer_login);
		submit(dialog, "kefu04", "pass1234");
		assertTrue(toastShown("你的试用已经到期，你的权限无法使用该功能。"));
		submit(dialog, "kefu05", "pass1234");
		assertTrue(toastShown("你的权限无法使用该功能。"));
		submit(dialog, "kefu06", "pass1234");
		assertTrue(toastShown("你的帮微权限已到期，请尽快续费使用该功能，对您造成的不便请谅解。"));
	}

	@Test
	public void refusalsTellWhy() {
		Dialog dialog = openDialog(open(), R.id.customer_login);
		// A space in the password is refused before any request is sent.
		submit(dialog, "kefu01", "pass 1234");
		assertTrue(toastShown("密码不能包括空格"));
		submit(dialog, "kefu01", "wrongpass");
		assertTrue(toastShown("用户名或密码错误,请重新输入"));
		// A wrong password clears the name field of the dialog.
		assertEquals("", text(dialog, R.id.other_user_name_edit));
		submit(dialog, "kefu99", "pass1234");
		assertTrue(toastShown("用户不存在"));
		// Only the wrongpass and kefu99 submits reached the server.
		assertEquals(2, StubServer.requests().size());
	}
}
