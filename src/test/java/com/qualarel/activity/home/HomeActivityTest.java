/*
 * Drives the owner's home screen through Robolectric against the stub server, with Home opened by
 * openHome from HomeTestCase. Each test reads text views by id, clicks entries, and checks the
 * class and extras of the next started activity. Follower and reminder figures come from the stub
 * data for the account owned by "oneacct". Some tests edit that data before Home opens, so the
 * screen loads the changed figures. Leaving the app is observed through a temporary
 * SecurityManager that turns System.exit into an exception the test can catch.
 */
package com.qualarel.activity.home;

import static com.qualarel.activity.account.LoginActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualarel.activity.R;
import com.qualarel.activity.account.CustomerLoginDialog;
import com.qualarel.activity.funs.FunsHomeActivity;
import com.qualarel.activity.phototxt.PhotoTxtActivity;
import com.qualarel.activity.phototxt.PhotoTxtDetail;
import com.qualarel.activity.setting.SettingActivity;
import com.qualarel.activity.statis.StatisActivity;
import com.qualarel.stub.StubData;
import com.qualarel.stub.StubServer;

import java.security.Permission;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The owner's home: statistics tabs, today's reminders, the side menu and leaving the app. */
public class HomeActivityTest extends HomeTestCase {

	@Test
	public void followerTabShowsNewCancelledAndNetCounts() {
		HomeActivity home = openHome("oneacct").get();
		assertEquals("清风茶社", text(home, R.id.number_name_text));
		// The ids are resolved at run time by appending "_count_text" and calling getIdentifier,
		// so a renamed layout id fails when the test runs rather than when it compiles.
		String[] ids = { "newday", "newweek", "newmount", "cancelday", "cancelweek", "cancelmount", "day", "week", "mount" };
		// The last three are net counts, new minus cancelled: 3-1=2 for the day, 8-3=5 for the
		// week and 16-3=13 for the month.
		String[] expected = { "3", "8", "16", "1", "3", "3", "2", "5", "13" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], expected[i], text(home, home.getResources().getIdentifier(ids[i] + "_count_text", "id", home.getPackageName())));
		}
	}

	@Test
	public void netFollowersNeverGoBelowZero() {
		// five older followers left today: 6 cancelled against 3 new today, 8 against 8 this week
		for (String id : new String[] { "09", "11", "12", "13", "14" }) {
			// The stub data must be edited before openHome, because Home reads the figures when it
			// loads.
			StubData.first(StubServer.data().followers, "followerId", "o_wx01_" + id).addProperty("cancelDaysAgo", 0);
		}
		HomeActivity home = openHome("oneacct").get();
		// One cancellation already today plus the five gives 6. Net day is 3 new against 6, held
		// at 0 rather than -3. The week is 8 new against 3+5=8, giving 0, and the month is 16
		// against 8, giving 8.
		assertEquals("6", text(home, R.id.cancelday_count_text));
		assertEquals("0", text(home, R.id.day_count_text));
		assertEquals("0", text(home, R.id.week_count_text));
		assertEquals("8", text(home, R.id.mount_count_text));
	}

	@Test
	public void imageTextTabShowsTheLatestSendAndOpensIt() {
		HomeActivity home = openHome("oneacct").get();
		home.findViewById(R.id.img_text_button).performClick();
		// The tab's figures arrive asynchronously, so the test waits until the read count is
		// filled before checking the other fields.
		assertTrue(waitFor(() -> !text(home, R.id.look_count_text).isEmpty()));
		assertEquals("龙井的三种冲泡方法", text(home, R.id.the_title_text));
		assertEquals(StubData.day(1, "yyyy-MM-dd"), text(home, R.id.time_text));
		// The three counts are joined into one string so that a mismatch shows all of them at
		// once.
		assertEquals("58 14 5", text(home, R.id.look_count_text) + " " + text(home, R.id.delivery_count_text) + " "
				+ text(home, R.id.forwarding_count_text));
		home.findViewById(R.id.the_title_text).performClick();
		Intent next = nextStarted(home);
		assertEquals(PhotoTxtDetail.class.getName(), next.getComponent().getClassName());
		PhotoTxtDetail detail = launch(next);
		// An article opened from this tab loads its page, with neither of the scheduled-send
		// layouts shown.
		assertEquals("http://api.appserver.example/article/a0111.html", shadowOf((android.webkit.WebView) detail.findViewById(R.id.photo_txt_webview)).getLastLoadedUrl());
		assertEquals(View.GONE, detail.findViewById(R.id.layoo).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layoutt).getVisibility());
	}

	@Test
	public void interactionTabListsEachBehaviour() {
		HomeActivity home = openHome("oneacct").get();
		home.findViewById(R.id.interactive_button).performClick();
		ListView list = home.findViewById(R.id.interactive_listView);
		// The adapter is set only once the tab's data arrives, so its absence means still loading.
		assertTrue(waitFor(() -> list.getAdapter() != null));
		StringBuilder rows = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the convert view makes each row freshly inflated, so every row's
			// text comes from its own position.
			View row = adapter.getView(i, null, list);
			rows.append(text(row.findViewById(R.id.names_text))).append(' ').append(text(row.findViewById(R.id.counts_text))).append(' ')
					.append(text(row.findViewById(R.id.percentage_text))).append(';');
		}
		assertEquals("消息 8 61.5%;菜单 6 46.2%;图文 7 46.2%;", rows.toString());
	}

	@Test
	public void remindersShowTodaysSendNewFollowersAndWaitingFans() {
		HomeActivity home = openHome("oneacct").get();
		assertEquals("“秋季新茶品鉴会报名开始”将在" + StubData.day(0, "yyyy-MM-dd") + "\b\b23:00:00群发给您的粉丝！", text(home, R.id.mass_content_text));
		assertEquals("新增粉丝3人，快去安排他们到您满意的分组吧！", text(home, R.id.funs_content_text));
		// The waiting count is not fixed by the test, so the regex extracts it. The clickable
		// state and icon are then checked to follow whether it is non-zero.
		Matcher waiting = Pattern.compile("您有(\\d+)个粉丝需要接待").matcher(text(home, R.id.message_content_text));
		assertTrue(waiting.matches());
		boolean some = !waiting.group(1).equals("0");
		assertEquals(some, home.findViewById(R.id.message_layout_click).isClickable());
		assertEquals(some ? View.VISIBLE : View.GONE, home.findViewById(R.id.sendcaitiao_image).getVisibility());

		home.findViewById(R.id.funs_layout_click).performClick();
		assertEquals(FunsHomeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.mass_layout_click).performClick();
		Intent send = nextStarted(home);
		assertEquals(PhotoTxtDetail.class.getName(), send.getComponent().getClassName());
		// The time extra 82800000 ms is 23 hours, matching the 23:00:00 in the reminder. The flag
		// here is "0", while the library and task board pass "1".
		assertEquals("0 82800000 a0112", send.getStringExtra("flag") + " " + send.getStringExtra("time") + " " + send.getStringExtra("imgTextId"));
	}

	@Test
	public void sideMenuEntriesOpenTheirScreens() {
		HomeActivity home = openHome("oneacct").get();
		View menu = home.findViewById(R.id.id_menu);
		// Idling one second lets the menu's initial scroll run; a positive scrollX means the menu
		// is scrolled aside.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(menu.getScrollX() > 0);
		home.findViewById(R.id.tool_btn).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Idling alone does not apply the scroller's last step, so computeScroll is called to
		// bring the view to its final offset.
		menu.computeScroll();// the frame after the slide
		assertEquals(0, menu.getScrollX());

		// The entries and screens arrays are paired by index, so they must change together.
		int[] entries = { R.id.funs_home_button, R.id.stati_button, R.id.task_click, R.id.photo_txt_button, R.id.operation_log,
				R.id.setting_click, R.id.number_info_click, R.id.btn_chat };
		Class<?>[] screens = { FunsHomeActivity.class, StatisActivity.class, TastBoardActivity.class, PhotoTxtActivity.class,
				OperationLogActivity.class, SettingActivity.class, PublicNumberInfoActivity.class, CustomerLoginDialog.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
		}
		// one bound account: nothing to switch to
		home.findViewById(R.id.public_number_click).performClick();
		assertEquals("您当前只绑定了一个公众账号", ShadowToast.getTextOfLatestToast());
		// The toast is the only effect; no activity is started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		HomeActivity home = openHome("oneacct").get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// The current manager is kept so the finally block can put it back, letting later tests
		// exit normally.
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status goes into the message, so the catch can check that the app exited
				// with 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.dispatchKeyEvent(back);
			// Reaching fail means the second press returned without calling exit.
			fail("the second back press did not leave");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
	}

	@Test
	public void ownerOfAnUnverifiedAccountOpensHomeAndItsScreens() {
		CheckNumberActivity screen = launch(loginAs("unverified"));// leaves no saved login
		screen.findViewById(R.id.title_left).performClick();
		HomeActivity home = launch(nextStarted(screen));
		// No figures are awaited here; the test waits for the statistics request instead.
		assertTrue(waitFor(() -> StubServer.requests().stream().anyMatch(r -> r.path().startsWith("/Api/Users/getHomeStatistics"))));
		View send = home.findViewById(R.id.mass_layout_click);// no reminder came: a tap opens no send
		// A real touch pair is used rather than performClick, because performClick calls the
		// listener even on a view that is not clickable. Idling then lets any posted click run.
		send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.operation_log).performClick();
		// Each screen opened for the unverified account must stay open after launch rather than
		// finish itself.
		assertFalse(launch(nextStarted(home)).isFinishing());
		home.findViewById(R.id.funs_layout_click).performClick();
		launch(nextStarted(home));
		assertTrue(waitFor(() -> StubServer.requests().stream().anyMatch(r -> r.path().equals("/Api/Users/getFollowerNest"))));
		home.findViewById(R.id.setting_click).performClick();
		SettingActivity settings = launch(nextStarted(home));
		settings.findViewById(R.id.lay_feedback).performClick();
		assertFalse(launch(nextStarted(settings)).isFinishing());
		home.findViewById(R.id.public_number_click).performClick();// 切换公众号
		assertFalse(launch(nextStarted(home)).isFinishing());
	}
}
