/*
 * Lists the user's stored name cards from CustomerCardDao in a SlidingDeleteListView, or shows an
 * add placeholder when there are none. The list is loaded in initData during onCreate and loaded
 * again in every onResume, so changes made in ChatAddNameCardActivity or ChatCardEditDialog show
 * up on return. A long press opens ChatCardEditDialog for that card's id, and a tap on the
 * placeholder opens the add form. When started with the isjie extra and at least one card exists,
 * a button takes a screenshot through ScreenShot and finishes with a result for the caller.
 */
package com.qualarel.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.ChatNameCardAdapter;
import com.qualarel.db.CustomerCardDao;
import com.qualarel.entity.ChatNameCard;
import com.qualarel.utils.ScreenShot;
import com.qualarel.view.xlistview.SlidingDeleteListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChatNameCardActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	private Button btn_back;
	private TextView tv_title_bar; // 标题栏上的文字
	private TextView tv_jie; // 截屏功能
	private LinearLayout ll_iv_add;
	private SlidingDeleteListView mListView;
	/**
	 * Each load from the DAO replaces this reference, so the adapter has to be rebuilt whenever it
	 * changes, as onResume does.
	 */
	private List<ChatNameCard> data = new ArrayList<ChatNameCard>();
	private ChatNameCardAdapter mAdapter;
	private Handler mHandler;
	private CustomerCardDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat_name_card);
		Init();

	}

	private void Init() {
		mHandler = new Handler();

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title_bar = (TextView) findViewById(R.id.tv_title_bar);
		tv_title_bar.setText("我的名片");
		tv_jie = (TextView) findViewById(R.id.tv_jie);
		tv_jie.setOnClickListener(this);

		ll_iv_add = (LinearLayout) findViewById(R.id.ll_iv_add);
		ll_iv_add.setOnClickListener(this);
		// Both views must be bound before initData, which sets their visibility; the adapter
		// created after it wraps the list it loaded.
		mListView = (SlidingDeleteListView) findViewById(R.id.listview);

		/** 初始化客服名片列表的数据model **/
		initData();
		/** 创建适配器对象 **/
		mAdapter = new ChatNameCardAdapter(this, data);

		/** 设置列表基本功能属性 **/
		mListView.setPullLoadEnable(true);//上拉
		// Of the three list features, only pull-up loading stays enabled here.
		mListView.setPullRefreshEnable(false); //下拉刷新
		mListView.setEnableSlidingDelete(false); //侧往滑删除

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setXListViewListener(this);

		mListView.setAdapter(mAdapter);

	}

	/**
	 * 从本地数据库读取名片数据
	 */
	private void initData() {

		dao = new CustomerCardDao(this);
		data = dao.getNameCard();
		// With no cards the placeholder replaces the list, and the screenshot button stays hidden
		// whatever isjie says.
		if (data.size() == 0) {
			ll_iv_add.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			// 如果是代表截屏进入的此页
			Boolean isJie = getIntent().getBooleanExtra("isjie", false);
			if (isJie) {
				tv_jie.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		dao = new CustomerCardDao(this);
		data = dao.getNameCard();
		// This reloads on every return, for example after adding, editing or deleting a card. A
		// non-empty result rebuilds the adapter and swaps the placeholder for the list; an empty one
		// (the last card deleted) brings the placeholder back. The screenshot button follows initData's rule.
		if (data.size() > 0) {
			mAdapter = new ChatNameCardAdapter(this, data);
			mListView.setAdapter(mAdapter);
			ll_iv_add.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			ll_iv_add.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		tv_jie.setVisibility(data.size() > 0 && getIntent().getBooleanExtra("isjie", false) ? View.VISIBLE : View.GONE);

		MobclickAgent.onPageStart("客服名片列表页"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("客服名片列表页");
		MobclickAgent.onPause(this);
	}

	/**
	 * 截屏、显示名片列表的截屏图片
	 */
	private void jieImage() {
		Bitmap bitmap = ScreenShot.getBitmap(this);
		if (bitmap != null) {
			showToast("截屏成功", Toast.LENGTH_SHORT);

			Intent intent = new Intent();

			setResult(200, intent);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_jie: { // 截屏
			ScreenShot.getBitmap(this);
			ScreenShot.shoot(this);
			showToast("截屏成功", Toast.LENGTH_SHORT);

			Intent intent = new Intent();
			intent.putExtra("bitmap", "123");
			// Result code 20 tells the caller that a screenshot was taken before this screen
			// closes.
			setResult(20, intent);
			finish();

			break;
		}
		case R.id.ll_iv_add: {
			Intent intent = new Intent(this, ChatAddNameCardActivity.class);
			startActivity(intent);
			break;
		}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

		// No new cards are fetched: after a 2000 ms delay the adapter is redrawn with the same
		// list and the pull-up indicator is stopped.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onScrollListener(int position) {

	}

	@Override
	public void onScrollListenerBottom() {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// 得到点中列表项的对象
		ChatNameCard model = (ChatNameCard) mAdapter.getItem(position - 1);

		Intent intent = new Intent(this, ChatCardEditDialog.class);
		intent.putExtra("id", model.getId() + "");
		startActivity(intent);
		return true;
	}

}
