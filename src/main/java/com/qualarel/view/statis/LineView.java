package com.qualarel.view.statis;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

/**
 * 列表行里的小折线图: 每个值一个点, 点上标数值, 下方是每个点的日期标签.
 * 标签可以比值多, 多出的标签下面没有点.
 */
public class LineView extends View {
	private WindowManager manager;
	private ArrayList<String> bottomTextList = new ArrayList<String>();
	private ArrayList<Integer> dataList = new ArrayList<Integer>();
	private float density;
	private Paint linePaint, textPaint;

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xff2e9e4f);
		linePaint.setStrokeWidth(2 * density);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(10 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 用来取屏幕宽度, 图至少和屏幕一样宽; 可以为null
	 */
	public void setManage(WindowManager manager) {
		this.manager = manager;
	}

	public void setBottomTextList(ArrayList<String> bottomTextList) {
		this.bottomTextList = bottomTextList;
		requestLayout();
		invalidate();
	}

	public void setDataList(ArrayList<Integer> dataList) {
		this.dataList = dataList;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 每个标签至少占50dp
		int width = (int) (bottomTextList.size() * 50 * density);
		if (manager != null) {
			width = Math.max(width, manager.getDefaultDisplay().getWidth());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize((int) (120 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = Math.max(bottomTextList.size(), dataList.size());
		if (n == 0) {
			return;
		}
		float step = (float) getWidth() / n;
		float textHeight = textPaint.getTextSize();
		float bottom = getHeight() - textHeight * 2;// 横轴位置, 下面留给标签
		float top = textHeight * 2;// 上面留给数值
		int max = 1;
		for (int value : dataList) {
			max = Math.max(max, value);
		}
		canvas.drawLine(0, bottom, getWidth(), bottom, textPaint);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < n; i++) {
			float x = step * i + step / 2;
			if (i < bottomTextList.size()) {
				canvas.drawText(bottomTextList.get(i), x, getHeight() - textHeight / 2, textPaint);
			}
			if (i < dataList.size()) {
				float y = bottom - (bottom - top) * dataList.get(i) / max;
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, linePaint);
				}
				canvas.drawCircle(x, y, 3 * density, linePaint);
				canvas.drawText(String.valueOf(dataList.get(i)), x, y - textHeight / 2, textPaint);
				lastX = x;
				lastY = y;
			}
		}
	}
}
