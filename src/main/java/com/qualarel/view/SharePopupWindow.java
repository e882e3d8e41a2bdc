/*
 * A bottom sheet of six share targets that all report to one click listener from the caller, plus
 * a cancel button that closes it. The caller tells the targets apart by the clicked view's id. A
 * release above the share panel, on the dimmed backdrop, also closes the sheet.
 */
package com.qualarel.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.qualarel.activity.R;

public class SharePopupWindow extends PopupWindow {
	private View mMenuView;
	private LinearLayout email_click, wechat_click, wechatmoments_click,shortmessage_click,
			sinaweibo_click, tencentweibo_click;
	private Button cancel_share_btn;
 

	public SharePopupWindow(Context context, View.OnClickListener itemclick) {
		super();
		// Inflated without a parent, so the sheet's size comes from the width and height set
		// below.
		mMenuView = LayoutInflater.from(context).inflate(R.layout.share_dialog,null);
		//邮箱
		email_click = (LinearLayout) mMenuView.findViewById(R.id.email_click);
		//微信
		wechat_click = (LinearLayout) mMenuView.findViewById(R.id.wechat_click);
		//朋友圈
		wechatmoments_click = (LinearLayout) mMenuView.findViewById(R.id.wechatmoments_click);
		//短信分享
		shortmessage_click = (LinearLayout) mMenuView.findViewById(R.id.shortmessage_click);
		//新浪微博
		sinaweibo_click = (LinearLayout) mMenuView.findViewById(R.id.sinaweibo_click);
		//腾讯微博
		tencentweibo_click = (LinearLayout) mMenuView.findViewById(R.id.tencentweibo_click);
		
		cancel_share_btn = (Button) mMenuView.findViewById(R.id.cancel_share_btn);
		cancel_share_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Every target gets the same listener, so it must branch on v.getId(); the sheet does not
		// close itself after a target click.
		email_click.setOnClickListener(itemclick);
		wechat_click.setOnClickListener(itemclick);
		wechatmoments_click.setOnClickListener(itemclick);
		shortmessage_click.setOnClickListener(itemclick);
		sinaweibo_click.setOnClickListener(itemclick);
		tencentweibo_click.setOnClickListener(itemclick);
		
		// 设置SharePopupWindow的View
		this.setContentView(mMenuView);
		// 设置SharePopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置SharePopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SharePopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SharePopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SharePopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Top of the share_pop_layout panel; y values smaller than this lie above the
				// panel.
				int height = mMenuView.findViewById(R.id.share_pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consuming every event keeps touches on the sheet's root from passing to the
				// views behind the popup.
				return true;
			}
		});

	}

}
