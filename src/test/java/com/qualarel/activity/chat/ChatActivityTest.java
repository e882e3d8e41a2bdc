/*
 * Tests ChatActivity. Each test logs an agent in through ChatTestCase's loginAgent, taps a session
 * row, launches the chat the tap started and waits for its bubbles, written "< " for the follower
 * and "> " for the agent before the text. The checks cover what opening stores locally and on
 * StubServer, sending with the length rule, pulling older pages, picking a picture, and sending a
 * card screenshot through the crop app.
 */
package com.qualarel.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.qualarel.activity.R;
import com.qualarel.entity.ChatFans;
import com.qualarel.db.FunsDao;
import com.qualarel.stub.ChatApi;
import com.qualarel.stub.StubServer;
import com.qualarel.utils.PreferencesUtils;
import com.qualarel.utils.ScreenShot;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.LongSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A conversation and its live updates, older messages, sending with the 150-character rule, pictures and cards. */
public class ChatActivityTest extends ChatTestCase {

	/**
	 * The session list screen of the current test, kept so later steps can reach the service it
	 * started.
	 */
	private ChatMainActivity main;

	/**
	 * The three newest messages of 林小雨's session in StubServer's data, oldest first.
	 */
	private static final List<String> LAST = Arrays.asList("< 你好，请问明前龙井到货了吗？", "> 到了，今天刚到的新茶[微笑]", "< 多少钱一斤？[微笑]");

	private ChatActivity openChat() {
		ChatActivity chat = openChat("林小雨", 3);
		// Opening the chat must hide the row's unread badge.
		assertEquals(View.GONE, row(main.findViewById(R.id.chatlistview), "林小雨").findViewById(R.id.unread_msg_number).getVisibility());
		return chat;
	}

	private ChatActivity openChat(String name, int shown) {
		main = loginAgent("kefu01", "cld");
		ListView sessions = main.findViewById(R.id.chatlistview);
		click(row(sessions, name), sessions);
		// The chat is launched from the intent the row click started.
		ChatActivity chat = launch(shadowOf(main).getNextStartedActivity());
		assertTrue(waitFor(() -> bubbles(chat).size() == shown));
		return chat;
	}

	private static ChatFans stored() {
		// Reads the followers FunsDao keeps for customer 101 and returns the one with openid
		// o_wx01_01, or null.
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
		// chatLastDate keeps the session's end time as the server has it.
		assertEquals(endtime, PreferencesUtils.getString(context(), "chatLastDate"));
		// The local unread count drops to 0 along with the server's.
		assertEquals("0", stored().getMsgNum());
		// the server now counts the conversation as read
		assertEquals("0", StubServer.data().sessions("101").get(0).get("msgNum").getAsString());
		// opening it again starts no more network threads
		LongSupplier threads = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
		long before = threads.getAsLong();
		// Built without an intent; it relies on what the first open stored.
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class).setup().get();
		assertTrue(waitFor(() -> bubbles(again).size() == 3));
		assertEquals(before, threads.getAsLong());
	}

	@Test
	public void sentTextShowsAtOnceAndReachesTheFollower() {
		ChatActivity chat = openChat();
		// In seconds, the unit the stored endtime uses.
		long start = System.currentTimeMillis() / 1000;
		EditText input = chat.findViewById(R.id.et_sendmessage);
		input.setText("给您留两斤[微笑]");
		chat.findViewById(R.id.btn_send).performClick();
		// The bubble appears before any answer and the input is cleared.
		assertEquals("> 给您留两斤[微笑]", bubbles(chat).get(3));
		assertEquals("", input.getText().toString());
		// The local record's end time moves up to the send.
		assertTrue(Long.parseLong(stored().getEndtime()) >= start);
		assertTrue(waitFor(() -> !sent("sendMSG").isEmpty()));
		assertEquals("给您留两斤[微笑]", sent("sendMSG").get(0).params().get("content"));
		assertEquals("给您留两斤[微笑]", StubServer.data().sessions("101").get(0).get("content").getAsString());
		// the follower's answer comes through the service's poll, the sent text is not shown twice
		Robolectric.buildService(ChatService.class, shadowOf(main).getNextStartedService()).create();
		// Adds a follower message on the server side for the poll to find.
		ChatApi.receive(StubServer.data(), "o_wx01_01", "好的，谢谢");
		assertTrue(waitFor(() -> bubbles(chat).size() == 5));
		assertEquals("< 好的，谢谢", bubbles(chat).get(4));
		// The reload keeps a single copy of the sent text.
		assertEquals("> 给您留两斤[微笑]", bubbles(chat).get(3));
	}

	@Test
	public void aFollowerWithNoMessagesYetGetsTheSentText() {
		loginAgent("kefu03", "cld");
		// o_wx02_04 is a follower with no messages yet; the chat reads the openid from
		// preferences.
		PreferencesUtils.putString(context(), "openid", "o_wx02_04");
		ChatActivity chat = launch(new Intent(context(), ChatActivity.class).putExtra("chatname", "晓晓"));
		// Waits for the loading dialog to close before typing.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("您好");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(Arrays.asList("> 您好"), bubbles(chat));
	}

	@Test
	public void lengthRuleCountsEachFaceAsOne() {
		ChatActivity chat = openChat();
		EditText input = chat.findViewById(R.id.et_sendmessage);
		// Each face tag counts as one character: 149 characters and two tags make 151 and are
		// refused, while 148 and two make 150 and pass.
		String[][] refused = { { "   ", "请输入内容" }, { "茶".repeat(151), "内容长度只能输入150字" },
				{ "茶".repeat(149) + "[微笑][撇嘴]", "内容长度只能输入150字" } };
		for (String[] r : refused) {
			input.setText(r[0]);
			chat.findViewById(R.id.btn_send).performClick();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		// No refusal added a bubble.
		assertEquals(3, bubbles(chat).size());
		String longest = "茶".repeat(148) + "[微笑][撇嘴]";
		input.setText(longest);
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(waitFor(() -> !sent("sendMSG").isEmpty()));
		assertEquals(longest, sent("sendMSG").get(0).params().get("content"));
		// The full text, tags included, is sent exactly once.
		assertEquals(1, sent("sendMSG").size());
	}

	/** Drags the conversation down from its top and lets go; the list asks 2 s later. */
	private static void pullDown(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.listview);
		long t = SystemClock.uptimeMillis();
		// Down at y 100 and moves to 150, 250, 350 and 450, dragging the list 350 pixels from its
		// top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int y = 150; y <= 450; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 450, 0));
		// Advances the main looper's clock by 2 s so the delayed request runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void pullingDownShowsOlderMessagesUntilThereAreNone() throws Exception {
		ChatActivity chat = openChat("老周", 5);
		assertEquals("> 在西湖区龙井路18号", bubbles(chat).get(0));
		pullDown(chat);
		assertTrue(waitFor(() -> bubbles(chat).size() == 10));
		assertEquals("< 明前的，要好一点的", bubbles(chat).get(0));
		assertEquals("> 您要多少量？我给您报价", bubbles(chat).get(9));
		// The second messageRecord call is the pull and carries type 1; the first is the initial
		// load.
		assertEquals("1", sent("messageRecord").get(1).params().get("type"));
		// a poll's reload in between does not change where the next pull starts
		chat.sendBroadcast(new Intent("com.qualarel.activity.chat.ChatActivity").setPackage(chat.getPackageName()));
		assertTrue(waitFor(() -> sent("messageRecord").size() == 3));
		pullDown(chat);
		// The second pull adds the two oldest messages.
		assertTrue(waitFor(() -> bubbles(chat).size() == 12));
		assertEquals("< 老板，龙井有现货吗？", bubbles(chat).get(0));
		// nothing older: the answer has no data and further pulls ask no more
		pullDown(chat);
		// The fifth call is the third pull, answered with no data.
		assertTrue(waitFor(() -> sent("messageRecord").size() == 5));
		// The sleeps give any further request time to reach the server before the count is
		// checked.
		Thread.sleep(300);
		pullDown(chat);
		Thread.sleep(300);
		assertEquals(5, sent("messageRecord").size());
		assertEquals(12, bubbles(chat).size());
	}

	/** The picture of the conversation's last bubble, which must be on the agent's side. */
	private static Bitmap lastPicture(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.listview);
		View v = null;
		// Builds every row from the adapter and keeps the last one that has a tv_sendtime view;
		// that row then must have no follower avatar.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			v = row.findViewById(R.id.tv_sendtime) != null ? row : v;
		}
		assertNull(v.findViewById(R.id.iv_userFunsLogo));
		return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.iv)).getDrawable()).getBitmap();
	}

	@Test
	public void pickedPictureShowsAsTheAgentsBubble() throws Exception {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.btn_add).performClick();
		chat.findViewById(R.id.iv_select_image).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(context().getCacheDir(), "tea.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 3200x2400 photo, so the shown bitmap must keep 4:3.
			Bitmap.createBitmap(3200, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the gallery hands back a media Uri, whose file path the media store tells
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
				// Whatever the Uri, the cursor has one row whose DATA column is the photo's path.
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { photo.getPath() });
				return c;
			}
			public String getType(Uri u) { return "image/png"; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// a camera photo is decoded no larger than the screen is wide
		Bitmap shown = lastPicture(chat);
		// 200x150 keeps the photo's 4:3 ratio.
		assertEquals("200x150", shown.getWidth() + "x" + shown.getHeight());
		// The text bubbles stay as they were; the picture only shows in the row read above.
		assertEquals(LAST, bubbles(chat));
	}

	@Test
	public void cardScreenshotIsCroppedAndShown() {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.btn_add).performClick();
		chat.findViewById(R.id.btn_select_namecard).performClick();
		IntentForResult cards = shadowOf(chat).getNextStartedActivityForResult();
		// The card list is started with request code 100.
		assertEquals(100, cards.requestCode);
		ActivityController<ChatNameCardActivity> c = Robolectric.buildActivity(ChatNameCardActivity.class, cards.intent).setup();
		ChatNameCardActivity list = c.get();
		// no card yet: the button shows once the first one is added
		assertEquals(View.GONE, list.findViewById(R.id.tv_jie).getVisibility());
		list.findViewById(R.id.ll_iv_add).performClick();
		// Adds a card through the edit screen the add button starts; ChatNameCardTest.save fills
		// it and saves.
		ChatNameCardTest.save(launch(nextStarted(list)), "李明", "13800000001", "123456", "li@mail.com", "夸拉科技");
		// Pausing and resuming makes the list reload and show the new card.
		c.pause().resume();
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_jie).getVisibility());
		// The file ScreenShot writes; it is deleted with its two parent folders even when a check
		// fails.
		File shot = new File(ScreenShot.PATH);
		try {
			list.findViewById(R.id.tv_jie).performClick();
			assertEquals("截屏成功", ShadowToast.getTextOfLatestToast());
			assertTrue(list.isFinishing());
			// Hands the list's result to the chat, which then starts the crop app on the
			// screenshot.
			shadowOf(chat).receiveResult(cards.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
			// the crop app gets the screenshot and hands back its 2:1 cut as Android would
			Intent crop = shadowOf(chat).getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			assertEquals(shot.getAbsolutePath(), crop.getData().getPath());
			Bitmap screen = BitmapFactory.decodeFile(crop.getData().getPath());
			// The screenshot is as wide as the list's window.
			assertEquals(list.getWindow().getDecorView().getWidth(), screen.getWidth());
			// A 600x300 scaled copy of the screenshot is the crop app's 2:1 answer.
			Bitmap cut = Bitmap.createScaledBitmap(screen, 600, 300, true);
			// a crop app that answers with a Uri and no picture adds no bubble
			shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(crop.getData()));
			shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
			// The bubble shows the very bitmap from the data extra.
			assertEquals(cut, lastPicture(chat));
		} finally {
			shot.delete();
			shot.getParentFile().delete();
			shot.getParentFile().getParentFile().delete();
		}
	}
}
