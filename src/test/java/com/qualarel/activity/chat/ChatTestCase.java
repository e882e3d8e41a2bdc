/*
 * Base class for the chat tests. Before each test it resets static state, and after each it idles
 * polling. It also offers helpers to log an agent in, find list rows by name, read bubbles and
 * text, and filter the stub server's requests. loginAgent writes the agent's preferences, runs
 * DefaultQualarel and launches what it starts, so tests begin on ChatMainActivity.
 */
package com.qualarel.activity.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.AppTestCase;
import com.qualarel.activity.DefaultQualarel;
import com.qualarel.activity.R;
import com.qualarel.db.DbOpenHelper;
import com.qualarel.stub.StubServer;
import com.qualarel.utils.PreferencesUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Chat tests: a fresh database and cache each, an agent logged in as the launcher does it. */
abstract class ChatTestCase extends AppTestCase {

	@Before
	public void freshChatState() throws Exception {
		// the app's database helper and session cache are static and would outlive the test's application
		Field db = DbOpenHelper.class.getDeclaredField("instance");
		// instance is private, hence setAccessible; it is static, so null is passed as the
		// receiver when clearing it.
		db.setAccessible(true);
		db.set(null, null);
		NewMsgListIdsCache.clearCache();
	}

	@After
	public void idlePolling() {
		// a ChatService that a test does not destroy keeps polling; with no agent logged in it stays idle
		PreferencesUtils.putBoolean(context(), "isCustomerLogin", false);
	}

	/** Saves the agent's credentials as a log-in does and starts the app: the launcher opens the session list. */
	static ChatMainActivity loginAgent(String userName, String loginType) {
		PreferencesUtils.putString(context(), "cUserName", userName);
		// The password is fixed; only the user name and login type vary between tests.
		PreferencesUtils.putString(context(), "cPassword", "pass1234");
		PreferencesUtils.putString(context(), "CusLoginType", loginType);
		// The launcher's first started intent is launched and returned as the session list.
		return launch(nextStarted(Robolectric.buildActivity(DefaultQualarel.class).setup().get()));
	}

	/** The row of the list whose tv_username reads name, once laid out; null if none. */
	static View row(ListView list, String name) {
		// Runs 50 ms of main-looper work so pending adapter updates and layout are applied before
		// the children are scanned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Only laid-out children are searched, so a row scrolled off screen gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without tv_username, such as headers, are skipped.
			TextView user = list.getChildAt(i).findViewById(R.id.tv_username);
			if (user != null && name.equals(user.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The conversation's bubbles as the list draws them: "< text" from the follower, "> text" from the agent. */
	static List<String> bubbles(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		// A list with no adapter yields an empty result.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			TextView t = v.findViewById(R.id.tv_chatcontent);
			if (t != null) {
				// A bubble containing the follower avatar view is the follower's; one without it
				// is the agent's.
				out.add((v.findViewById(R.id.iv_userFunsLogo) != null ? "< " : "> ") + t.getText());
			}
		}
		return out;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static void click(View row, ListView list) {
		// Turns the child index into an adapter position by adding the first visible position.
		list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
	}

	/** The requests to path since the reset, oldest first. */
	static List<StubServer.Request> sent(String path) {
		// Matches the full path under /Api/Chats/, keeping the order of StubServer.requests().
		return StubServer.requests().stream().filter(r -> r.path().equals("/Api/Chats/" + path)).collect(Collectors.toList());
	}

	static String base64(String param) {
		// Spaces go back to plus signs, which a form-decoded value turns into spaces; the MIME
		// decoder also skips line breaks.
		return new String(Base64.getMimeDecoder().decode(param.replace(' ', '+')));
	}
}
