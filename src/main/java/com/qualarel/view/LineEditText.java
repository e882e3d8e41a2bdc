/*
 * An EditText that draws a semi-transparent white line along its bottom edge.
 */
package com.qualarel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText{
	private Paint mPaint;
	
	public LineEditText(Context context,AttributeSet attrs){
		super(context, attrs);
		//得到画笔对象
		mPaint = new Paint();
		//设置画笔为画线模式
		mPaint.setStyle(Paint.Style.STROKE);
		//设置颜色
		mPaint.setColor(Color.WHITE);
		//设置透明度
		mPaint.setAlpha(120);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Draws the normal field first so the line lies on top; with height 48 the line runs at y
		// 47.
		super.onDraw(canvas);
		//画出下边线
		canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, mPaint);
	}
	
	
}
