/*
 * Tests CheckNumberActivity, the grid of public accounts shown after loginAs or opened from Home
 * with the obtain extra. shown and tap read the grid's laid-out cells and the dialog a tap opens.
 * weixin reads the WEIXIN preference, where the chosen account is saved as JSON. Only a usable
 * account leads to Home; the others only explain why. Back keeps the account that was checked or
 * the one already stored.
 */
package com.qualarel.activity.home;

import static com.qualarel.activity.account.LoginActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.qualarel.AppTestCase;
import com.qualarel.activity.R;
import com.qualarel.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing the public account to manage, after a login and when switching from Home. */
public class CheckNumberActivityTest extends AppTestCase {

	/** The account names the grid shows, a "*" after the checked one. */
	static String shown(CheckNumberActivity screen) {
		GridView grid = screen.findViewById(R.id.number_gridView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			sb.append(((TextView) cell.findViewById(R.id.number_name)).getText()).append(
					cell.findViewById(R.id.check_image).getVisibility() == View.VISIBLE ? "* " : " ");
		}
		return sb.toString().trim();
	}

	/** Taps a grid cell and returns the dialog it opens. */
	static AlertDialog tap(CheckNumberActivity screen, int position) {
		GridView grid = screen.findViewById(R.id.number_gridView);
		// Only laid-out cells can be tapped; the position is also passed as the id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String weixin() {
		return context().getSharedPreferences("WEIXIN", Context.MODE_PRIVATE).getString("WEIXIN", null);
	}

	@Test
	public void ownerPicksAVerifiedAccountAndGoesHome() {
		CheckNumberActivity screen = launch(loginAs("manyacct"));
		assertTrue(waitFor(() -> shown(screen).length() > 0));
		// After a login the first account is checked by default.
		assertEquals("晨光书店* 晨光文具 晨光阅读", shown(screen));
		AlertDialog dialog = tap(screen, 0);
		assertEquals("是否管理晨光书店公众号", ((TextView) dialog.findViewById(R.id.title_up)).getText().toString());
		dialog.findViewById(R.id.left_btn).performClick();
		Intent next = nextStarted(screen);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Home gets 3 in the number extra, the count of accounts the grid shows.
		assertEquals(3, next.getIntExtra("number", 0));
		// Confirming writes the chosen account's JSON, token wx02, before the screen finishes.
		assertTrue(weixin().contains("\"token\":\"wx02\""));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unusableAccountsOnlyTellWhyAndBackKeepsTheFirst() {
		CheckNumberActivity screen = launch(loginAs("manyacct"));
		assertTrue(waitFor(() -> shown(screen).length() > 0));
		String[] told = { "该公众账号尚未认证，请前往微信公众平台认证", "手机端暂时无法支持订阅号登录" };
		for (int i = 0; i < 2; i++) {
			// Cells 1 and 2 are accounts that cannot be managed; their dialogs hide the two-button
			// layout and offer only over_btn.
			AlertDialog dialog = tap(screen, i + 1);
			assertEquals(told[i], ((TextView) dialog.findViewById(R.id.title_up)).getText().toString());
			assertEquals(View.GONE, dialog.findViewById(R.id.two_buttons_layout).getVisibility());
			dialog.findViewById(R.id.over_btn).performClick();
			assertFalse(dialog.isShowing());
		}
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Neither tap starts Home or writes WEIXIN.
		assertNull(weixin());
		// Back, pressed and released, saves the checked first account and finishes.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(weixin().contains("\"token\":\"wx02\""));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backKeepsTheAccountChosenBefore() {
		String chosen = "{\"token\":\"wx02\",\"weixinMarking\":\"1\"}";
		context().getSharedPreferences("WEIXIN", Context.MODE_PRIVATE).edit().putString("WEIXIN", chosen).commit();
		CheckNumberActivity screen = launch(loginAs("manyacct"));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With WEIXIN already set, back leaves it unchanged.
		assertEquals(chosen, weixin());
	}

	@Test
	public void switchingFromHomeFetchesTheListAgain() {
		saveOwner("manyacct", "pass1234", "0");
		// as HomeActivity's 切换公众号 starts it
		Intent fromHome = new Intent(context(), CheckNumberActivity.class).putExtra("obtain", true)
				.putExtra("number", 99).putExtra("token", "wx04");
		CheckNumberActivity screen = launch(fromHome);
		assertTrue(waitFor(() -> shown(screen).length() > 0));
		assertEquals("晨光书店 晨光文具 晨光阅读*", shown(screen));
		// The first request carries the stored owner's user name.
		assertEquals("manyacct", StubServer.requests().get(0).params().get("userName"));
		screen.findViewById(R.id.title_left).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void ownerWithoutAccountsIsToldToBindOne() {
		CheckNumberActivity screen = launch(loginAs("noacct"));
		// Clears what the login sent, so the final check covers only what this screen does.
		StubServer.requests().clear();
		assertEquals("该账号尚未绑定公众号，请到云助手官网进行绑定",
				((TextView) screen.findViewById(R.id.hint_text)).getText().toString());
		// left_click only finishes: no activity is started and no request is sent.
		screen.findViewById(R.id.left_click).performClick();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(StubServer.requests().isEmpty());
	}
}
