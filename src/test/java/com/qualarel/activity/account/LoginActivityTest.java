/*
 * Tests the owner's main form on the login screen. Its static helpers are shared with the other
 * login tests: open launches the screen, submit fills and taps the form, loginAs returns the
 * screen a good login opens, toastShown waits for a toast, and saved reads a JSON string kept
 * under a preference file of the same name. The tests cover the form's own checks, the
 * loginMarking sent, what is saved under USER and WEIXIN, and routing by the number and marking of
 * the owner's accounts.
 */
package com.qualarel.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.AppTestCase;
import com.qualarel.activity.DefaultQualarel;
import com.qualarel.activity.R;
import com.qualarel.activity.home.CheckNumberActivity;
import com.qualarel.activity.home.HomeActivity;
import com.qualarel.entity.NumberListEntity;
import com.qualarel.entity.UserEntity;
import com.qualarel.stub.StubServer;
import com.qualarel.utils.JsonUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The owner's main login form: its checks, the status branches and where a good login leads. */
public class LoginActivityTest extends AppTestCase {

	static LoginActivity open() {
		// Goes through launch so the screen reaches onResume as a real start would.
		return launch(new Intent(context(), LoginActivity.class));
	}

	/** Types into the main form (the name first: clearing it clears the password) and taps 登录. */
	static void submit(LoginActivity login, String name, String pass) {
		((EditText) login.findViewById(R.id.user_name_edit)).setText(name);
		((EditText) login.findViewById(R.id.password_edit)).setText(pass);
		// The click only starts the request; its answer arrives on the main looper, which callers
		// drive with waitFor or nextStarted.
		login.findViewById(R.id.login_button).performClick();
	}

	/** Logs in on the main form and returns the screen it opens. */
	public static Intent loginAs(String name) {
		LoginActivity login = open();
		submit(login, name, "pass1234");
		// Each call launches a fresh screen, so several logins in one test never share a form.
		return nextStarted(login);
	}

	static boolean toastShown(String text) {
		// Waits because the server's answer is handled later on the main looper; only the latest
		// toast is compared.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String saved(String file) {
		// The screen stores each JSON string under a key equal to its file name, e.g. key USER in
		// file USER; null when nothing is saved.
		return context().getSharedPreferences(file, Context.MODE_PRIVATE).getString(file, null);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ownerWithOneVerifiedAccountGoesHome() {
		DefaultQualarel launcher = Robolectric.buildActivity(DefaultQualarel.class).setup().get();
		// Reaches login the way a first start does, through the launcher's intent.
		LoginActivity login = launch(nextStarted(launcher));
		submit(login, "oneacct", "pass1234");
		Intent next = nextStarted(login);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("number", 0));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The main form sends loginMarking 2, while the SKU dialog sends 1.
		assertEquals("2", StubServer.requests().get(0).params().get("loginMarking"));
		UserEntity user = JsonUtil.json2Bean(saved("USER"), UserEntity.class);
		assertEquals("oneacct", user.getUserName());
		assertEquals("0", user.getMember_id());
		// The single account's token is saved as the current public account.
		assertEquals("wx01", JsonUtil.json2Bean(saved("WEIXIN"), NumberListEntity.class).getToken());
		assertTrue(login.isFinishing());
	}

	@Test
	public void goodLoginReplacesAStaleSavedOwner() {
		saveOwner("oneacct", "oldpass1", "0");
		loginAs("oneacct");
		// A good login replaces the stored owner, password included.
		assertEquals("pass1234", JsonUtil.json2Bean(saved("USER"), UserEntity.class).getPassWord());
	}

	@Test
	public void mainFormAfterABackedOutDialogIsAnOwnerLogin() {
		LoginActivity login = open();
		// Backing out of the SKU dialog must leave the main form an owner login, saved with member
		// id 0.
		SkuLoginTest.openDialog(login, R.id.sku_login).onBackPressed();
		submit(login, "oneacct", "pass1234");
		nextStarted(login);
		assertEquals("0", JsonUtil.json2Bean(saved("USER"), UserEntity.class).getMember_id());
	}

	@Test
	public void routesBySizeAndMarkingOfTheAccountList() {
		// In StubServer's data manyacct owns three accounts, unverified one with marking 0, and
		// noacct none.
		Intent many = loginAs("manyacct");
		assertEquals(CheckNumberActivity.class.getName(), many.getComponent().getClassName());
		assertEquals(3, many.getIntExtra("number", 0));
		// obtain false, since the account list already travels in jsonNumber.
		assertFalse(many.getBooleanExtra("obtain", true));
		assertTrue(many.getStringExtra("jsonNumber").contains("wx04"));
		assertTrue(saved("USER").contains("manyacct"));

		Intent unverified = loginAs("unverified");
		assertEquals(CheckNumberActivity.class.getName(), unverified.getComponent().getClassName());
		assertEquals(1, unverified.getIntExtra("number", 0));
		assertEquals("0", unverified.getStringExtra("weixinMarking"));
		// The unverified login leaves no saved owner, so the one manyacct saved is gone too.
		assertNull(saved("USER"));

		LoginActivity login = open();
		submit(login, "noacct", "pass1234");
		Intent none = nextStarted(login);
		assertEquals(CheckNumberActivity.class.getName(), none.getComponent().getClassName());
		assertEquals(0, none.getIntExtra("number", -1));
		// With no account, obtain true asks the next screen to fetch the list, and the login
		// screen stays open.
		assertTrue(none.getBooleanExtra("obtain", false));
		assertNull(saved("USER"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void formChecksToastAndSendNothing() {
		LoginActivity login = open();
		// Each row holds a name, a password and the expected toast; none may reach the server,
		// which the single request counted below shows.
		String[][] cases = { { "", "pass1234", "请输入用户名" }, { "oneacct", "", "请输入密码" },
				{ "abc", "pass1234", "用户名长度在4-16位之间" }, { "abcdefghijklmno", "pass1234", "用户名长度在4-16位之间" },
				{ "one acct", "pass1234", "用户名格式不正确" }, { "oneacct", "pass1", "密码长度应在6-16位之间" },
				{ "oneacct", "pass12345678901234", "密码长度应在6-16位之间" } };
		for (String[] c : cases) {
			submit(login, c[0], c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		EditText name = login.findViewById(R.id.user_name_edit);
		name.setText("");
		// Clearing the name clears the password as well, which is why submit types the name first.
		assertEquals("", text(login, R.id.password_edit));

		// A name with @ and dots passes the format check and is sent as typed.
		submit(login, "me@qr.example", "pass1234");
		assertTrue(waitFor(() -> StubServer.requests().size() == 1));
		assertEquals("me@qr.example", StubServer.requests().get(0).params().get("userName"));
	}

	@Test
	public void wrongPasswordClearsTheFormAndServerErrorToasts() {
		LoginActivity login = open();
		submit(login, "oneacct", "wrongpass");
		assertTrue(toastShown("用户名或密码错误,请重新输入"));
		assertEquals("", text(login, R.id.user_name_edit));
		assertEquals("", text(login, R.id.password_edit));

		// Changes the stored owner data so that the same good login must end with the server-error
		// toast and no new screen.
		StubServer.data().owners.get(0).getAsJsonObject().remove("password");
		submit(login, "oneacct", "pass1234");
		assertTrue(toastShown("服务器异常"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void unregisteredOwnerOpensRegister() {
		LoginActivity login = open();
		submit(login, "nobody1", "pass1234");
		Intent next = nextStarted(login);
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		// The form is cleared as the register screen opens.
		assertEquals("", text(login, R.id.user_name_edit));
		RegistActivity regist = launch(next);
		ArrayList<View> hint = new ArrayList<>();
		// The register screen must show the regist_hint text exactly once.
		regist.getWindow().getDecorView().findViewsWithText(hint, context().getString(R.string.regist_hint),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, hint.size());
		// go_btn closes the register screen.
		regist.findViewById(R.id.go_btn).performClick();
		assertTrue(regist.isFinishing());
	}
}
