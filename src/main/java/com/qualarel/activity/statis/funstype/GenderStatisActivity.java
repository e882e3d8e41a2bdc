/*
 * Shows followers split by sex as three counts and a pie chart. onCreate finds the count views and
 * calls getData, which sends a GET with the user's token and a five-second timeout. On success
 * each data entry becomes a Gender, its count is written to the matching view and the entry is
 * added to genders, after which initPieChart draws one slice per entry. A progress dialog opens
 * when the request starts and is closed on every outcome and in onStop.
 */
package com.qualarel.activity.statis.funstype;

import android.os.Bundle;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.entity.Gender;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.view.chart.PieChart;
import com.qualarel.view.chart.TitleValueColorEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenderStatisActivity extends BaseActivity{
	PieChart piechart;
	/**
	 * Filled only by the success callback and read by initPieChart; the shown code never clears
	 * it.
	 */
	private List<Gender> genders=new ArrayList<Gender>();
	private TextView boys_num,girls_num,others_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gender_statis);
		boys_num=(TextView) findViewById(R.id.boys_num);
		girls_num=(TextView) findViewById(R.id.girls_num);
		others_num=(TextView) findViewById(R.id.others_num);
		getData();
	}
	
	private void initPieChart(){
		piechart=(PieChart) findViewById(R.id.piechart);
		List<TitleValueColorEntity> entries=new ArrayList<TitleValueColorEntity>();
		// Colours are picked by position, so slices are coloured in the order the response lists
		// them, starting over after the third.
		int[] colors = {R.color.one_line,R.color.pie_palevioletred,R.color.pie_green};
		for(int i=0;i<genders.size();i++){
			Gender gender=genders.get(i);
			// The count string becomes the slice value, and the colour resource is resolved to a
			// colour int here; a fourth entry, at index 3, takes colors[0] since 3 % 3 is 0.
			entries.add(new TitleValueColorEntity(gender.getSex(),Float.parseFloat(gender.getSexNum()),getResources().getColor(colors[i % colors.length])));
		}
		piechart.setData(entries);
	}

	private void getData() {
		AjaxParams params=new AjaxParams();
		params.put("token", QualaRelUtils.getToken(this));
		FinalHttp fh=new FinalHttp();
		fh.configTimeout(5000);
		fh.get("https://api.statsapp.example/Api/Users/getFollowerSexMes/", params,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {				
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
				String data=t.toString();	
				// The status check only looks for the text 200 anywhere in the body; without it a
				// toast reports the error and no chart is built.
				if(data!=null&&data.contains("200")){
					try {
						JSONArray jsonArray=new JSONObject(data).getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							Gender gender=new Gender();
							gender.setSex(jsonObject.getString("sex"));
							gender.setSexNum(jsonObject.getString("sexNum"));
							// A count that is not a number ends the parse here, before the chart reads it.
							Float.parseFloat(gender.getSexNum());
							// Entries other than the two known sexes are relabelled as unknown and
							// shown in others_num; if two entries fall to the same view, the later
							// count replaces the earlier text.
							if("男性".equals(jsonObject.getString("sex"))){
								boys_num.setText(gender.getSexNum());
							}else if("女性".equals(jsonObject.getString("sex"))){
								girls_num.setText(gender.getSexNum());
							}else{
								gender.setSex("未知");
								others_num.setText(gender.getSexNum());
							}
							genders.add(gender);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally{
						// Runs even after a parse error, so the chart shows only the entries added
						// before it.
						initPieChart();
						closeProgressDialog();
					}
				}else {
					showToast("服务器异常",2000);
					closeProgressDialog();
				}
			}
		});
	}	
	@Override
	protected void onStop() {		
		super.onStop();
		closeProgressDialog();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		MobclickAgent.onPageStart("性别统计页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		
		super.onPause();
		MobclickAgent.onPageEnd("性别统计页"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
