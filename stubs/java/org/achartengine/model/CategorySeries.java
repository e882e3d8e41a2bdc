// Stand-in for achartengine's CategorySeries: an ordered list of (category, value) pairs.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private List<String> categories = new ArrayList<String>();
	private List<Double> values = new ArrayList<Double>();

	/**
	 * The title is not drawn by the stand-in's pie.
	 */
	public CategorySeries(String title) {
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public int getItemCount() {
		return categories.size();
	}

	public String getCategory(int index) {
		return categories.get(index);
	}

	public double getValue(int index) {
		return values.get(index);
	}
}
