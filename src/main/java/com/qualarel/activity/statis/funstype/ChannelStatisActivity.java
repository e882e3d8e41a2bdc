/*
 * Fetches follower counts per channel, lists them, and draws a pie chart of the first ten.
 * initData requests the data, fills citylist and adds every count into all_city_num. When the
 * response has been handled, the finally block notifies the adapter and calls initPieChart, which
 * labels each slice with its share of that sum. initPieChart passes the slice count through
 * chart_SHU to buildCategoryRenderer, which uses it to size the legend. The views the callback
 * uses are looked up in onCreate after the request is queued and before its response is handled.
 */
package com.qualarel.activity.statis.funstype;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.ChannleAdapter;
import com.qualarel.entity.CityStatis;
import com.qualarel.utils.QualaRelUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelStatisActivity extends BaseActivity {
	private ChannleAdapter adapter;
	private ListView channle_listView;
	/**
	 * Filled by the request callback and shared with the adapter; also the source of the pie
	 * slices.
	 */
	private List<CityStatis> citylist = new ArrayList<CityStatis>();
	private LinearLayout layout; // 饼图表
	private LinearLayout channl_title_lay; // 标题布局
	private TextView prompt_txt; // 提示文字
	/**
	 * Sum of every channel's attention_num, used as the denominator of the slice percentages; it
	 * is only ever added to.
	 */
	private double all_city_num;
	public static final int HEIGHT = 480;
	public static final int WIDTH = 480;
	GraphicalView pieChart;
	/**
	 * Number of slices drawn, set by initPieChart before buildCategoryRenderer reads it to choose
	 * the legend height.
	 */
	private int chart_SHU = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.channel_statis);
		prompt_txt = (TextView) findViewById(R.id.prompt_txt);
		// The request is only queued here; the adapter and views below are set up before its
		// callback runs and uses them.
		initData();
		channle_listView = (ListView) findViewById(R.id.chhannl_list);
		adapter = new ChannleAdapter(this);
		adapter.setList(citylist);
		channle_listView.setAdapter(adapter);
		layout = (LinearLayout) findViewById(R.id.configLayout);
		channl_title_lay = (LinearLayout) findViewById(R.id.channl_title_lay);
	}

	/**
	 * 初始化饼图表
	 */
	@SuppressWarnings("deprecation")
	private void initPieChart() {
		// Seventeen fixed colours; slice i takes color[i], and since at most ten slices are drawn,
		// only the first ten are used.
		int[] color = { Color.rgb(135, 38, 87), Color.rgb(64, 224, 208),
				Color.rgb(128, 42, 42), Color.rgb(255, 0, 255),
				Color.rgb(51, 161, 201), Color.GREEN,
				Color.rgb(255, 222, 173), Color.YELLOW,
				Color.rgb(0, 199, 140), Color.rgb(61, 89, 171),
				Color.rgb(8, 46, 84), Color.rgb(56, 94, 15),
				Color.rgb(128, 138, 185), Color.rgb(255, 248, 238),
				Color.rgb(255, 99, 71), Color.rgb(94, 38, 18), Color.BLUE, };
		CategorySeries seriesSet = new CategorySeries("Fruit Ratio"); // 圆饼名称
		int for_num = citylist.size();
		int[] colors;
		// Caps the chart at the first ten channels in list order. The rest get no slice but still
		// count in all_city_num, so the drawn percentages can add up to less than 100.
		if (citylist.size() > 10) {
			colors = new int[10];
			for_num = 10;
		} else {
			colors = new int[citylist.size()];
		}
		chart_SHU = for_num;
		for (int i = 0; i < for_num; i++) {
			CityStatis cityStatis = citylist.get(i);
			DecimalFormat df2 = new DecimalFormat("###.00");
			// Example: 25 followers out of an all_city_num of 200 gives 12.5, formatted as 12.50.
			String value = df2.format((Double
					.parseDouble(cityStatis.getFunsNum()) / all_city_num) * 100);
			// The ###.00 pattern renders zero as .00, which parses back to zero and is replaced
			// with 0.00; values between 0 and 1, such as .50, keep no leading zero.
			if (df2.parse(value, new ParsePosition(0)).doubleValue() == 0) {
				value = "0.00";
			}
			String channleStr = cityStatis.getCityName();
			// Names longer than five characters are cut to five plus an ellipsis. The slice size
			// is the raw count, and the label carries the percentage.
			if (channleStr.length() > 5) {
				channleStr = channleStr.substring(0, 5) + "...";
			}
			seriesSet.add(channleStr + "  " + value + "%",
					Double.parseDouble(cityStatis.getFunsNum()));
			colors[i] = color[i];
		}

		DefaultRenderer renderer = buildCategoryRenderer(colors);
		pieChart = ChartFactory.getPieChartView(this, seriesSet, renderer);
		layout.addView(pieChart);

	}

	/**
	 * 设置饼图表配置
	 */
	private DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setAntialiasing(false);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setShowAxes(true);
		renderer.setAxesColor(Color.GRAY);
		renderer.setClickEnabled(true);
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false);
		renderer.setExternalZoomEnabled(false);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setLabelsTextSize(16);
		renderer.setLegendHeight(60);
		renderer.setPanEnabled(false);
		renderer.setStartAngle(180);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Legend text is 25 on screens wider than 800 pixels and 17 otherwise.
		if (width > 800) {
			renderer.setLegendTextSize(25);
		} else {
			renderer.setLegendTextSize(17);
		}

		// Screens under 900 pixels tall get legend height 85 when more than eight slices are drawn
		// and 50 otherwise, while taller screens get 70; this always replaces the earlier
		// setLegendHeight(60).
		if (height < 900) {

			if (chart_SHU > 8) {
				renderer.setLegendHeight(85);
			} else {
				renderer.setLegendHeight(50);
			}
		} else {
			renderer.setLegendHeight(70);
		}
		renderer.setChartTitle("");
		// One series renderer per colour, in the same order as the series entries, so slice i is
		// drawn in colors[i].
		for (int color : colors) {
			SimpleSeriesRenderer render = new SimpleSeriesRenderer();
			render.setColor(color);
			renderer.addSeriesRenderer(render);
		}
		return renderer;
	}

	/**
	 * 初始化用户城市数据
	 */
	private void initData() {
		// The list is replaced before onCreate hands citylist to the adapter, so the adapter and
		// this callback share the new list.
		citylist = new ArrayList<CityStatis>();
		AjaxParams params = new AjaxParams();
		params.put("token", QualaRelUtils.getToken(this));
		FinalHttp fh = new FinalHttp();
		fh.get("https://api.stats.example/Api/Users/getFollowerChannelMes/", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(null, "");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String data = t.toString();
						try {

							if (data.contains("200")) {
								JSONObject response = new JSONObject(data);
								JSONArray jsonArray = response
										.getJSONArray("data");
								// The title row is shown only when at least one channel came back.
								if (jsonArray.length() > 0) {
									channl_title_lay.setVisibility(View.VISIBLE);
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									CityStatis cityStatis = new CityStatis();
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									cityStatis.setCityName(jsonObject
											.getString("title"));
									cityStatis.setFunsNum(jsonObject
											.getString("attention_num"));
									// parseInt rejects a count that is not an integer, which jumps
									// to the catch block and keeps the entries read so far.
									all_city_num += Integer
											.parseInt(cityStatis.getFunsNum());
									cityStatis.setCharacteristic(jsonObject
											.getString("characteristic"));
									citylist.add(cityStatis);
								}
							} else {
								showToast("服务器异常", 2000);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure shows the prompt text; the chart is still built in
							// finally from whatever entries were added.
							prompt_txt.setVisibility(View.VISIBLE);
						} finally {
							adapter.notifyDataSetChanged();
							// Runs after every successful response, including the server-error and
							// empty cases, where the chart gets no slices; onFailure never builds
							// a chart.
							initPieChart();
							closeProgressDialog();
						}
					}
				});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog if the activity stops while the request is still pending.
		closeProgressDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 渠道统计页
		MobclickAgent.onPageStart("渠道统计页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 渠道统计页
		MobclickAgent.onPageEnd("渠道统计页");
		MobclickAgent.onPause(this);
	}
}
