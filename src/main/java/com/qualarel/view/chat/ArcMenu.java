package com.qualarel.view.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.qualarel.activity.R;

/**
 * 弧形菜单: 第一个子View是主按钮, 放在position指定的角上; 其余子View是菜单项,
 * 点主按钮时在半径radius的四分之一圆弧上展开, 再点主按钮或点某个菜单项后收起.
 * 之后用addView加入的子View也是菜单项.
 */
public class ArcMenu extends ViewGroup {
	// position属性的枚举值, 与attrs中的定义一致
	private static final int POS_LEFT_TOP = 0;
	private static final int POS_LEFT_BOTTOM = 1;
	private static final int POS_RIGHT_TOP = 2;
	private static final int POS_RIGHT_BOTTOM = 3;

	private int mPosition;
	private int mRadius;
	private boolean isOpen;
	private OnMenuItemClickListener mMenuItemClickListener;
	/** 退出标记: 点击菜单项后为true时菜单不收起, 以便再按一次退出 */
	public boolean loginout;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcMenu);
		mPosition = a.getInt(R.styleable.ArcMenu_position, POS_RIGHT_BOTTOM);
		mRadius = a.getDimensionPixelSize(R.styleable.ArcMenu_radius, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
		a.recycle();
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		if (getChildCount() == 1) {
			// 主按钮
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleMenu();
				}
			});
		} else {
			child.setVisibility(isOpen ? VISIBLE : GONE);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMenuItemClickListener != null) {
						mMenuItemClickListener.onClick(v, indexOfChild(v) - 1);
					}
					if (loginout) {
						// 等待再按一次退出, 菜单保持展开
						loginout = false;
					} else {
						toggleMenu();
					}
				}
			});
		}
	}

	private void toggleMenu() {
		isOpen = !isOpen;
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(isOpen ? VISIBLE : GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean right = mPosition == POS_RIGHT_TOP || mPosition == POS_RIGHT_BOTTOM;
		boolean bottom = mPosition == POS_LEFT_BOTTOM || mPosition == POS_RIGHT_BOTTOM;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int x = 0, y = 0;
			if (i > 0) {
				// 菜单项均匀分布在0到90度之间
				double angle = count > 2 ? Math.PI / 2 * (i - 1) / (count - 2) : 0;
				x = (int) (mRadius * Math.sin(angle));
				y = (int) (mRadius * Math.cos(angle));
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int cl = right ? getWidth() - cw - x : x;
			int ct = bottom ? getHeight() - ch - y : y;
			child.layout(cl, ct, cl + cw, ct + ch);
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListener = listener;
	}

	public interface OnMenuItemClickListener {
		void onClick(View view, int pos);
	}
}
