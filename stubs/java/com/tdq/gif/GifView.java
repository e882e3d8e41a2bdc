// Stand-in for the GifView widget (com.tdq.gif): setGifImage(resId) shows the GIF resource given.
// This one decodes and shows its first frame, without animation.
package com.tdq.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}
}
