// Stand-in for achartengine's GraphicalView: a PieChart fed from a CategorySeries and the
// colours, start angle, legend text size and background of a DefaultRenderer.
package org.achartengine;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.qualarel.view.chart.PieChart;
import com.qualarel.view.chart.TitleValueColorEntity;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends PieChart {

	public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context, null);
		startAngle = renderer.getStartAngle();
		legendTextSize = renderer.getLegendTextSize();
		if (renderer.isApplyBackgroundColor()) {
			setBackgroundColor(renderer.getBackgroundColor());
		}
		List<TitleValueColorEntity> entries = new ArrayList<TitleValueColorEntity>();
		for (int i = 0; i < series.getItemCount(); i++) {
			entries.add(new TitleValueColorEntity(series.getCategory(i), (float) series.getValue(i),
					renderer.getSeriesRendererAt(i).getColor()));
		}
		setData(entries);
	}
}
