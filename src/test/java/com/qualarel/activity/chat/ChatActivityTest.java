package com.qualarel.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.activity.R;
import com.qualarel.entity.ChatFans;
import com.qualarel.db.FunsDao;
import com.qualarel.stub.ChatApi;
import com.qualarel.stub.StubServer;
import com.qualarel.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J41 a conversation and its live updates, J43 sending, with the 150-character rule. */
public class ChatActivityTest extends ChatTestCase {

	private ChatMainActivity main;

	private static final List<String> LAST = Arrays.asList("< 你好，请问明前龙井到货了吗？", "> 到了，今天刚到的新茶[微笑]", "< 多少钱一斤？[微笑]");

	/** The conversation's bubbles as the list draws them: "< text" from the follower, "> text" from the agent. */
	private static List<String> bubbles(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			TextView t = v.findViewById(R.id.tv_chatcontent);
			if (t != null) {
				out.add((v.findViewById(R.id.iv_userFunsLogo) != null ? "< " : "> ") + t.getText());
			}
		}
		return out;
	}

	private ChatActivity openChat() {
		main = loginAgent("kefu01", "cld");
		ListView sessions = main.findViewById(R.id.chatlistview);
		click(row(sessions, "林小雨"), sessions);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(View.GONE, row(sessions, "林小雨").findViewById(R.id.unread_msg_number).getVisibility());
		ChatActivity chat = launch(next);
		waitFor(() -> bubbles(chat).size() == 3);
		try { java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://api.chatservice.example/Api/Chats/messageRecord?openid=x").openConnection(); System.out.println("DBGC " + c.getResponseCode()); } catch (Exception e) { e.printStackTrace(System.out); }
		System.out.println("DBG " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + com.qualarel.stub.StubServer.requests() + " " + ((ListView) chat.findViewById(R.id.listview)).getAdapter() + " " + bubbles(chat));
		assertTrue(waitFor(() -> bubbles(chat).size() == 3));
		return chat;
	}

	private static ChatFans stored() {
		for (ChatFans f : new FunsDao(context()).getDatas("101")) {
			if (f.getOpenid().equals("o_wx01_01")) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void openingASessionShowsItsLastMessages() {
		ChatActivity chat = openChat();
		assertEquals("林小雨", text(chat, R.id.tv_title_bar));
		assertEquals(LAST, bubbles(chat));
		assertEquals("o_wx01_01", PreferencesUtils.getString(context(), "openid"));
		assertEquals(2, PreferencesUtils.getInt(context(), "isChat"));
		String endtime = StubServer.data().sessions("101").get(0).get("endtime").getAsString();
		assertEquals(endtime, PreferencesUtils.getString(context(), "chatLastDate"));
		assertEquals("0", stored().getMsgNum());
		// the server now counts the conversation as read
		assertEquals("0", StubServer.data().sessions("101").get(0).get("msgNum").getAsString());
	}

	@Test
	public void sentTextShowsAtOnceAndReachesTheFollower() {
		ChatActivity chat = openChat();
		long start = System.currentTimeMillis() / 1000;
		EditText input = chat.findViewById(R.id.et_sendmessage);
		input.setText("给您留两斤[微笑]");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("> 给您留两斤[微笑]", bubbles(chat).get(3));
		assertEquals("", input.getText().toString());
		assertTrue(Long.parseLong(stored().getEndtime()) >= start);
		assertTrue(waitFor(() -> !sent("sendMSG").isEmpty()));
		assertEquals("给您留两斤[微笑]", sent("sendMSG").get(0).params().get("content"));
		assertEquals("给您留两斤[微笑]", StubServer.data().sessions("101").get(0).get("content").getAsString());
		// the follower's answer comes through the service's poll, the sent text is not shown twice
		Robolectric.buildService(ChatService.class, shadowOf(main).getNextStartedService()).create();
		ChatApi.receive(StubServer.data(), "o_wx01_01", "好的，谢谢");
		assertTrue(waitFor(() -> bubbles(chat).size() == 5));
		assertEquals("< 好的，谢谢", bubbles(chat).get(4));
		assertEquals("> 给您留两斤[微笑]", bubbles(chat).get(3));
	}

	@Test
	public void lengthRuleCountsEachFaceAsOne() {
		ChatActivity chat = openChat();
		EditText input = chat.findViewById(R.id.et_sendmessage);
		String[][] refused = { { "   ", "请输入内容" }, { "茶".repeat(151), "内容长度只能输入150字" },
				{ "茶".repeat(149) + "[微笑][撇嘴]", "内容长度只能输入150字" } };
		for (String[] r : refused) {
			input.setText(r[0]);
			chat.findViewById(R.id.btn_send).performClick();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(3, bubbles(chat).size());
		String longest = "茶".repeat(148) + "[微笑][撇嘴]";
		input.setText(longest);
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(waitFor(() -> !sent("sendMSG").isEmpty()));
		assertEquals(longest, sent("sendMSG").get(0).params().get("content"));
		assertEquals(1, sent("sendMSG").size());
	}
}
