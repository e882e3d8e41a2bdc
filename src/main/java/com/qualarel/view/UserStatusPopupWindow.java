/*
 * A drop-down menu of two rows that writes the user's status, "online" or "leave", under the key
 * "userstatus" in preferences and then closes. showPopupWindow toggles it, anchoring it under a
 * view when hidden and dismissing it when shown.
 */
package com.qualarel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.qualarel.activity.R;
import com.qualarel.utils.PreferencesUtils;

public class UserStatusPopupWindow extends PopupWindow {
	private View conentView;

	public UserStatusPopupWindow(final Activity context) {  
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        conentView = inflater.inflate(R.layout.userstatus_popup_dialog, null);  
        context.getWindowManager().getDefaultDisplay().getHeight();  
        // Width is a third of the display width in pixels; on a 1080 px wide display the menu is
        // 360 px wide.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置UserStatusPopupWindow的View  
        this.setContentView(conentView);
        // 设置UserStatusPopupWindow弹出窗体的宽  
        this.setWidth(w/3);  
        // 设置UserStatusPopupWindow弹出窗体的高  
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        // 设置UserStatusPopupWindow弹出窗体可点击  
        this.setFocusable(true);  
        this.setOutsideTouchable(true);  
        this.update();
        // 实例化一个灰色的ColorDrawable  
        ColorDrawable dw = new ColorDrawable(Color.GRAY);
        // 设置UserStatusPopupWindow弹出窗体的背景  
        this.setBackgroundDrawable(dw);  
        // 设置UserStatusPopupWindow弹出窗体动画效果  
        this.setAnimationStyle(R.style.AnimationPreview); 
        
        LinearLayout ll_zaixian=(LinearLayout)conentView.findViewById(R.id.ll_zaixian);
	    LinearLayout ll_likai=(LinearLayout)conentView.findViewById(R.id.ll_likai); 
	    
	    ll_zaixian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the stored preference changes; nothing here tells other screens about the
				// new status.
				PreferencesUtils.putString(context,"userstatus","online");
				dismiss();
			}
		});
	    ll_likai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferencesUtils.putString(context,"userstatus","leave");
				dismiss();
			}
		});
    }  
  
    /**  
     * 显示popupWindow  
     *   
     * @param parent  
     */  
    public void showPopupWindow(View parent) {  
        // A second call while shown closes the menu instead of showing it again; the x offset is
        // half the anchor's layout width, integer-divided, so a 200 px wide anchor puts the menu
        // 100 px right and 18 px below it.
        if (!this.isShowing()) {  
            // 以下拉方式显示popupwindow    
            this.showAsDropDown(parent,parent.getLayoutParams().width/2, 18);
        } else {  
            this.dismiss();  
        }  
    }  
  
}
