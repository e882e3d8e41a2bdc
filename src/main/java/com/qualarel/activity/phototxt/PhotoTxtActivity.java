/*
 * Shows a paged list of photo-text posts for the current user. getData requests one page of ten
 * for current_page and parses each item into a PhotoTxt. It appends that item to photoTxts, the
 * list PhotoTxtAdapter displays, and disables pull-to-load once current_page reaches totalPage.
 * Pulling up calls onLoadMore, which after one second increments current_page and fetches the next
 * page. Pull-to-refresh and sliding delete are switched off in init. Tapping a row opens
 * PhotoTxtDetail with that post's media source and id.
 */
package com.qualarel.activity.phototxt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.PhotoTxtAdapter;
import com.qualarel.adapter.SlideAdapter;
import com.qualarel.entity.PhotoTxt;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.utils.cashimg.ImageFileCache;
import com.qualarel.utils.cashimg.ImageMemoryCache;
import com.qualarel.view.xlistview.SlidingDeleteListView;
import com.qualarel.view.xlistview.SlidingDeleteSlideView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTxtActivity extends BaseActivity implements
		SlidingDeleteListView.IXListViewListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Shared with the adapter. Pages are appended here, and only onRefresh and onDestroy empty it.
	 */
	private List<PhotoTxt> photoTxts = new ArrayList<PhotoTxt>();
	private String TAG = "XListViewActivity";

	private SlidingDeleteListView mListView;
	/**
	 * The one row currently slid open, kept so that sliding a different row can close it.
	 */
	private SlidingDeleteSlideView mLastSlideViewWithStatusOn;
	private Handler mHandler;
	private LayoutInflater mInflater;
	private TextView title_center;
	private PhotoTxtAdapter photoAdapter;
	private ImageFileCache fileCache;
	private ImageMemoryCache memoryCache;
	private boolean isLongState = false;
	private HashMap<Integer, Boolean> checkedItemMap = new HashMap<Integer, Boolean>();
	/**
	 * One-based page number sent to the server; only onLoadMore increments it.
	 */
	private int current_page = 1;
	/**
	 * Holds the server's totalPage count, compared with current_page to decide whether more pages
	 * exist.
	 */
	private int total_num;
	private LinearLayout nodate_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_txt);
		memoryCache = new ImageMemoryCache(this);
		fileCache = new ImageFileCache();
		nodate_lay = (LinearLayout) findViewById(R.id.nodate_lay);
		init();
	}

	private void init() {
		isLongState = false;
		title_center = (TextView) findViewById(R.id.title_center);
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mHandler = new Handler();
		// Only starts the request; its rows reach the screen through the adapter created below,
		// which shares photoTxts.
		getData();
		mListView = (SlidingDeleteListView) findViewById(R.id.photo_txt_listview);
		mInflater = getLayoutInflater();
		photoAdapter = new PhotoTxtAdapter(PhotoTxtActivity.this, photoTxts,
				mInflater, new onSlideListener(), new onDeleteListen());
		// Pull-to-load starts enabled, and getData turns it off once the last page has arrived.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setEnableSlidingDelete(false);
		mListView.setAdapter(photoAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setXListViewListener(this);
		title_center.setText("图文志");
	}

	private void getData() {
		// When offline, no request is sent and the list stays as it is.
		if (isOffline()) {
				setNetwork();
		} else {
			AjaxParams params = new AjaxParams();
			params.put("token", QualaRelUtils.getToken(PhotoTxtActivity.this));
			params.put("page_size", "10");
			params.put("current_page", current_page + "");
			FinalHttp fh = new FinalHttp();
			// Requests time out after 5000 ms, which leads to onFailure closing the dialog.
			fh.configTimeout(5000);
			fh.get("https://api.appserver.example/Api/Users/getImgCharacters",
					params, new AjaxCallBack<Object>() {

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

							// Success is judged by the substring 200 appearing anywhere in the
							// response body before it is parsed.
							if (data.contains("200")) {
								try {
									JSONObject jsonObject = new JSONObject(
											data);
									total_num = Integer.parseInt(jsonObject
											.getString("totalPage"));
									JSONArray jsonArray = jsonObject
											.getJSONArray("data");
									// With totalPage 3, pages 1 and 2 keep pull-to-load on, and
									// page 3 turns it off.
									if (total_num == current_page) {
										mListView.setPullLoadEnable(false);
									} else {
										mListView.setPullLoadEnable(true);
									}
									//屏幕尺寸
									WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
									int deviceWidth = wm.getDefaultDisplay().getWidth(); //屏幕宽
									int deviceHeight = wm.getDefaultDisplay().getHeight(); //屏幕高

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject photoTxtjson = jsonArray
												.getJSONObject(i);
										PhotoTxt photoTxt = new PhotoTxt();
										photoTxt.setContent_txt(photoTxtjson
												.getString("text"));
										photoTxt.setTitle_txt(photoTxtjson
												.getString("title"));
										photoTxt.setTxt_day(photoTxtjson
												.getString("day"));
										photoTxt.setReader_num(photoTxtjson
												.getString("readNum"));
										photoTxt.setForward_num(photoTxtjson
												.getString("retransmissionNum"));
										// The image URL is trimmed of surrounding whitespace
										// before it is stored.
										photoTxt.setImg_url((photoTxtjson
												.getString("img").trim()));
										System.gc();
										photoTxt.setMediasrc_url(photoTxtjson
												.getString("mediasrc"));
										photoTxt.setImgTextId(photoTxtjson
												.getString("imgTextId"));
										// Appended after earlier pages, so the list grows page by
										// page in server order.
										photoTxts.add(photoTxt);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}finally{
									// The finally block runs even after a JSONException, so items
									// parsed before the error are still shown; an empty list swaps
									// in the no-data layout.
									if (photoTxts.size()==0) {
										mListView.setVisibility(View.GONE);
										nodate_lay.setVisibility(View.VISIBLE);
									}else{
										mListView.setVisibility(View.VISIBLE);
									}
									photoAdapter.notifyDataSetChanged();
									closeProgressDialog();
									System.gc();
								}
							} else {
								// A response without 200 shows a toast and leaves the list
								// untouched.
								showToast("服务器异常", 2000);
								closeProgressDialog();
							}
						}
					});
		}
	}

	@Override
	public void onScrollListener(int position) {

	}

	@Override
	public void onScrollListenerBottom() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header, so items start at 1
		int selectNum = position - 1;
		// Item i sits at position i+1, so position p needs size at least p. For example, with 3
		// items, position 3 maps to index 2, and position 4 is rejected.
		if (selectNum >= 0 && photoTxts.size() >= position) {
			Intent intent = new Intent();
			intent.setClass(PhotoTxtActivity.this, PhotoTxtDetail.class);
			intent.putExtra("mediasrc", photoTxts
					.get(selectNum).getMediasrc_url());
			intent.putExtra("imgTextId", photoTxts.get(selectNum)
					.getImgTextId());
			intent.putExtra("flag", "1");
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed; this screen has no long-press action.
		return false;
	}

	private class onDeleteListen implements SlideAdapter.OnDeleteListener {
		@Override
		public void onDelete(View view, int position) {

		}
	}

	private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener {

		@Override
		public void onSlide(View view, int status) {
			// Sliding a different row closes the one that was open before, so at most one row
			// stays open.
			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}

			// 2: the view has slid open
			if (status == SlidingDeleteSlideView.SLIDE_STATUS_ON) {
				mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
			}
		}

	}

	@Override
	public void onRefresh() {
		// Empties the list without requesting data or changing current_page.
		photoTxts.clear();
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		// The next page is requested after a delay of 1000 ms.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented before getData because getData reads current_page when it builds the
				// request.
				current_page = current_page + 1;
				getData();
				photoAdapter.notifyDataSetChanged();
				// Stops the footer right away, before the asynchronous request has returned.
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		// Resets both the header and footer indicators and clears the refresh time text.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog if the screen stops while a request is still running.
		closeProgressDialog();
	}

	@Override
	protected void onDestroy() {
		// Empties the shared list and notifies the adapter before the activity is torn down.
		photoTxts.clear();
		photoAdapter.notifyDataSetChanged();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause using the same page name.
		MobclickAgent.onPageStart("图文志首页");
		MobclickAgent.onResume(this);
	}
	/**
	 * Ends the page-view record started in onResume.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("图文志首页");
		MobclickAgent.onPause(this);
	}

}
