/*
 * Tests the SKU member login dialog opened by the sku_login link. openDialog, submit and text are
 * shared with AgentLoginTest: the dialog is the latest one shown, and it has its own field and
 * button ids. A success must open home, send loginMarking 1, save the owner with member id 1 and
 * the member's public account, and make no agent login call.
 */
package com.qualarel.activity.account;

import static com.qualarel.activity.account.LoginActivityTest.open;
import static com.qualarel.activity.account.LoginActivityTest.saved;
import static com.qualarel.activity.account.LoginActivityTest.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.AppTestCase;
import com.qualarel.activity.R;
import com.qualarel.activity.home.HomeActivity;
import com.qualarel.entity.UserEntity;
import com.qualarel.stub.StubServer;
import com.qualarel.utils.JsonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 单品通 (SKU member) login dialog of the login screen. */
public class SkuLoginTest extends AppTestCase {

	/** Taps the link and returns the dialog it opens. */
	static Dialog openDialog(LoginActivity login, int link) {
		login.findViewById(link).performClick();
		// Returns whichever dialog was shown last, so each click must open exactly one.
		return ShadowDialog.getLatestDialog();
	}

	static void submit(Dialog dialog, String name, String pass) {
		((EditText) dialog.findViewById(R.id.other_user_name_edit)).setText(name);
		((EditText) dialog.findViewById(R.id.other_password_edit)).setText(pass);
		// Fields are set name first, as on the main form.
		dialog.findViewById(R.id.other_login_button).performClick();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void skuMemberLogsIn() {
		// saved agent credentials belong to the 微客服 link only
		AgentLoginTest.saveAgent("kefu01", "pass1234");
		LoginActivity login = open();
		Dialog dialog = openDialog(login, R.id.sku_login);
		// The title tells which link opened the shared dialog layout.
		assertEquals("单品通登录", text(dialog, R.id.title_center));
		submit(dialog, "skumember", "pass1234");
		Intent next = nextStarted(login);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", StubServer.requests().get(0).params().get("loginMarking"));
		assertEquals("1", JsonUtil.json2Bean(saved("USER"), UserEntity.class).getMember_id());
		assertTrue(saved("WEIXIN").contains("wx06"));
		// Even with an agent pair saved, this dialog must never call the agent check.
		assertTrue(StubServer.requests().stream().noneMatch(r -> r.path().contains("Chats/checklogin")));
	}

	@Test
	public void dialogChecksToastAndSendNothing() {
		Dialog dialog = openDialog(open(), R.id.sku_login);
		String[][] cases = { { "", "pass1234", "请输入用户名" }, { "skumember", "", "请输入密码" },
				{ "单品会员", "pass1234", "用户名格式不正确" }, { "skumember", "pass1", "密码长度应在6-16位之间" } };
		for (String[] c : cases) {
			submit(dialog, c[0], c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		// A name with a dot passes and is sent unchanged, as the only request of the test.
		submit(dialog, "sku.member", "pass1234");
		assertTrue(waitFor(() -> StubServer.requests().size() == 1));
		assertEquals("sku.member", StubServer.requests().get(0).params().get("userName"));
	}

	@Test
	public void refusalsTellWhy() {
		Dialog dialog = openDialog(open(), R.id.sku_login);
		submit(dialog, "13800000000", "pass1234");
		assertTrue(toastShown("抱歉，该手机号还未注册，请先注册"));
		// An unregistered phone number clears the name field.
		assertEquals("", text(dialog, R.id.other_user_name_edit));
		submit(dialog, "oneacct", "pass1234");
		assertTrue(toastShown("请输入正确的单品通账号"));
		submit(dialog, "skunomember", "pass1234");
		assertTrue(toastShown("您暂无使用权限，需先升级为单品通会员"));
		// A member without rights has the password field cleared.
		assertEquals("", text(dialog, R.id.other_password_edit));
	}
}
