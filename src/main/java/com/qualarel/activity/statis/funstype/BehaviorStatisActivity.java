/*
 * Loads follower interaction statistics once, when the activity is created, and shows them in a
 * list. initData fetches all entries for the current token. Each entry becomes a Behavior with a
 * name, a participant count, a participation percentage string and a per-date series, and is
 * appended to behaviorList. The adapter is handed that same list before the request, so
 * notifyDataSetChanged alone refreshes the display. The progress dialog opened in onStart is
 * closed on success, on failure and in onStop.
 */
package com.qualarel.activity.statis.funstype;

import android.os.Bundle;
import android.widget.ListView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.BehaviorAdapter;
import com.qualarel.entity.Behavior;
import com.qualarel.utils.QualaRelUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户行为统计页面
 * 
 * 
 */
public class BehaviorStatisActivity extends BaseActivity {
	private BehaviorAdapter adapter;
	private ListView behavor_list;
	/**
	 * Shared with the adapter through setList in onCreate and only ever appended to.
	 */
	private List<Behavior> behaviorList = new ArrayList<Behavior>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.behavior_statis);
		adapter = new BehaviorAdapter(this);
		adapter.setManager(getWindowManager());
		// The adapter holds this list before any data arrives, so later appends need only a notify
		// to appear.
		adapter.setList(behaviorList);
		behavor_list = (ListView) findViewById(R.id.behavor_list);
		behavor_list.setAdapter(adapter);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		AjaxParams params = new AjaxParams();
		params.put("token", QualaRelUtils.getToken(this));
		FinalHttp fh = new FinalHttp();
		fh.get("https://api.stats.example/Api/Users/getFollowerInteractMes", params,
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
							// The success test is a substring check on the raw body, not on a
							// parsed status field; otherwise a toast reports a server error.
							if (data.contains("200")) {
								JSONObject reponse = new JSONObject(data);
								JSONArray jsonArray = reponse
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									Behavior behavior = new Behavior();
									behavior.setbTitle(jsonObject
											.getString("name"));
									behavior.setbPartNum(jsonObject
											.getString("joinnum"));
									// The pattern ###.00 keeps two decimals but drops the leading
									// zero, so 0.5 formats as .50 and 0 as .00; the branches below
									// deal with both.
									DecimalFormat df2 = new DecimalFormat(
											"###.00");
									String value = df2
											.format(Double
													.parseDouble(jsonObject
															.getString("partakeNum")));
									// Examples: partakeNum 0 gives 0.00%, 0.5 gives .50 with a 0
									// prefixed, so 0.50%, and 12.3 gives 12.30%.
									if (Double.parseDouble(jsonObject
											.getString("partakeNum")) == 0) {
										behavior.setbPart_du("0.00%");
									} else if (Double.parseDouble(jsonObject
											.getString("partakeNum")) < 1) {
										behavior.setbPart_du("0" + value + "%");
									} else {
										behavior.setbPart_du(value + "%");
									}
									List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
									JSONArray dataArray = jsonObject
											.getJSONArray("nextdata");
									// Each series point keeps the server's date and num values
									// under the same key names.
									for (int j = 0; j < dataArray.length(); j++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject dataJson = dataArray
												.getJSONObject(j);
										map.put("date",
												dataJson.getString("date"));
										map.put("num",
												dataJson.getString("num"));
										listMap.add(map);
									}

									behavior.setMapList(listMap);
									behaviorList.add(behavior);
								}
							} else {
								showToast("服务器异常", 2000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							adapter.notifyDataSetChanged();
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
		// 游戏统计页
		MobclickAgent.onPageStart("游戏统计页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 游戏统计页
		MobclickAgent.onPageEnd("游戏统计页");
		MobclickAgent.onPause(this);
	}
}
