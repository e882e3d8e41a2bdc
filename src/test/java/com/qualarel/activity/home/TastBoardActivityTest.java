/*
 * Checks the task board, opened from Home's side menu. The board builds seven day pages, from
 * today back to six days ago, and fills them from the stub task data. Page 0 is today and page 3
 * is a day with no mass-send. Taps on a day's article and new-fans rows start the article detail
 * and fans home screens. With no account picked, the server refuses, and tapping a day starts
 * nothing.
 */
package com.qualarel.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qualarel.activity.R;
import com.qualarel.activity.funs.FunsHomeActivity;
import com.qualarel.activity.phototxt.PhotoTxtDetail;
import com.qualarel.stub.StubData;
import com.qualarel.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The task board: a page for each of the last seven days, opened from Home's side menu. */
public class TastBoardActivityTest extends HomeTestCase {

	@Test
	public void sevenDayPagesSummariseEachDayAndOpenItsArticleAndFans() {
		HomeActivity home = openHome("oneacct").get();
		home.findViewById(R.id.task_click).performClick();
		TastBoardActivity board = launch(nextStarted(home));
		ViewGroup pages = board.findViewById(R.id.definedview);
		// The seven pages exist before the data arrives, so the test waits until the last page's
		// date is filled.
		assertEquals(7, pages.getChildCount());
		assertTrue(waitFor(() -> !text(pages.getChildAt(6).findViewById(R.id.date_text)).isEmpty()));

		View today = pages.getChildAt(0);
		// The year and the month-day are shown in separate text views.
		assertEquals(StubData.day(0, "yyyy-"), text(today.findViewById(R.id.time_text)));
		assertEquals(StubData.day(0, "MM-dd"), text(today.findViewById(R.id.date_text)));
		assertEquals("您发送了秋季新茶品鉴会报名开始给您的粉丝", text(today.findViewById(R.id.imgText_text)));
		assertEquals("新增了3个粉丝", text(today.findViewById(R.id.newFanstext)));
		assertEquals("您有2条留言", text(today.findViewById(R.id.message_text)));
		assertEquals("您的客服当天接待了2个粉丝", text(today.findViewById(R.id.reception_text)));
		View noSend = pages.getChildAt(3);
		assertEquals(StubData.day(3, "MM-dd"), text(noSend.findViewById(R.id.date_text)));
		assertEquals("当天没有内容群发给您的粉丝哦！", text(noSend.findViewById(R.id.imgText_text)));
		// A day without a send is not clickable, so its text is the only thing to check.
		assertFalse(noSend.findViewById(R.id.imageTextClick).isClickable());
		assertEquals("新增了1个粉丝", text(noSend.findViewById(R.id.newFanstext)));

		pages.getChildAt(1).findViewById(R.id.imageTextClick).performClick();
		Intent article = nextStarted(board);
		assertEquals(PhotoTxtDetail.class.getName(), article.getComponent().getClassName());
		// The board passes flag "1", as the library does, along with the article id and page
		// source.
		assertEquals("1 a0111 http://api.appserver.example/article/a0111.html",
				article.getStringExtra("flag") + " " + article.getStringExtra("imgTextId") + " " + article.getStringExtra("mediasrc"));
		pages.getChildAt(1).findViewById(R.id.newFansClick).performClick();
		assertEquals(FunsHomeActivity.class.getName(), nextStarted(board).getComponent().getClassName());
	}

	@Test
	public void aDayTappedWithoutItsTaskDataOpensNothing() {
		// Because no account is picked, the single request fails and the pages keep no task data.
		TastBoardActivity board = launch(new Intent(context(), TastBoardActivity.class));// no account picked: the server refuses
		assertTrue(waitFor(() -> StubServer.requests().size() == 1));
		View day = board.findViewById(R.id.imageTextClick);
		// A touch pair is used, not performClick, so the view's own clickable state decides
		// whether the tap acts.
		day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(board).getNextStartedActivity());
	}
}
