/*
 * Shows follower counts per city as a list and a pie chart. onCreate attaches the adapter to a
 * list that getCityStatis creates empty before it starts a GET carrying the user's token. The
 * request callback fills that same list and sums the counts into all_city_num, then builds the
 * chart with initPieChart and refreshes the adapter. initPieChart stores its slice count in
 * chart_SHU before calling buildCategoryRenderer, which reads it to size the legend. A progress
 * dialog opens when the request starts and is closed on success, on failure and in onStop.
 */
package com.qualarel.activity.statis.funstype;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.StatisCityAdapter;
import com.qualarel.entity.CityStatis;
import com.qualarel.utils.QualaRelUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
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

public class CityStatisActivity extends BaseActivity {
	GraphicalView pieChart2;
	private ListView citys_listView;
	private StatisCityAdapter adapter;
	private List<CityStatis> citylist;
	private RelativeLayout layout;
	/**
	 * Sum of userNum over every parsed city, added to in the request callback; initPieChart
	 * divides each shown count by it to get the label percentage.
	 */
	private double all_city_num;
	/**
	 * Number of slices in the current chart, set by initPieChart before it builds the renderer
	 * that reads it.
	 */
	private int chart_SHU=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citystatis);
		citys_listView = (ListView) findViewById(R.id.citys_list);
		adapter = new StatisCityAdapter(this);
		// The list returned here is still empty; the request callback adds to this same list
		// object later and then calls notifyDataSetChanged.
		getCityStatis();
		adapter.setList(citylist);
		citys_listView.setAdapter(adapter);
		// initPieChart, run from the request callback, adds the chart to this layout.
		layout = (RelativeLayout) findViewById(R.id.city_pie_lay);
	}

	/**
	 * 饼形图
	 */
	private void initPieChart() {
		// Indexed by slice position; with at most ten slices only the first ten colours are read.
		int[] colors = new int[] { Color.argb(255, 0xFF, 0x80, 0), Color.argb(255, 51, 161, 201), Color.argb(255, 128, 42, 42),
				Color.BLUE, Color.argb(255, 135, 38, 87), Color.YELLOW, Color.GREEN, Color.argb(255, 255, 222, 173), Color.argb(255, 0xFF, 0, 0xFF),
				Color.argb(255, 0, 199, 140), Color.argb(255, 61, 89, 171), Color.argb(255, 64, 224, 208), Color.argb(255, 56, 94, 15),
				Color.argb(255, 128, 138, 185), Color.argb(255, 255, 248, 238), Color.argb(255, 0xFF, 99, 71), Color.argb(255, 94, 38, 18),
				Color.argb(255, 94, 38, 18), Color.argb(255, 94, 38, 18), Color.argb(255, 94, 38, 18), Color.argb(255, 94, 38, 18) };

		CategorySeries series = new CategorySeries("Fruit Ratio");
		int[] data_colors;
		final int SHOW_NUM;
		// Only the first ten cities in response order get a slice, so with 14 cities entries 10 to
		// 13 stay in the list but not in the chart; an empty list gives a chart with no slices.
		if(citylist.size()>10){
			SHOW_NUM=10;
			data_colors= new int[SHOW_NUM];
		}else{
			data_colors= new int[citylist.size()];
			SHOW_NUM=citylist.size();
		}
		chart_SHU=SHOW_NUM;
		for (int i =0 ; i <SHOW_NUM; i++) {
			CityStatis cityStatis=citylist.get(i);
			//计算百分比
			DecimalFormat df=new DecimalFormat("###.00");  
	        // The percentage is taken against the total of every city, not only those shown: 30 of
	        // 120 gives 25.0, formatted as 25.00, and since the pattern has no required integer
	        // digit, 0.5 comes out as .50.
	        String value =df.format(Double.parseDouble(cityStatis.getFunsNum())/all_city_num*100);	        
			
			series.add(cityStatis.getCityName()+"  "+value+"%", Double.parseDouble(cityStatis.getFunsNum()));
			data_colors[i] = colors[i];
		}
		// Colours are passed in the same order as the series entries, so slice i gets
		// data_colors[i].
		DefaultRenderer renderer = buildCategoryRenderer(data_colors);
		this.pieChart2 = ChartFactory.getPieChartView(this, series, renderer);
		layout.addView(pieChart2);
	}

	private DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setAntialiasing(false);
		// 此处设置是否主题化 (背景色等)
		renderer.setApplyBackgroundColor(true);
		// 此处设置背景色
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setShowAxes(true);
		renderer.setAxesColor(Color.GRAY);
		renderer.setClickEnabled(true);
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false);
		renderer.setExternalZoomEnabled(false);
		// 此处设置标签颜色
		renderer.setLabelsColor(Color.argb(255, 245, 245, 245));
		// 此处设置标签尺寸
		renderer.setLabelsTextSize(16);
		renderer.setLegendHeight(50);// 设置图例高度
		renderer.setPanEnabled(false);
		renderer.setStartAngle(180);	
		WindowManager wm=(WindowManager) this.getSystemService(Context.WINDOW_SERVICE);		
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();		
		// Legend text is 25 on screens wider than 800 pixels and 17 otherwise.
		if(width>800){
			renderer.setLegendTextSize(25);
		}else{
			renderer.setLegendTextSize(17);
		}
		// A screen under 900 pixels tall gets a legend 75 high when more than eight slices are
		// drawn and 50 otherwise, while taller screens get 70; for example 854 tall with 10 slices
		// gives 75.
		if(height<900){
			if(chart_SHU>8){
				renderer.setLegendHeight(75);
			}else{
				renderer.setLegendHeight(50);
			}			
		}else{
			renderer.setLegendHeight(70);
		}	
		renderer.setChartTitle("");
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	private List<CityStatis> getCityStatis() {
		citylist = new ArrayList<CityStatis>();
		AjaxParams params = new AjaxParams();
		params.put("token", QualaRelUtils.getToken(this));
		FinalHttp fh = new FinalHttp();
		fh.get("https://api.statsapp.example/Api/Users/getFollowerPropertyMes/", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {						
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
						showToast("服务器异常", 2000);	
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
						// Empties the list before parsing so its entries come only from this
						// response.
						citylist.clear();
						try {
							// "data" is read before the status check, so a body without it throws
							// and goes to the catch, which tells of the error.
							JSONArray jsonArray = new JSONObject(data).getJSONArray("data");
							if(new JSONObject(data).has("statusCode")&&"200".equals(new JSONObject(data).getString("statusCode"))){
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									CityStatis cityStatis = new CityStatis();
									cityStatis.setCityName(jsonObject.getString("cityName"));
									cityStatis.setFunsNum(jsonObject.getString("userNum"));
									// A userNum that is not an integer throws here, before its
									// entry is added, so the catch leaves only the earlier cities
									// in the list.
									all_city_num+=Integer.parseInt(cityStatis.getFunsNum());
									cityStatis.setCharacteristic(jsonObject.getString("characteristic"));
									citylist.add(cityStatis);
								}
							}else {	
								showToast("服务器异常", 2000);							
							}					
						} catch (Exception e) {
							e.printStackTrace();
							showToast("服务器异常", 2000);
						}
						finally{
							// Runs after a 200 response, a different status or a parse error
							// alike, so the chart and list are built from whatever entries were
							// read, possibly none.
							initPieChart();
							adapter.notifyDataSetChanged();
							closeProgressDialog();			
						}
					}
				});
		return citylist;
	}	
	@Override
	protected void onStop() {		
		super.onStop();
		closeProgressDialog();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		MobclickAgent.onPageStart("城市统计页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		
		super.onPause();
		MobclickAgent.onPageEnd("城市统计页"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
