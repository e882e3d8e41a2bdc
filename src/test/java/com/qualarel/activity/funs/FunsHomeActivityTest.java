/*
 * Tests the follower list screen against the stub server for account wx01. The first load asks
 * getGroup and then getFollowerNest, the footer adds pages of ten, a pull down reloads, and the
 * search box and group popup refetch with their filters. start stores the owner and the WEIXIN
 * preference the screen reads before it launches; open then waits for page one's ten rows. Rows
 * are read through the adapter, while swipes and taps go through real touch events on the
 * ListView, so the main looper is idled after each gesture. Group and remark changes are checked
 * both on screen and in StubServer's follower data.
 */
package com.qualarel.activity.funs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualarel.AppTestCase;
import com.qualarel.activity.R;
import com.qualarel.stub.StubData;
import com.qualarel.stub.StubServer;
import com.qualarel.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The follower nest: list, search, group filter, pages, moving a follower to a group, remarks. */
public class FunsHomeActivityTest extends AppTestCase {

	/** Opens the screen as Home's side menu does, with oneacct managing wx01, and waits for the first page. */
	private FunsHomeActivity open() {
		FunsHomeActivity a = start();
		// Ten rows is one full page of the stub's thirteen followers.
		assertTrue(waitFor(() -> count(a) == 10));
		return a;
	}

	private static FunsHomeActivity start() {
		saveOwner("oneacct", "pass1234", "0");
		// The chosen public account as JSON, written before launch so the screen finds it on
		// start.
		context().getSharedPreferences("WEIXIN", Context.MODE_PRIVATE).edit()
				.putString("WEIXIN", "{\"token\":\"wx01\",\"wxname\":\"清风茶社\",\"weixinMarking\":\"1\"}").commit();
		return launch(new Intent(context(), FunsHomeActivity.class));
	}

	private static ListView list(FunsHomeActivity a) {
		return a.findViewById(R.id.funs_xListView);
	}

	/** Follower rows in the list (without the pull header, the search bar and the footer). */
	private static int count(FunsHomeActivity a) {
		ListView list = list(a);
		// Returns -1 before the list view exists, so waitFor keeps polling instead of throwing.
		return list == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** What each follower row shows: name, the remark line when shown, group. */
	private static List<String> rows(FunsHomeActivity a) {
		ListView list = list(a);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < count(a); i++) {
			// Adapter positions are shifted by the header count; each view is built fresh with no
			// convertView.
			rows.add(row(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list)));
		}
		return rows;
	}

	private static String row(View v) {
		TextView msg = v.findViewById(R.id.msg);
		// The remark joins only when visible, giving "name group" or "name remark group".
		return ((TextView) v.findViewById(R.id.title)).getText() + (msg.getVisibility() == View.VISIBLE ? " " + msg.getText() : "")
				+ " " + ((TextView) v.findViewById(R.id.group)).getText();
	}

	/** The row view of the n-th follower on screen. */
	private static View shownRow(FunsHomeActivity a, int n) {
		ListView list = list(a);
		// Follower index plus headers minus the first visible position gives the child index; null
		// if that row is not laid out.
		return list.getChildAt(n + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static int calls(String path) {
		return (int) StubServer.requests().stream().filter(r -> r.path().equals(path)).count();
	}

	private static void search(FunsHomeActivity a, String keyword) {
		((EditText) a.findViewById(R.id.etSearch)).setText(keyword);
		a.findViewById(R.id.btnSearch).performClick();
	}

	private static void clickFooter(FunsHomeActivity a) {
		((View) a.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
	}

	/** Drags a finger over the view from (x0, y0) to (x1, y1) in ten steps. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Moves are 20 ms apart, each adding a tenth of the distance, with UP at 220 ms; from
			// x 300 to 20 the first move lands at 272.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
		// Idles so work posted by the gesture, such as scrolls and clicks, runs before the caller
		// checks state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes the n-th row to the left and taps one of the buttons it reveals. */
	private static void swipeAndTap(FunsHomeActivity a, int n, int button) {
		View row = shownRow(a, n);
		// Drags from 20 px inside the row's right edge to x 20, 20 px below its top, through the
		// ListView so the swipe reaches the row.
		drag(list(a), row.getWidth() - 20, row.getTop() + 20, 20, row.getTop() + 20);
		// A positive scrollX shows the row slid open with its buttons revealed.
		assertTrue(row.getScrollX() > 0);
		row.findViewById(button).performClick();
	}

	private static PopupWindow popup() {
		return shadowOf((Application) context()).getLatestPopupWindow();
	}

	private static JsonObject follower(String id) {
		return StubData.first(StubServer.data().followers, "followerId", id);
	}

	@Test
	public void opensWithGroupsThenTheFirstPageOfFollowers() {
		FunsHomeActivity a = open();
		assertEquals("粉丝窝", ((TextView) a.findViewById(R.id.title_center)).getText().toString());
		// Groups are fetched before followers; these indexes hold only because no request was made
		// earlier in the test.
		assertEquals("/Api/Users/getGroup", StubServer.requests().get(0).path());
		assertEquals("/Api/Users/getFollowerNest", StubServer.requests().get(1).path());
		assertEquals(Arrays.asList("林小雨 新顾客", "老周 昵称：周老板 批发商"), rows(a).subList(0, 2));
		// The follow time is expected to show today's date, as StubData.day(0, ...) formats it.
		assertEquals("关注时间" + StubData.day(0, "yyyy-MM-dd"), ((TextView) shownRow(a, 0).findViewById(R.id.time)).getText().toString());
	}

	@Test
	public void pullUpLoadsPagesUntilTheLastThenPullDownStartsOver() {
		FunsHomeActivity a = open();
		clickFooter(a);
		// Two seconds of idling lets the footer's load finish; page two adds the last three
		// followers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(waitFor(() -> count(a) == 13));
		assertEquals("茶香 老顾客", rows(a).get(12));
		clickFooter(a);
		// At the end the footer only shows the no-more toast, so getFollowerNest stays at two
		// calls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(2, calls("/Api/Users/getFollowerNest"));

		list(a).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Pulls 370 px down from the top of the list; the refresh reloads page one and the count
		// drops back to ten.
		drag(list(a), 100, 30, 100, 400);
		assertTrue(waitFor(() -> calls("/Api/Users/getFollowerNest") == 3 && count(a) == 10));
	}

	@Test
	public void failedRequestsStillSetUpTheScreenAndStopThePullDown() {
		StubServer.data().groups.add("broken");// getGroup and getFollowerNest answer 500
		FunsHomeActivity a = start();
		assertTrue(waitFor(() -> calls("/Api/Users/getFollowerNest") == 1));
		drag(list(a), 100, 30, 100, 400);
		// Even after failures the pull down sends a request again and its progress bar ends
		// hidden.
		assertTrue(waitFor(() -> calls("/Api/Users/getFollowerNest") == 2
				&& a.findViewById(R.id.xlistview_header_progressbar).getVisibility() != View.VISIBLE));
		a.findViewById(R.id.title_left).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchMatchesNameOrRemarkAndClearsWhenNothingMatches() {
		FunsHomeActivity a = open();
		search(a, "老");
		assertTrue(waitFor(() -> count(a) == 2));
		assertEquals(Arrays.asList("老周 昵称：周老板 批发商", "苏苏 昵称：苏老师 老顾客"), rows(a));
		search(a, "无此人");
		// A search with no match empties the list instead of keeping the previous rows.
		assertTrue(waitFor(() -> count(a) == 0));
	}

	@Test
	public void groupPickedInTheTitlePopupFiltersAndSearchKeepsIt() {
		FunsHomeActivity a = open();
		a.findViewById(R.id.title_right_lay).performClick();
		ListView groups = popup().getContentView().findViewById(R.id.grouplv);
		// The popup lists four entries; position 1 filters the list to that group's four
		// followers.
		assertEquals(4, groups.getAdapter().getCount());
		groups.performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> count(a) == 4));
		assertEquals(Arrays.asList("苏苏 昵称：苏老师 老顾客", "一叶知秋 老顾客", "张丽 昵称：张姐 老顾客", "茶香 老顾客"), rows(a));
		search(a, "张");
		// Search keeps the chosen group: only the match within that group remains.
		assertTrue(waitFor(() -> count(a) == 1));
		assertEquals("张丽 昵称：张姐 老顾客", rows(a).get(0));
	}

	@Test
	public void groupOrSearchAfterPagingLoadsMoreFromItsSecondPage() {
		// All followers in one group, so the group filter still yields thirteen, two pages.
		StubServer.data().followers.forEach(f -> f.getAsJsonObject().addProperty("groupId", "100"));
		FunsHomeActivity a = open();
		// Each loadMore checks that after a filter change the footer fetches page two, reaching
		// thirteen rows again.
		loadMore(a);
		a.findViewById(R.id.title_right_lay).performClick();
		((ListView) popup().getContentView().findViewById(R.id.grouplv)).performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> count(a) == 10));
		loadMore(a);
		// An empty search also starts again from page one.
		search(a, "");
		assertTrue(waitFor(() -> count(a) == 10));
		loadMore(a);
	}

	private static void loadMore(FunsHomeActivity a) {
		clickFooter(a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(waitFor(() -> count(a) == 13));
	}

	@Test
	public void swipedRowMovesToTheGroupTurnedOnTheWheel() {
		FunsHomeActivity a = open();
		swipeAndTap(a, 0, R.id.funs_group);
		View pop = popup().getContentView();
		((WheelView) pop.findViewById(R.id.select_group)).setCurrentItem(3);
		pop.findViewById(R.id.group_submit).performClick();
		// After submit the popup closes; the row and the stub's data then both show the new group.
		assertTrue(waitFor(() -> !popup().isShowing()));
		assertEquals("批发商", ((TextView) shownRow(a, 0).findViewById(R.id.group)).getText().toString());
		assertEquals("102", follower("o_wx01_01").get("groupId").getAsString());
		search(a, "林");
		// The search refetches from the stub, so the new group is confirmed on the server side,
		// not only in the row.
		assertTrue(waitFor(() -> calls("/Api/Users/getFollowerNest") == 2));
		assertTrue(waitFor(() -> rows(a).equals(Arrays.asList("林小雨 批发商"))));
	}

	@Test
	public void swipedRowTakesTheRemarkEnteredInTheDialog() {
		FunsHomeActivity a = open();
		swipeAndTap(a, 1, R.id.funs_backup);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText edit = d.findViewById(R.id.edit);
		// The dialog opens prefilled with the follower's current remark.
		assertEquals("周老板", edit.getText().toString());
		edit.setText("周总");
		d.findViewById(R.id.submitbtn).performClick();
		assertTrue(waitFor(() -> "昵称：周总".equals(((TextView) shownRow(a, 1).findViewById(R.id.msg)).getText().toString())));
		// The stub stores the remark under the field "as".
		assertEquals("周总", follower("o_wx01_02").get("as").getAsString());
	}

	@Test
	public void emptyRemarkIsRefused() {
		FunsHomeActivity a = open();
		swipeAndTap(a, 0, R.id.funs_backup);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit)).setText("   ");
		d.findViewById(R.id.submitbtn).performClick();
		assertEquals("请输入备注名称", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals(0, calls("/Api/Users/setFollowerName"));
	}
}
