package com.qualarel.view.chart;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼图: 每项一块, 角度与数值成正比, 下方是图例(色块加标题).
 * 没有数据或数值全为0时画一个灰色的圆.
 */
public class PieChart extends View {
	private List<TitleValueColorEntity> data = new ArrayList<TitleValueColorEntity>();
	protected float startAngle = -90;// 第一块的起始角度, 0为三点钟方向, 顺时针
	protected float legendTextSize;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		legendTextSize = 14 * getResources().getDisplayMetrics().scaledDensity;
	}

	public void setData(List<TitleValueColorEntity> data) {
		this.data = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		float pad = legendTextSize / 2;
		float lineHeight = legendTextSize * 1.5f;
		paint.setTextSize(legendTextSize);
		// 先算图例要几行, 一行放不下就换行
		int rows = data.isEmpty() ? 0 : 1;
		float x = pad;
		for (TitleValueColorEntity entity : data) {
			float w = legendWidth(entity);
			if (x > pad && x + w > width) {
				rows++;
				x = pad;
			}
			x += w;
		}
		float legendTop = getHeight() - rows * lineHeight;

		float radius = Math.max(0, Math.min(width, legendTop) / 2 - pad);
		float cx = width / 2f, cy = legendTop / 2;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float total = 0;
		for (TitleValueColorEntity entity : data) {
			total += entity.getValue();
		}
		if (total > 0) {
			float angle = startAngle;
			for (TitleValueColorEntity entity : data) {
				float sweep = entity.getValue() * 360 / total;
				paint.setColor(entity.getColor());
				canvas.drawArc(oval, angle, sweep, true, paint);
				angle += sweep;
			}
		} else {
			paint.setColor(Color.LTGRAY);
			canvas.drawCircle(cx, cy, radius, paint);
		}

		// 图例
		x = pad;
		float y = legendTop;
		for (TitleValueColorEntity entity : data) {
			float w = legendWidth(entity);
			if (x > pad && x + w > width) {
				y += lineHeight;
				x = pad;
			}
			paint.setColor(entity.getColor());
			canvas.drawRect(x, y + pad / 2, x + legendTextSize, y + pad / 2 + legendTextSize, paint);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(entity.getTitle(), x + legendTextSize * 1.5f, y + pad / 2 + legendTextSize * 0.85f, paint);
			x += w;
		}
	}

	/**
	 * 一项图例的宽度: 色块, 间隔, 标题, 间隔
	 */
	private float legendWidth(TitleValueColorEntity entity) {
		return legendTextSize * 2.5f + paint.measureText(entity.getTitle());
	}
}
