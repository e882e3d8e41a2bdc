/*
 * Tests the scheduled mass-send detail opened from Home's reminder. HomeTestCase sets the local
 * clock to 12:00, and the stub send is at 23:00. openSend opens Home and taps the reminder, and
 * every detail the tests open is recorded so stopTimers can cancel its countdown timer. countdown
 * waits for the countdown text, pickHour drives the hour wheel in the adjust popup, and
 * remindOnHome pauses and resumes Home to reload the reminder. Tests cover stopping the send,
 * moving its hour, rejecting earlier hours, the timer ending with the screen, and a send already
 * past or just about to arrive.
 */
package com.qualarel.activity.phototxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.qualarel.activity.R;
import com.qualarel.activity.home.HomeActivity;
import com.qualarel.activity.home.HomeTestCase;
import com.qualarel.stub.StubServer;
import com.qualarel.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Today's scheduled mass-send, opened from Home's reminder (the local clock reads 12:00, the send is at 23:00). */
public class PhotoTxtDetailTest extends HomeTestCase {
	/**
	 * Set by openSend or by the leaving test; remindOnHome needs it set.
	 */
	private ActivityController<HomeActivity> home;
	/**
	 * Every detail a test opens goes here, so its timer can be cancelled after the test.
	 */
	private final List<PhotoTxtDetail> opened = new ArrayList<>();

	private PhotoTxtDetail open(Intent intent) {
		PhotoTxtDetail detail = launch(intent);
		opened.add(detail);
		return detail;
	}

	private PhotoTxtDetail openSend() {
		home = openHome("oneacct");
		home.get().findViewById(R.id.mass_layout_click).performClick();
		return open(nextStarted(home.get()));
	}

	/** The screens a test leaves open keep their countdown timers running; the test stops them. */
	@After
	public void stopTimers() {
		// Cancelling here stops the timers of screens a test leaves running, so they don't keep
		// running after it.
		opened.stream().filter(d -> d.timer != null).forEach(d -> d.timer.cancel());
	}

	private static String countdown(PhotoTxtDetail detail) {
		String[] shown = new String[1];
		// The one-element array lets the lambda hand back the last text it read.
		waitFor(() -> (shown[0] = text(detail, R.id.countdown_text)).startsWith("预计"));
		return shown[0];
	}

	/** Turns the wheel of the adjust popup to position (-1: leaves it) and confirms. */
	private static void pickHour(PhotoTxtDetail detail, int position) {
		detail.findViewById(R.id.adjust_time_button).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Passing -1 leaves the wheel at position 0, which shows 1:00. Position p otherwise stands
		// for hour p+1.
		if (position >= 0) {
			((WheelView) popup.findViewById(R.id.select_group)).setCurrentItem(position);
		}
		popup.findViewById(R.id.group_submit).performClick();
	}

	private static long sent(String path) {
		return StubServer.requests().stream().filter(r -> r.path().equals(path)).count();
	}

	private String remindOnHome() {
		// Pausing and resuming makes Home request the reminder again. The wait then lasts until
		// the text differs from before, so an unchanged reminder makes waitFor time out, not this
		// method.
		home.pause().resume();
		String before = text(home.get(), R.id.mass_content_text);
		waitFor(() -> !text(home.get(), R.id.mass_content_text).equals(before));
		return text(home.get(), R.id.mass_content_text);
	}

	@Test
	public void stoppingEndsTheCountdownAndTheReminder() {
		PhotoTxtDetail detail = openSend();
		// 23:00 minus 12:00 is 11 hours. The 10:59:5x form allows for a few seconds passing before
		// the text is read.
		assertTrue(countdown(detail).matches("预计发送时间还有：(11:00:00|10:59:5\\d)"));
		detail.findViewById(R.id.stop_send_button).performClick();
		assertTrue(waitFor(() -> "停止发送请求成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, detail.findViewById(R.id.layoutt).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layoo).getVisibility());
		// The stop request carries the message id and the owner's username.
		assertEquals("{mesId=a0112, username=oneacct}", StubServer.requests().get(StubServer.requests().size() - 1).params().toString());
		assertEquals("今天没有定时群发消息给您的粉丝哦！", remindOnHome());
		assertFalse(home.get().findViewById(R.id.mass_layout_click).isClickable());
	}

	@Test
	public void adjustingTheHourMovesTheSendAndRestartsTheCountdown() {
		PhotoTxtDetail detail = openSend();
		countdown(detail);
		// Position 17 is 18:00. The adjust request sends "18:00", and the countdown restarts at
		// 18:00 - 12:00 = 6 hours.
		pickHour(detail, 17);
		assertTrue(waitFor(() -> "时间调整成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("18:00", StubServer.requests().get(StubServer.requests().size() - 1).params().get("date"));
		assertTrue(waitFor(() -> countdown(detail).matches("预计发送时间还有：(06:00:00|05:59:5\\d)")));
		assertTrue(remindOnHome().contains("18:00:00群发"));
	}

	@Test
	public void onlyAChosenHourNotBeforeNowIsSent() {
		PhotoTxtDetail detail = openSend();
		// Position 0, 1:00, lies before noon and is refused without a request.
		pickHour(detail, -1);// wheel never turned: the 1:00 it shows is taken
		assertEquals("请选择正确的时间段", ShadowToast.getTextOfLatestToast());
		pickHour(detail, 8);// 9:00
		// A toast count of 2 shows that the second refusal raised a new toast, not just the same
		// latest one.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请选择正确的时间段", ShadowToast.getTextOfLatestToast());
		assertEquals(0, sent("/Api/Users/setImgTestDate"));
		// 12:00 is the current hour; it counts as not before now, so it is accepted and sent once.
		pickHour(detail, 11);// 12:00, the hour now
		assertTrue(waitFor(() -> "时间调整成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, sent("/Api/Users/setImgTestDate"));
	}

	@Test
	public void leavingTheScreenStopsItsCountdown() throws InterruptedException {
		home = openHome("oneacct");
		home.get().findViewById(R.id.mass_layout_click).performClick();
		ActivityController<PhotoTxtDetail> detail = Robolectric.buildActivity(PhotoTxtDetail.class, nextStarted(home.get())).setup();
		opened.add(detail.get());
		countdown(detail.get());
		// Destroying the screen must stop its countdown.
		detail.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		String left = text(detail.get(), R.id.countdown_text);
		// The test sleeps in real time before idling again; an unchanged text means no tick
		// reached the view.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals(left, text(detail.get(), R.id.countdown_text));
	}

	@Test
	public void countdownShowsOnlyWhileTheSendIsAhead() throws InterruptedException {
		Intent send = new Intent(context(), PhotoTxtDetail.class).putExtra("flag", "0").putExtra("imgTextId", "a0112")
				.putExtra("mediasrc", "http://api.appserver.example/article/a0112.html");
		// A send at 11:00 is already past at noon, so neither layout shows.
		PhotoTxtDetail past = open(new Intent(send).putExtra("time", String.valueOf(11 * 3600_000L)));
		assertEquals(View.GONE, past.findViewById(R.id.layoutt).getVisibility());
		assertEquals(View.GONE, past.findViewById(R.id.layoo).getVisibility());
		// A send two seconds after noon shows the countdown until it reaches the arrival text,
		// which then hides the other layout.
		PhotoTxtDetail soon = open(new Intent(send).putExtra("time", String.valueOf(12 * 3600_000L + 2000)));
		assertEquals(View.VISIBLE, soon.findViewById(R.id.layoo).getVisibility());
		assertTrue(waitFor(() -> "发送时间到".equals(text(soon, R.id.countdown_text))));
		assertEquals(View.GONE, soon.findViewById(R.id.layoutt).getVisibility());
		Thread.sleep(1500);
		// After a further 1.5 s the main looper is idle, so the countdown has stopped posting
		// ticks.
		assertTrue("the countdown still ticks", shadowOf(Looper.getMainLooper()).isIdle());
	}
}
