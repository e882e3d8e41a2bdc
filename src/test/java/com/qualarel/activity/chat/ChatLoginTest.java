/*
 * Two ways an agent logs in are tested here: DefaultQualarel at start, using the saved cUserName
 * and cPassword, and CustomerLoginDialog, where the agent types them. Success ends at
 * ChatMainActivity, with uid, token, credentials and CusLoginType "cld" in preferences. A refusal
 * shows a toast and starts nothing. logIn builds a fresh dialog for each call, fills both fields
 * and clicks, so every case starts from an empty dialog.
 */
package com.qualarel.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.qualarel.activity.DefaultQualarel;
import com.qualarel.activity.R;
import com.qualarel.activity.account.CustomerLoginDialog;
import com.qualarel.activity.account.LoginActivity;
import com.qualarel.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Agent auto-login at start, and agent log-in through CustomerLoginDialog (as Home opens it). */
public class ChatLoginTest extends ChatTestCase {

	@Test
	public void launcherWithSavedAgentOpensTheSessions() {
		PreferencesUtils.putString(context(), "cUserName", "kefu01");
		PreferencesUtils.putString(context(), "cPassword", "pass1234");
		DefaultQualarel launcher = Robolectric.buildActivity(DefaultQualarel.class).setup().get();
		Intent next = nextStarted(launcher);
		assertEquals(ChatMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("json").contains("\"customerId\":\"101\""));
		// The launcher finishes after handing off, so it does not stay under the sessions screen.
		assertTrue(launcher.isFinishing());
		ChatMainActivity main = launch(next);
		assertEquals("小青", text(main, R.id.tv_customer_number));
		// Once the sessions screen is up, the agent's uid and the account token wx01 are in
		// preferences.
		assertEquals("101", PreferencesUtils.getString(context(), "uid"));
		assertEquals("wx01", PreferencesUtils.getString(context(), "token"));
	}

	@Test
	public void launcherWithRejectedAgentOpensLogin() {
		PreferencesUtils.putString(context(), "cUserName", "kefu01");
		PreferencesUtils.putString(context(), "cPassword", "changed1");
		// A saved password the server rejects leads to LoginActivity, not to the dialog.
		Intent next = nextStarted(Robolectric.buildActivity(DefaultQualarel.class).setup().get());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	private static CustomerLoginDialog logIn(String user, String password) {
		CustomerLoginDialog dialog = Robolectric.buildActivity(CustomerLoginDialog.class).setup().get();
		((EditText) dialog.findViewById(R.id.other_user_name_edit)).setText(user);
		((EditText) dialog.findViewById(R.id.other_password_edit)).setText(password);
		// The click only starts the request, so callers read the result afterwards, from the next
		// started activity or from a toast.
		dialog.findViewById(R.id.other_login_button).performClick();
		return dialog;
	}

	@Test
	public void dialogLogsTheAgentIn() {
		CustomerLoginDialog dialog = logIn("kefu01", "pass1234");
		Intent next = nextStarted(dialog);
		assertEquals(ChatMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("kefu01", PreferencesUtils.getString(context(), "cUserName"));
		assertEquals("pass1234", PreferencesUtils.getString(context(), "cPassword"));
		assertEquals("cld", PreferencesUtils.getString(context(), "CusLoginType"));
		assertEquals("101", PreferencesUtils.getString(context(), "uid"));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void dialogRefusals() {
		// Each row holds a user name, a password and the exact toast expected.
		String[][] cases = { { "", "pass1234", "请输入用户名" }, { "kefu01", "", "请输入密码" }, { "kefu01", "pass 1234", "密码不能包括空格" },
				{ "kefu01", "wrong123", "用户名或密码错误,请重新输入" }, { "nobody", "pass1234", "用户不存在" },
				{ "kefu04", "pass1234", "你的试用已经到期，你的权限无法使用该功能。" }, { "kefu05", "pass1234", "你的权限无法使用该功能。" } };
		for (String[] c : cases) {
			// Resetting makes the latest toast null, so the waitFor below cannot pass on the toast
			// left by the previous case.
			ShadowToast.reset();
			CustomerLoginDialog dialog = logIn(c[0], c[1]);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(dialog).getNextStartedActivity());
			// Only the two messages that begin with "用户" are expected to clear the user name
			// field: "用户名或密码错误,请重新输入" and "用户不存在".
			if (c[2].startsWith("用户")) {
				assertEquals("", text(dialog, R.id.other_user_name_edit));
			}
		}
		// an agent of another public account than the owner's current one
		context().getSharedPreferences("WEIXIN", Context.MODE_PRIVATE).edit().putString("WEIXIN", "{\"token\":\"wx02\"}").commit();
		ShadowToast.reset();
		CustomerLoginDialog dialog = logIn("kefu01", "pass1234");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该公众号下不存在这个客服", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(dialog).getNextStartedActivity());
		// A refused log-in leaves no agent name saved, so credentials are kept only on success.
		assertNull(PreferencesUtils.getString(context(), "cUserName"));
	}
}
