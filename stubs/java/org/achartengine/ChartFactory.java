// Stand-in for achartengine's ChartFactory: only the pie chart view the statistics screens use.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

	/**
	 * A view drawing one slice per series entry, coloured by the renderer's series renderer of
	 * the same index.
	 */
	public static GraphicalView getPieChartView(Context context, CategorySeries series,
			DefaultRenderer renderer) {
		// No check that the renderer count matches the series item count, unlike achartengine,
		// which throws IllegalArgumentException. Here, fewer renderers than items fail with
		// IndexOutOfBoundsException in the GraphicalView loop.
		return new GraphicalView(context, series, renderer);
	}
}
