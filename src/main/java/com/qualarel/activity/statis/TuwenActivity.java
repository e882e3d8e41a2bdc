/*
 * Shows a paged list of image-text statistics. getData requests one page of ten items for the
 * current token. It turns each item's title, send, read and forward counts and its per-date series
 * into a Tuwen and appends it to tuwenList, which the adapter displays. The field current_page is
 * shared by the fetch, the failure handler, pull-to-refresh and load-more: refresh resets it to 1
 * and clears the list, load-more advances it, and a failed request steps it back. total_num holds
 * the server's page count and decides whether pull-to-load stays enabled.
 */
package com.qualarel.activity.statis;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.SlideAdapter;
import com.qualarel.adapter.TuwenAdapter;
import com.qualarel.entity.Tuwen;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.view.xlistview.SlidingDeleteListView;
import com.qualarel.view.xlistview.SlidingDeleteSlideView;
import com.umeng.analytics.MobclickAgent;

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
 * 图文统计
 * 
 * 
 */
public class TuwenActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener,  
AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * The list drives paging through the IXListViewListener callbacks onRefresh and onLoadMore;
	 * sliding delete is switched off in initUI.
	 */
	private SlidingDeleteListView listView;;// 列表
	/**
	 * Created in initUI and used only to delay load-more by two seconds.
	 */
	private Handler mHandler;// 定时器
	private TuwenAdapter adapter;
	/**
	 * Accumulates every fetched page; a refresh is the only thing that clears it.
	 */
	private List<Tuwen> tuwenList = new ArrayList<Tuwen>();
	private TextView title_center; // 标题
	private LinearLayout title_left;// 返回
	/**
	 * One-based page index sent to the server; changed by refresh, load-more and the failure
	 * handler.
	 */
	private int current_page = 1;
	/**
	 * Page count from the last successful response's totalPage field, compared with current_page
	 * to stop paging.
	 */
	private int total_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tuwen);
		adapter = new TuwenAdapter(this);
		adapter.setManager(getWindowManager());
		// The request is asynchronous, so its callbacks, which use listView, run after initUI
		// below has assigned it.
		getData();
		initUI();
	}

	/**
	 * 初始化
	 */
	private void initUI() {
		listView = (SlidingDeleteListView) this.findViewById(R.id.tuwen_list);
		// Load-more starts enabled and is turned off once the last page has been loaded.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setEnableSlidingDelete(false);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		mHandler = new Handler();
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("图文统计");
		title_left = (LinearLayout) findViewById(R.id.title_left);
		// The activity's onClick finishes the screen when this view's id is title_left.
		title_left.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 */
	private void getData() {

		// When offline no request is sent and current_page is left as it is.
		if (this.isOffline()) {
			setNetwork();
		} else {

			AjaxParams params = new AjaxParams();
			params.put("token", QualaRelUtils.getToken(this));
			params.put("page_size", "10");
			params.put("current_page", "" + current_page);
			FinalHttp fh = new FinalHttp();
			// With a five-second timeout, a slow server ends in onFailure.
			fh.configTimeout(5000);
			fh.get("https://api.stats.example/Api/Users/getImgTextMes/", params,
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							closeProgressDialog();
							showToast("服务器请求失败", 2000);
							// 加载失败的页下次重新加载
							if (current_page > 1) {
								current_page -= 1;
							}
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

								JSONObject json = new JSONObject(data);
								// Only a statusCode equal to the string 200 is processed; any
								// other response adds nothing, but the finally block still sets
								// visibility and closes the dialog.
								if (json.has("statusCode")
										&& "200".equals(json
												.getString("statusCode"))) {

									JSONArray jsonArray = json
											.getJSONArray("data");
									total_num = Integer.parseInt(json
											.getString("totalPage"));
									// Example: with totalPage 3, loading page 3 disables
									// pull-to-load, while pages 1 and 2 keep it enabled.
									if (total_num==current_page){
										listView.setPullLoadEnable(false);
									}else {
										listView.setPullLoadEnable(true);
									}
									// Items are appended rather than replaced, so pages build up
									// in order until a refresh clears the list.
									for (int i = 0; i < jsonArray.length(); i++) {
										Tuwen tuwen = new Tuwen();
										List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
										JSONObject tuwenJson = jsonArray
												.getJSONObject(i);
										tuwen.setTitle(tuwenJson
												.getString("title"));
										tuwen.setSendNum(tuwenJson
												.getString("sendPerNum"));
										tuwen.setSeeNum(tuwenJson
												.getString("redPerNum"));
										tuwen.setForwardNum(tuwenJson
												.getString("retransmissionPerNum"));

										JSONArray nextData = tuwenJson
												.getJSONArray("nextData");
										for (int j = 0; j < nextData.length(); j++) {
											Map<String, String> map = new HashMap<String, String>();
											JSONObject chartJson = nextData
													.getJSONObject(j);
											// The server's data and funsNum fields are stored
											// under the keys date and readNum in each Tuwen's
											// dataList.
											map.put("date", chartJson
													.getString("data"));
											map.put("readNum", chartJson
													.getString("funsNum"));
											dataList.add(map);
										}
										tuwen.setDataList(dataList);
										tuwenList.add(tuwen);
									}

									adapter.setTuwenList(tuwenList);
									adapter.notifyDataSetChanged();
								}

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// The list is hidden while nothing has been loaded, including when
								// the first page fails to parse.
								if (tuwenList.size() == 0) {
									listView.setVisibility(View.INVISIBLE);
								} else {
									listView.setVisibility(View.VISIBLE);
								}

								closeProgressDialog();
							}

						}
					});

		}

	}

	/**
	 * The one row currently slid open, so that opening another row can collapse it.
	 */
	private SlidingDeleteSlideView mLastSlideViewWithStatusOn;

	private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener {

		@Override
		public void onSlide(View view, int status) {
			// Keeps at most one row open: a slide on a different view shrinks the tracked one, and
			// a view reaching SLIDE_STATUS_ON becomes the tracked row.
			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}
			// 2: 滑动展开状态
			if (status == SlidingDeleteSlideView.SLIDE_STATUS_ON) {
				mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
			}
		}

	}

	private class onDeleteListen implements SlideAdapter.OnDeleteListener {

		@Override
		public void onDelete(View view, int position) {

		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	@Override
	public void onRefresh() {
		// Restarts from page 1 with an empty list. getData only queues the request, so the notify
		// below redraws the emptied list and the new page arrives later through onSuccess.
		tuwenList.clear();
		current_page = 1;
		getData();
		adapter.notifyDataSetChanged();
		// The refresh header stops at once, without waiting for the request to finish.
		onLoad();

	}

	@Override
	public void onLoadMore() {
		// Waits two seconds before checking the paging state and fetching.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
		
				// On the last page only a toast is shown and current_page stays the same;
				// otherwise it advances, and onFailure steps it back if that request fails.
				if (total_num==current_page){
					showToast("没有更多数据",2000);
				}else {
					current_page += 1;
					getData();
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Ends both the refresh and load-more indicators and sets the refresh time text to empty.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");
	}

	@Override
	public void onScrollListener(int p) {
		
	}

	@Override
	public void onScrollListenerBottom() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// 图文统计页
		MobclickAgent.onPageStart("图文统计页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 图文统计页
		MobclickAgent.onPageEnd("图文统计页");
		MobclickAgent.onPause(this);
	}
}
