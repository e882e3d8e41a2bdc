/*
 * Checks the operation log screen, opened from Home or built directly, against stub log entries.
 * Entries are grouped by day, newest first. days unwraps the list's header adapter to read the
 * loaded day groups, and loadMore clicks the footer and returns the date cursor sent with the next
 * request. The paging test traces the cursor across pages until the footer hides. Another test
 * runs a stop and restart cycle and checks that no loading dialog is left showing.
 */
package com.qualarel.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.qualarel.activity.R;
import com.qualarel.adapter.OperationLogAdapter;
import com.qualarel.entity.OpLogChildEntity;
import com.qualarel.stub.StubData;
import com.qualarel.stub.StubServer;

import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The operation log: day groups, newest first, and pulling up loads the days before the last one shown. */
public class OperationLogActivityTest extends HomeTestCase {

	private static List<OpLogChildEntity> days(ListView list) {
		// The list wraps its adapter with header and footer views, so the log adapter is reached
		// through getWrappedAdapter.
		return ((OperationLogAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getOpLogChildList();
	}

	/** Pulls up (the footer), lets the screen's one-second delay pass and waits for size days; returns the date cursor sent. */
	private static String loadMore(ListView list, int size) {
		int requests = StubServer.requests().size();
		// The last adapter position is the footer, and clicking it starts a load.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The size condition ensures the new page is in, not just that a request was sent.
		assertTrue(waitFor(() -> StubServer.requests().size() > requests && days(list).size() == size));
		// The request count is taken before the click, so the request at that index is the first
		// one the click caused, carrying the cursor.
		return StubServer.requests().get(requests).params().get("date");
	}

	@Test
	public void logShowsDayGroupsAndPagesBackFromTheLastDayShown() {
		HomeActivity home = openHome("oneacct").get();
		home.findViewById(R.id.operation_log).performClick();
		OperationLogActivity log = launch(nextStarted(home));
		ListView list = log.findViewById(R.id.operation_log_list);
		assertTrue(waitFor(() -> days(list).size() == 5));
		// The first page is requested with an empty date.
		assertEquals("", StubServer.requests().get(StubServer.requests().size() - 1).params().get("date"));
		// Position 0 is the header, so the newest day group is at 1.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals(StubData.day(0, "MM-dd"), text(first.findViewById(R.id.date_textView)));
		View row = first.findViewById(R.id.content_layout);
		assertEquals("10:05 接入粉丝林小雨 小青", text(row.findViewById(R.id.time_text)) + " " + text(row.findViewById(R.id.do_things_text)) + " "
				+ text(row.findViewById(R.id.name_text)));

		// days with entries: 0-8, 10, 12, 15, 20, 27; five a page
		int[] last = { 4, 10 }, size = { 10, 14 };
		for (int page = 0; page < 2; page++) {
			assertEquals(View.VISIBLE, footer(list).getVisibility());
			assertEquals(StubData.day(last[page], "MM-dd"), days(list).get(days(list).size() - 1).getMmdd());
			assertEquals(StubData.day(last[page], "MM-dd"), loadMore(list, size[page]));
		}
		// the last page is in: 查看更多 is gone
		assertEquals(StubData.day(27, "MM-dd"), days(list).get(13).getMmdd());
		assertEquals(View.GONE, footer(list).getVisibility());
	}

	@Test
	public void comingBackToTheLogShowsNoEndlessLoading() {
		saveOwner("oneacct", "pass1234", "0");
		ActivityController<OperationLogActivity> log = Robolectric.buildActivity(OperationLogActivity.class).setup();
		assertTrue(waitFor(() -> days(log.get().findViewById(R.id.operation_log_list)).size() == 5));
		// Returning to a loaded log must not leave the loading dialog showing.
		log.pause().stop().restart().start().resume();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static View footer(ListView list) {
		// This reads the footer's content view, whose visibility tells whether more can be loaded.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}
}
