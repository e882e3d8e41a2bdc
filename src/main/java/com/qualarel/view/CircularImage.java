package com.qualarel.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qualarel.view.chat.CircleImageView;

/**
 * 公众号头像用的圆形图片，与聊天里的CircleImageView相同
 */
public class CircularImage extends CircleImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
