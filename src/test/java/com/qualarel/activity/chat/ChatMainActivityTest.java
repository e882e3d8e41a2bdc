/*
 * ChatMainActivity is driven against StubServer data after loginAgent from ChatTestCase. Each test
 * changes the stub first, through ChatApi.receive, an agent's status or history entries, then acts
 * on the UI. It then waits with waitFor for the asynchronous reply. Checks cover the rows drawn,
 * the requests recorded by sent(name), local FunsDao rows and the isChat preference. isChat is 1
 * while the sessions are shown and 3 after the settings open.
 */
package com.qualarel.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualarel.activity.R;
import com.qualarel.activity.account.LoginActivity;
import com.qualarel.activity.chat.cache.ImageDownLoader;
import com.qualarel.db.FunsDao;
import com.qualarel.stub.ChatApi;
import com.qualarel.stub.StubData;
import com.qualarel.stub.StubServer;
import com.qualarel.utils.PreferencesUtils;
import com.qualarel.view.chat.ArcMenu;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The session list, the history, closing a session, log out, leaving, the menu's settings item. */
public class ChatMainActivityTest extends ChatTestCase {

	@Test
	public void sessionsShowUnreadCountTimeAndText() {
		// The second argument is the login type that loginAgent stores: "cld" as the dialog sets
		// it, "la" elsewhere.
		ChatMainActivity main = loginAgent("kefu01", "cld");
		ListView list = main.findViewById(R.id.chatlistview);
		View lin = row(list, "林小雨"), zhou = row(list, "老周");
		assertEquals(View.VISIBLE, lin.findViewById(R.id.unread_msg_number).getVisibility());
		assertEquals("1", text(lin, R.id.unread_msg_number));
		assertEquals(View.GONE, zhou.findViewById(R.id.unread_msg_number).getVisibility());
		// the follower's WeChat face code shows as a face picture
		TextView content = lin.findViewById(R.id.tv_content);
		assertEquals("多少钱一斤？[微笑]", content.getText().toString());
		// The text keeps the face code, and exactly one ImageSpan draws it as a picture.
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
		String endtime = StubServer.data().sessions("101").get(0).get("endtime").getAsString();
		// endtime is in seconds, so it is multiplied by 1000 for Date. Only the HH:mm ending is
		// compared, because the row may put a date in front of it.
		assertTrue(text(lin, R.id.tv_date).endsWith(new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(endtime) * 1000))));
		// Both sessions of agent 101 are also stored locally.
		assertEquals(2, new FunsDao(context()).getDatas("101").size());
		assertEquals(1, PreferencesUtils.getInt(context(), "isChat"));
		assertEquals(ChatService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// left with the back key and opened again: every session is listed again
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListView again = loginAgent("kefu01", "cld").findViewById(R.id.chatlistview);
		assertTrue(row(again, "林小雨") != null && row(again, "老周") != null);
	}

	@Test
	public void refreshingShowsTheFollowersNewMessages() {
		ChatMainActivity main = loginAgent("kefu01", "cld");
		ListView list = main.findViewById(R.id.chatlistview);
		ChatApi.receive(StubServer.data(), "o_wx01_02", "那先要十斤");
		main.findViewById(R.id.btn_msg_info).performClick();
		assertTrue(waitFor(() -> "那先要十斤".equals(text(row(list, "老周"), R.id.tv_content))));
		assertEquals("1", text(row(list, "老周"), R.id.unread_msg_number));
		// The ids parameter is Base64-encoded JSON pairing each openid with its endtime, and it is
		// decoded before the search.
		String ids = base64(sent("updateSession").get(0).params().get("ids"));
		assertTrue(ids, ids.contains("{\"openid\":\"o_wx01_02\",\"endtime\":\""));
		// pulling up the list asks again
		ChatApi.receive(StubServer.data(), "o_wx01_02", "明天能到吗");
		// The last child is the list's footer, and clicking it asks for a refresh, which is the
		// second updateSession.
		list.getChildAt(list.getChildCount() - 1).performClick();
		// Advancing the main looper clock by two seconds lets work posted with a delay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(waitFor(() -> "明天能到吗".equals(text(row(list, "老周"), R.id.tv_content))));
		assertEquals(2, sent("updateSession").size());
	}

	@Test
	public void aSessionWithNoTextShowsNoneAfterTheRowsMove() {
		// An empty text stands for a picture. Sending one before login and one after leaves 老周
		// with two unread messages and no text.
		ChatApi.receive(StubServer.data(), "o_wx01_02", ""); // a picture: no text
		ChatMainActivity main = loginAgent("kefu01", "cld");
		ListView list = main.findViewById(R.id.chatlistview);
		ChatApi.receive(StubServer.data(), "o_wx01_02", "");
		main.findViewById(R.id.btn_msg_info).performClick();
		assertTrue(waitFor(() -> "2".equals(text(row(list, "老周"), R.id.unread_msg_number))));
		// The row must show empty text rather than text left over from the session that row showed
		// before.
		assertEquals("", text(row(list, "老周"), R.id.tv_content));
	}

	@Test
	public void closingASessionMovesItToTheHistory() {
		ChatMainActivity main = loginAgent("kefu01", "cld");
		ListView list = main.findViewById(R.id.chatlistview);
		// a refused close keeps the session
		JsonObject agent = StubData.first(StubServer.data().agents, "customerId", "101");
		// Any status other than "ok" makes the stub refuse the close, so the local row stays.
		agent.addProperty("status", "2");
		row(list, "林小雨").findViewById(R.id.rl_chat_lateral).performClick();
		assertTrue(waitFor(() -> "关闭失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, new FunsDao(context()).getFunsCount("101", "o_wx01_01"));
		agent.addProperty("status", "ok");
		row(list, "林小雨").findViewById(R.id.rl_chat_lateral).performClick();
		assertTrue(waitFor(() -> row(list, "林小雨") == null));
		assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
		// After a successful close, the local row is deleted, one session is left on the stub and
		// the closed follower leads the history.
		assertEquals(0, new FunsDao(context()).getFunsCount("101", "o_wx01_01"));
		assertEquals(1, StubServer.data().sessions("101").size());
		assertEquals("o_wx01_01", ChatApi.history(StubServer.data(), "wx01").get(0).get("openid").getAsString());
		assertEquals("o_wx01_01", sent("closeChat").get(0).params().get("openid"));
	}

	/**
	 * Child 0 of the ArcMenu is its toggle, so items start at index 1. Position 0 logs out and
	 * position 2 opens the settings.
	 */
	private static void menuItem(ChatMainActivity main, int pos) {
		ArcMenu menu = main.findViewById(R.id.id_arcmenu1);
		menu.getChildAt(1 + pos).performClick();
	}

	@Test
	public void loggingOutTwiceReturnsToTheLoginScreen() {
		ChatMainActivity main = loginAgent("kefu01", "la");
		((ArcMenu) main.findViewById(R.id.id_arcmenu1)).getChildAt(0).performClick();
		menuItem(main, 0);
		assertEquals("再按一次退出微客服", ShadowToast.getTextOfLatestToast());
		// The first tap only shows the toast and sends no loginOut.
		assertTrue(sent("loginOut").isEmpty());
		menuItem(main, 0);
		Intent next = nextStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", sent("loginOut").get(0).params().get("userId"));
		// The second tap clears the saved credentials and isCustomerLogin, stops ChatService and
		// returns to LoginActivity.
		assertNull(PreferencesUtils.getString(context(), "cUserName"));
		assertNull(PreferencesUtils.getString(context(), "cPassword"));
		assertFalse(PreferencesUtils.getBoolean(context(), "isCustomerLogin"));
		assertEquals(ChatService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backLeavesAndSettingsOpen() {
		ChatMainActivity main = loginAgent("kefu01", "cld");
		menuItem(main, 2);
		assertEquals(ChatSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, PreferencesUtils.getInt(context(), "isChat"));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// isChat stays 3 after leaving with the back key.
		assertEquals(3, PreferencesUtils.getInt(context(), "isChat"));
	}

	/** The history rows as drawn: "name: last message". */
	private static List<String> history(ListView list) {
		// getView is called with a null convertView for every position, so all rows are built, not
		// just the visible children. Views without tv_username, such as the footer, are skipped.
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (v.findViewById(R.id.tv_username) != null) {
				out.add(text(v, R.id.tv_username) + ": " + text(v, R.id.tv_content));
			}
		}
		return out;
	}

	@Test
	public void historyListsClosedSessionsPageByPageAndOpensThemReadOnly() {
		ChatMainActivity main = loginAgent("kefu01", "cld");
		main.findViewById(R.id.btn_msg_historylist).performClick();
		ListView list = main.findViewById(R.id.historylistview);
		// ten closed sessions on the first page, 赵磊 twice: one row each, newest first
		assertTrue(waitFor(() -> history(list).size() == 9));
		assertEquals(View.GONE, main.findViewById(R.id.chatlistview).getVisibility());
		assertEquals(Arrays.asList("赵磊: 已经寄出，请查收", "王建国: 怎么取消订单", "苏苏: 白茶可以存几年？", "刘洋: 可以开发票吗", "一叶知秋: 茶叶怎么保存比较好",
				"张丽: 有礼盒装吗", "孙浩: 快递几天到？", "小米粒: 红茶和绿茶哪个适合冬天喝", "何先生: 退货运费谁出"), history(list));
		String closed = ChatApi.history(StubServer.data(), "wx01").get(0).get("fsendMsgtime").getAsString();
		// fsendMsgtime is also in seconds and is drawn as MM-dd HH:mm.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(closed) * 1000)), text(row(list, "赵磊"), R.id.tv_enddate));
		// pulling up loads the next page
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(waitFor(() -> history(list).size() == 10));
		assertEquals("茶香: 新会员有优惠吗", history(list).get(9));
		// The second page request carries index "1".
		assertEquals("1", sent("getfsMsgoldList").get(1).params().get("index"));
		click(row(list, "赵磊"), list);
		Intent next = shadowOf(main).getNextStartedActivity();
		// The action "lockHistory" and the openid saved in preferences open ChatActivity without
		// its input bar.
		assertEquals("lockHistory", next.getAction());
		assertEquals("o_wx01_08", PreferencesUtils.getString(context(), "openid"));
		ChatActivity chat = launch(next);
		assertEquals("赵磊", text(chat, R.id.tv_title_bar));
		assertEquals(View.GONE, chat.findViewById(R.id.rl_bottom).getVisibility());
		assertTrue(waitFor(() -> bubbles(chat).equals(Arrays.asList("< 发票怎么开？", "> 已经寄出，请查收"))));
	}

	@Test
	public void aHistoryRowReusedWhileItsAvatarLoadsKeepsTheNewSendersPicture() {
		String late = "http://api.appserver.example/img/fan-late.png";
		for (JsonObject h : ChatApi.history(StubServer.data(), "wx01")) {
			if (h.get("fsname").getAsString().equals("王建国")) {
				// 王建国 is left with no avatar, while 何先生 gets one that finishes loading later.
				h.remove("fslogo");
			} else if (h.get("fsname").getAsString().equals("何先生")) {
				h.addProperty("fslogo", late);
			}
		}
		ChatMainActivity main = loginAgent("kefu01", "cld");
		main.findViewById(R.id.btn_msg_historylist).performClick();
		ListView list = main.findViewById(R.id.historylistview);
		assertTrue(waitFor(() -> row(list, "赵磊") != null));
		View row = row(list, "赵磊");
		// scrolled to 何先生 while his avatar loads, then on to 王建国, who has none
		list.getAdapter().getView(9, row, list);
		list.getAdapter().getView(2, row, list);
		Bitmap[] avatar = new Bitmap[1];
		// The loader caches under the URL with non-word characters removed, and the wait lasts
		// until 何先生's picture is cached.
		assertTrue(waitFor(() -> (avatar[0] = new ImageDownLoader(context()).showCacheBitmap(late.replaceAll("\\W", ""))) != null));
		// Idling runs the download's callback on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// The late picture must not land in the row that now shows 王建国.
		assertNotSame(avatar[0], ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_user_photo)).getDrawable()).getBitmap());
	}
}
