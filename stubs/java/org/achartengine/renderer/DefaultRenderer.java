// Stand-in for achartengine's DefaultRenderer: keeps the slice colours, start angle, legend text
// size and background colour that the stand-in's pie draws with; the other settings are no-ops.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private float startAngle;
	private float legendTextSize = 10;
	private boolean applyBackgroundColor;
	private int backgroundColor;

	/**
	 * The renderer added i-th colours slice i.
	 */
	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	// The pie lays out its own legend and draws no axes, slice labels or title; it is not zoomed,
	// panned or clicked.

	public void setAntialiasing(boolean antialiasing) {
	}

	public void setAxesColor(int color) {
	}

	public void setChartTitle(String title) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setExternalZoomEnabled(boolean enabled) {
	}

	public void setLabelsColor(int color) {
	}

	public void setLabelsTextSize(float textSize) {
	}

	public void setLegendHeight(int height) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setShowAxes(boolean showAxes) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setZoomEnabled(boolean enabled) {
	}
}
