/*
 * Reuses the pop_group_set layout as a picker of period names: a wheel over the given strings, a
 * close button, and a submit button wired straight to the caller's listener. The wheel listener
 * keeps groupName on the latest non-empty entry, and the caller reads it through getGroupName when
 * its submit listener runs. Nothing is sent or stored here; the popup only holds the pick.
 */
package com.qualarel.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.qualarel.activity.R;
import com.qualarel.view.wheel.ArrayWheelAdapter;
import com.qualarel.view.wheel.OnWheelChangedListener;
import com.qualarel.view.wheel.WheelView;

/**
 * 动态查看时间周期弹窗
 * 
 *
 */
public class TimePopupWindow extends PopupWindow {
	// 声明变量
	private View mMenuView;
	private Context myContext;
	private String[] groups;
	private View.OnClickListener listener;
	/**
	 * Starts at the first entry, which the wheel shows first, and follows the wheel onto each
	 * non-empty entry.
	 */
	private String groupName; // 取得选中的时间
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public TimePopupWindow(Context context, View.OnClickListener itemsOnClick, String[] mgroups,View.OnClickListener listener) {
		super();
		this.myContext = context;
		mMenuView = LayoutInflater.from(context).inflate(R.layout.pop_group_set, null);
		this.groups =  mgroups;
		this.listener = listener;
		// Reads mgroups[0], so the array must have at least one entry or construction throws
		// ArrayIndexOutOfBoundsException.
		this.groupName = mgroups[0];
		WheelView select_group = (WheelView) mMenuView.findViewById(R.id.select_group);
		Button group_submit = (Button) mMenuView.findViewById(R.id.group_submit);
		// Submit does not dismiss the popup by itself; the caller's listener decides that.
		group_submit.setOnClickListener(listener);
		Button group_close = (Button) mMenuView.findViewById(R.id.group_close);
		group_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 取消
				dismiss();
			}
		});
		select_group.setVisibleItems(3);
		select_group.setCurrentItem(0);
		select_group.setAdapter(new ArrayWheelAdapter<String>(groups));
		setContentView(mMenuView);
		// 设置PopWindow的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置PopWindow的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopWindow可点击及动画
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化半透明背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A release with y above this panel's top falls on the dimmed backdrop and closes
				// the popup; the touch is always consumed.
				int height = mMenuView.findViewById(R.id.pop_group_set).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		select_group.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// With four entries, newValue 1 picks mgroups[1]; an index of 4 or more, or an
				// empty entry, leaves the previous pick.
				if(newValue <= groups.length){
					if(newValue <groups.length){
						if(!"".equals(groups[newValue])){
							groupName = groups[newValue];
							setGroupName(groupName);
						}
					}
				}
			}
		});
	}
}
