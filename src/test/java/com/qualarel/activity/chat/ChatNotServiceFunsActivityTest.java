/*
 * Tests the waiting-followers screen reached from the chat list's ArcMenu, against the stub
 * server's data for account wx01. openWaiting logs the agent in and taps the menu. It then
 * launches the activity the main screen started for result and waits for the list to fill. The
 * fields main and opened keep the caller and its recorded intent. The acceptance test needs both
 * to hand the result back and check the main screen's session list.
 */
package com.qualarel.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qualarel.activity.R;
import com.qualarel.db.FunsDao;
import com.qualarel.stub.ChatApi;
import com.qualarel.stub.StubServer;
import com.qualarel.view.chat.ArcMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Waiting followers (ArcMenu item 1), and accepting the selected ones. */
public class ChatNotServiceFunsActivityTest extends ChatTestCase {

	private ChatMainActivity main;
	/**
	 * Set by openWaiting; the same intent is needed later to deliver the result to main.
	 */
	private ShadowActivity.IntentForResult opened;

	private ChatNotServiceFunsActivity openWaiting() {
		main = loginAgent("kefu01", "cld");
		ArcMenu menu = main.findViewById(R.id.id_arcmenu1);
		// Child 0 is clicked first, then child 2, which the next line expects to have started an
		// activity for result with request code 100.
		menu.getChildAt(0).performClick();
		menu.getChildAt(2).performClick();
		opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(100, opened.requestCode);
		ChatNotServiceFunsActivity waiting = launch(opened.intent);
		// Waits because the list fills only after the request to the stub server comes back.
		assertTrue(waitFor(() -> ((ListView) waiting.findViewById(R.id.listview)).getCount() == 5));
		return waiting;
	}

	private static String checkbox(ListView list, String name) {
		// Selection state is read from the checkbox view's tag, which the assertions expect to
		// hold "true" or "false".
		return row(list, name).findViewById(R.id.iv_checkbox).getTag().toString();
	}

	@Test
	public void waitingFollowersAreListedAndSelected() {
		ChatNotServiceFunsActivity waiting = openWaiting();
		ListView list = waiting.findViewById(R.id.listview);
		assertEquals("有白茶吗", text(row(list, "Tea Lover"), R.id.tv_content));
		assertNotNull(row(list, "陈默"));
		assertNotNull(row(list, "安安"));
		assertEquals(View.GONE, waiting.findViewById(R.id.rl1).getVisibility());
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.rl_bottom).getVisibility());
		// A click toggles only that row's selection; a second click on the same row clears it.
		click(row(list, "陈默"), list);
		assertEquals("true", checkbox(list, "陈默"));
		assertEquals("false", checkbox(list, "安安"));
		click(row(list, "陈默"), list);
		assertEquals("false", checkbox(list, "陈默"));
		// Select-all marks every row and flips its own label; pressing it again clears them and
		// restores the label.
		waiting.findViewById(R.id.btn_select_all).performClick();
		assertEquals("反选", text(waiting, R.id.btn_select_all));
		for (String name : new String[] { "Tea Lover", "陈默", "安安" }) {
			assertEquals("true", checkbox(list, name));
		}
		waiting.findViewById(R.id.btn_select_all).performClick();
		assertEquals("全选", text(waiting, R.id.btn_select_all));
		assertEquals("false", checkbox(list, "安安"));
	}

	@Test
	public void acceptingJoinsOnlyTheSelectedToTheSessions() {
		ChatNotServiceFunsActivity waiting = openWaiting();
		ListView list = waiting.findViewById(R.id.listview);
		waiting.findViewById(R.id.btn_jieru).performClick();
		assertEquals("请选择接待的粉丝", ShadowToast.getTextOfLatestToast());
		click(row(list, "陈默"), list);
		waiting.findViewById(R.id.btn_jieru).performClick();
		assertTrue(waitFor(waiting::isFinishing));
		// The ids parameter is base64-encoded JSON holding only the one selected follower's
		// openid.
		assertEquals("[{\"openid\":\"o_wx01_04\"}]", base64(sent("accessUsers").get(0).params().get("ids")));
		// Accepting one follower leaves two waiting at the stub and brings the sessions under
		// "101" to three.
		assertEquals(2, ChatApi.waiting(StubServer.data(), "wx01"));
		assertEquals(3, StubServer.data().sessions("101").size());
		Intent result = shadowOf(waiting).getResultIntent();
		assertEquals(100, shadowOf(waiting).getResultCode());
		// Delivers the result to main with the original intent and code 100, as returning from the
		// screen would.
		shadowOf(main).receiveResult(opened.intent, 100, result);
		assertNotNull(row(main.findViewById(R.id.chatlistview), "陈默"));
		// The accepted follower is also written to the local FunsDao table under "101".
		assertEquals(1, new FunsDao(context()).getFunsCount("101", "o_wx01_04"));
	}
}
