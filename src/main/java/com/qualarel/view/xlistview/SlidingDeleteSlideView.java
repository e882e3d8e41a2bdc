/*
 * Makes a horizontal row whose content slides left to uncover an action holder on its right, done
 * by scrolling the whole view. The list forwards horizontal touch events to onRequireTouchEvent,
 * which drags the scroll position within 0 to the holder's width and, on release, settles fully
 * open or fully closed through the shared Scroller, which computeScroll then drives frame by
 * frame. The listener hears every drag step and the final status, so it has to be set before touch
 * events are forwarded.
 */
package com.qualarel.view.xlistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.qualarel.activity.R;

/**
 * 可侧滑的列表条目：向左滑动露出右侧的操作区
 */
public class SlidingDeleteSlideView extends LinearLayout {

	//关闭、滑动中、滑开
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	/**
	 * Container inside the inflated layout; setContentView adds the row's own view here, so it
	 * must exist before any call to setContentView.
	 */
	private ViewGroup mViewContent;
	private View mHolder;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	/**
	 * X of the previous forwarded event, updated after every event so that each move scrolls by
	 * the finger's travel since the last one.
	 */
	private int mLastX;

	public SlidingDeleteSlideView(Context context) {
		this(context, R.layout.slide_view_merge, R.id.view_content, R.id.holder);
	}

	/**
	 * layout是自己的merge布局，contentId是放条目内容的容器，holderId是右侧的操作区
	 */
	SlidingDeleteSlideView(Context context, int layout, int contentId, int holderId) {
		super(context);
		mScroller = new Scroller(context);
		setOrientation(HORIZONTAL);
		// Inflating into this view before the lookups lets findViewById find the content and
		// holder ids; the holder's width is only known after layout.
		View.inflate(context, layout, this);
		mViewContent = (ViewGroup) findViewById(contentId);
		mHolder = findViewById(holderId);
	}

	//相当于setContentView，把条目的布局放进内容区
	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	//动画收起
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	//立即收起
	public void shrinkByFast() {
		// Stops any running settle first, so it cannot scroll the row open again after the jump to
		// 0.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
	}

	/**
	 * 由列表转交过来的横向滑动事件
	 */
	void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int scrollX = getScrollX();
		int holderWidth = mHolder.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left raises the scroll, clamped to 0..holder width; e.g. holder
			// 200, scroll 150, last x 300, x 240 gives 210, clamped to 200.
			int newScrollX = Math.max(0, Math.min(holderWidth, scrollX + mLastX - x));
			if (newScrollX != scrollX) {
				scrollTo(newScrollX, 0);
				mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			//超过一半就滑开，否则收起
			int status = scrollX > holderWidth / 2 ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF;
			smoothScrollTo(status == SLIDE_STATUS_ON ? holderWidth : 0);
			mOnSlideListener.onSlide(this, status);
			break;
		}
		mLastX = x;
	}

	private void smoothScrollTo(int destX) {
		int delta = destX - getScrollX();
		// Duration is three milliseconds per pixel, so a 200-pixel settle takes 600 ms and a zero
		// delta takes none.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the scroll has finished, which ends this redraw
		// loop.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/**
	 * 滑动状态的回调，view是条目本身，status为2时表示已滑开
	 */
	public interface OnSlideListener {
		void onSlide(View view, int status);
	}
}
