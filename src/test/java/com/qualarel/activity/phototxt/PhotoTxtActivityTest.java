/*
 * Exercises the photo-text library for an owner with one account, wx01. The @Before method saves
 * the login and picks the account record, and open launches the screen and keeps its list. The
 * list's adapter is wrapped with a header and a paging footer, so cards counts the inner adapter
 * and pullUp clicks the footer. Tests cover opening a card, paging until the last page hides the
 * footer, and the notice for an empty library.
 */
package com.qualarel.activity.phototxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.qualarel.AppTestCase;
import com.qualarel.activity.R;
import com.qualarel.stub.StubData;
import com.qualarel.stub.StubServer;
import com.qualarel.view.xlistview.SlidingDeleteListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The photo-text library: its cards, paging, the empty library, and opening an article. */
public class PhotoTxtActivityTest extends AppTestCase {
	/**
	 * Set by open; the helper methods read it, so open must run first.
	 */
	private SlidingDeleteListView list;

	@Before
	public void ownerWithOneAccount() {
		saveOwner("oneacct", "pass1234", "0");
		// The picked fields match what openHome saves, but the account is found by token rather
		// than owner.
		context().getSharedPreferences("WEIXIN", Context.MODE_PRIVATE).edit().putString("WEIXIN", StubData.pick(
				StubData.first(StubServer.data().accounts, "token", "wx01"), "wxname", "token", "headerpic", "createtime",
				"companyName", "weixinMarking").toString()).commit();
	}

	private PhotoTxtActivity open() {
		PhotoTxtActivity library = launch(new Intent(context(), PhotoTxtActivity.class));
		list = library.findViewById(R.id.photo_txt_listview);
		return library;
	}

	private int cards() {
		// The wrapped adapter counts only cards, leaving out the header and footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private View footer() {
		return list.findViewById(R.id.xlistview_footer_content);
	}

	private void pullUp() {
		((View) footer().getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private long pagesAsked() {
		return StubServer.requests().stream().filter(r -> r.path().equals("/Api/Users/getImgCharacters")).count();
	}

	@Test
	public void tappingACardOpensItsArticle() {
		PhotoTxtActivity library = open();
		waitFor(() -> cards() == 10);
		// The card at adapter position 2 is the first-day article used across these tests.
		View card = list.getAdapter().getView(2, null, list);
		assertEquals("龙井的三种冲泡方法", text(card, R.id.content_txt));
		assertEquals(StubData.day(1, "yyyy-MM-dd"), text(card, R.id.photo_txt_day));
		assertEquals("58", text(card, R.id.reader_num));
		assertEquals("5", text(card, R.id.Forward_num));

		// Position and id are both 2, the same position the card was read from.
		list.performItemClick(card, 2, 2);
		Intent detail = nextStarted(library);
		assertEquals(PhotoTxtDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("flag"));
		assertEquals("a0111", detail.getStringExtra("imgTextId"));
		PhotoTxtDetail page = launch(detail);
		WebView web = page.findViewById(R.id.photo_txt_webview);
		assertEquals("http://api.appserver.example/article/a0111.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.layoo).getVisibility());
	}

	@Test
	public void pagingStopsAtTheLastPage() {
		open();
		// The first page holds 10 cards, and the second adds only 2, giving 12 in all. Fewer than
		// a full page means no more pages, so the footer hides.
		waitFor(() -> cards() == 10);
		assertEquals(View.VISIBLE, footer().getVisibility());
		pullUp();
		waitFor(() -> cards() == 12);
		assertEquals("2", StubServer.requests().get(1).params().get("current_page"));
		assertEquals(View.GONE, footer().getVisibility());
		pullUp();
		// A pull after the last page shows no loading dialog and sends no third request.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, pagesAsked());
		assertEquals(12, cards());
	}

	@Test
	public void emptyLibraryShowsTheNoDataNotice() {
		// Removing every wx01 article before the screen opens makes the first page come back
		// empty.
		StubServer.data().articles.asList().removeIf(a -> a.getAsJsonObject().get("token").getAsString().equals("wx01"));
		PhotoTxtActivity library = open();
		waitFor(() -> library.findViewById(R.id.nodate_lay).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}
}
