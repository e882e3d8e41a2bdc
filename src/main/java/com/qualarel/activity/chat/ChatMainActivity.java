/*
 * Shows a customer-service agent two lists, the followers currently being served and a paged
 * history of past conversations, and switches between them with two tab buttons. On creation it
 * clears the shared NewMsgListIdsCache, reads the login JSON from the launching intent, saves the
 * credentials in preferences and new followers in FunsDao, then builds the served list from the
 * DAO. It starts ChatService and registers a receiver whose JSON payload reaches
 * UpdateChatNewMessages through a Handler. Network calls go through one FinalHttp instance, and
 * their results are merged in place into mChatNewMessages and mChatHistoryMessages, the lists that
 * back the two adapters. The "isChat" preference records where the agent is: 1 on this served
 * list, 2 in history or a chat, 3 elsewhere.
 */
package com.qualarel.activity.chat;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.activity.account.LoginActivity;
import com.qualarel.adapter.ChatHistoryMessagesAdapter;
import com.qualarel.adapter.ChatNewMessagesAdapter;
import com.qualarel.db.FunsDao;
import com.qualarel.db.HistoryFunsDao;
import com.qualarel.entity.ChatFans;
import com.qualarel.entity.ChatFansView;
import com.qualarel.entity.ChatNotServerFunsData;
import com.qualarel.entity.CustomerLogin;
import com.qualarel.entity.Data;
import com.qualarel.entity.HistoryList;
import com.qualarel.entity.HistoryListDatas;
import com.qualarel.entity.NewMsgList;
import com.qualarel.entity.NewMsgListIds;
import com.qualarel.utils.JsonUtil;
import com.qualarel.utils.NotificationUtils;
import com.qualarel.utils.PreferencesUtils;
import com.qualarel.view.chat.ArcMenu;
import com.qualarel.view.xlistview.ChatSlidingDeleteListView;
import com.qualarel.view.xlistview.ChatSlidingDeleteSlideView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Receives pull-to-load, item-click and long-click callbacks for both lists; listviewType decides
 * which list a callback applies to.
 */
public class ChatMainActivity extends BaseActivity implements
		ChatSlidingDeleteListView.IXListViewListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ChatSlidingDeleteListView mListView;
	private ChatNewMessagesAdapter mChatNewMessagesAdapter;
	private ChatHistoryMessagesAdapter mChatHistoryMessagesAdapter;
	private Handler mHandler;
	private LayoutInflater mInflater;
	/**
	 * The one row currently slid open; onSlideListener shrinks it when another row opens, so at
	 * most one row shows its delete action at a time.
	 */
	private ChatSlidingDeleteSlideView mLastSlideViewWithStatusOn;
	/**
	 * Set by a long press, which turns off sliding delete; blackNormalState clears it and turns
	 * sliding delete back on.
	 */
	private boolean isLongState = false;
	/**
	 * Holds only true values: putCheckedItemMap adds a key when it is absent and removes it when
	 * it is present.
	 */
	private HashMap<Integer, Boolean> checkedItemMap = new HashMap<Integer, Boolean>();
	/**
	 * The same list object is handed to ChatNewMessagesAdapter, so it is only changed in place and
	 * never reassigned; the most recently updated follower sits at the end.
	 */
	private List<ChatFansView> mChatNewMessages = new ArrayList<ChatFansView>();
	/**
	 * Created in init, which must run before initHistoryListView hands it to the history adapter.
	 */
	private List<HistoryListDatas> mChatHistoryMessages = null;
	private ChatSlidingDeleteListView mHistoryListView;
	private Button btn_msg_info;
	private Button btn_msg_historylist;
	/**
	 * Time of the first tap on the exit menu item; a second tap within 2000 ms logs out.
	 */
	private long mExitTime;
	private ArcMenu mArcMenuRightBottom;
	/**
	 * false while the served list is shown, true while the history list is shown; onItemClick and
	 * onLoadMore branch on it.
	 */
	private Boolean listviewType = false;
	private FinalHttp fh;
	FunsDao dao;
	/**
	 * History page number, kept as a string for the request parameters and advanced after each
	 * page is parsed.
	 */
	private String index = "0";
	/**
	 * Openids already placed in the history list, so overlapping pages add no duplicate rows.
	 */
	private List<String> mHistoryOpenid = new ArrayList<String>();
	/**
	 * Stays false until getChatNewMessages has run once; until then the receiver drops broadcasts.
	 */
	private boolean isInitData = false;
	private TextView tv_customer_number;
	private RelativeLayout rl;
	/**
	 * Registered in init, set to null in onStop after unregistering, and registered again in
	 * onResume when null.
	 */
	private NewMessageBroadcastReceiver receiver;

	private String TAG = ChatMainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_message_list);
		// Clearing the static cache first keeps openids from an earlier session from being treated
		// as already listed. init must precede getNewFunsInit, because it creates dao and looks up
		// tv_customer_number.
		NewMsgListIdsCache.clearCache();
		init();
		getNewFunsInit();
		initNewMsgListView();
		initHistoryListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 页面统计分析 */
		MobclickAgent.onPageStart("客服接待中历史页");
		MobclickAgent.onResume(this);
		// Re-reads the stored followers on every resume. Rows already listed have their count,
		// time and content refreshed and are moved to the end in DAO order; stored followers not
		// yet listed are appended.
		List<ChatFans> list = dao.getDatas(PreferencesUtils.getString(
				ChatMainActivity.this, "uid"));
		getChatNewMessages(list);
		// Non-null only when onStop has not run since the last registration, so a first resume
		// after onCreate does not register a second time.
		if (receiver == null) {
			receiver = new NewMessageBroadcastReceiver();
			// 新消息广播过滤
			IntentFilter intentFilter = new IntentFilter(
					"com.qualarel.activity.chat.ChatMainActivity");
			// Only broadcasts from senders holding the CHAT_MESSAGE permission are delivered.
			registerReceiver(receiver, intentFilter, "com.qualarel.activity.permission.CHAT_MESSAGE", null);
		}
		// Puts the state back to 1, because onStop or a menu click may have set it to 3.
		PreferencesUtils.putInt(ChatMainActivity.this, "isChat", 1);// 进入接待页面
		// Puts the arc menu back to its plus icon and default background each time the screen
		// returns.
		mArcMenuRightBottom.findViewById(R.id.rl_Parent).setBackgroundResource(
				R.drawable.composer_button);
		((ImageView) mArcMenuRightBottom.findViewById(R.id.id_button))
				.setImageResource(R.drawable.composer_icn_plus);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("客服接待中历史页");
		MobclickAgent.onPause(this);
	}

	private void init() {
		mChatHistoryMessages = new ArrayList<HistoryListDatas>();
		fh = new FinalHttp();
		// Timeout in milliseconds, shared by every request made through fh.
		fh.configTimeout(10000);
		dao = new FunsDao(ChatMainActivity.this);
		PreferencesUtils.putInt(ChatMainActivity.this, "isChat", 1);// 进入接待页面

		tv_customer_number = (TextView) findViewById(R.id.tv_customer_number);
		btn_msg_info = (Button) findViewById(R.id.btn_msg_info);
		btn_msg_historylist = (Button) findViewById(R.id.btn_msg_historylist);
		btn_msg_info.setBackgroundResource(R.drawable.chat_msg_infobag);
		// Both tab buttons dispatch to onClick below.
		btn_msg_info.setOnClickListener(this);
		btn_msg_historylist.setOnClickListener(this);
		mHandler = new Handler();
		mInflater = getLayoutInflater();
		mArcMenuRightBottom = (ArcMenu) findViewById(R.id.id_arcmenu1);
		rl = (RelativeLayout) findViewById(R.id.rl_background);
		ImageView people = new ImageView(this);
		people.setImageResource(R.drawable.composer_with);
		people.setTag("People");
		mArcMenuRightBottom.addView(people);
		mArcMenuRightBottom
				.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
					@Override
					public void onClick(View view, int pos) {
						// Any menu choice first marks the agent as elsewhere.
						PreferencesUtils.putInt(ChatMainActivity.this, "isChat", 3);// 在设置或其他页面
						switch (pos) {
						case 0:
							// Double tap to exit. Example: a tap at 10000 ms (more than 2000 ms
							// after the previous one) only shows the toast and records 10000; a
							// tap at 11500 gives 1500, which is not over 2000, so loginOut runs.
							if ((System.currentTimeMillis() - mExitTime) > 2000) {
								showToast("再按一次退出微客服", 2000);
								mExitTime = System.currentTimeMillis();
								mArcMenuRightBottom.loginout = true;// 退出标记
							} else {
								setRightMenuBackground();
								loginOut();
							}
							break;
						case 1:
							setRightMenuBackground();
							Intent intent = new Intent(ChatMainActivity.this,
									ChatNotServiceFunsActivity.class);
							// onActivityResult acts on result code 100 and the "selectData" extra,
							// not on this request code.
							startActivityForResult(intent, 100);
							break;
						case 2:
							PreferencesUtils.putInt(ChatMainActivity.this, "isChat", 3);// 在设置或其他页面
							setRightMenuBackground();
							Intent intent1 = new Intent(ChatMainActivity.this,
									ChatSettingActivity.class);
							startActivity(intent1);
							break;
						}
					}
				});
		// The service is started on every onCreate.
		Intent startIntent = new Intent(this, ChatService.class);
		startService(startIntent);

		// Registered here directly; onResume then sees a non-null receiver and skips its own
		// registration.
		receiver = new NewMessageBroadcastReceiver();
		// 新消息广播过滤
		IntentFilter intentFilter = new IntentFilter(
				"com.qualarel.activity.chat.ChatMainActivity");
		registerReceiver(receiver, intentFilter, "com.qualarel.activity.permission.CHAT_MESSAGE", null);
	}
	
	/* Handler类 ，用来在网络线程将新消息更新到主线程中 */  
    Handler handler = new Handler() {  
        public void handleMessage(android.os.Message msg) {  
            if(msg.what == 1) {
				NewMsgList model = JsonUtil.json2Bean(
						String.valueOf(msg.obj),
						NewMsgList.class);
				// A payload without data leaves the list and the load footer untouched.
				if(model.getData() != null){
					UpdateChatNewMessages(model.getData());
					mChatNewMessagesAdapter.notifyDataSetChanged();
					onLoadNewMsg();
				}
            }
            super.handleMessage(msg);  
        };  
    };
	
	/**
	 * Relies on rl already carrying a tag. Tag "1" switches it to the dimmed background with tag
	 * "2"; any other tag switches it to transparent with tag "1".
	 */
	private void setRightMenuBackground() {
		if (rl.getTag().toString().equals("1")) {
			rl.setTag("2");
			rl.setBackgroundResource(R.drawable.dhlbym_bottom_back);
		} else {
			rl.setTag("1");
			rl.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	private void initNewMsgListView() {
		mListView = (ChatSlidingDeleteListView) findViewById(R.id.chatlistview);
		// The adapter wraps mChatNewMessages itself, so in-place edits show after
		// notifyDataSetChanged.
		mChatNewMessagesAdapter = new ChatNewMessagesAdapter(this, mInflater,
				mChatNewMessages, new onSlideListener(), new onDeleteListen());
		mChatNewMessagesAdapter.notifyDataSetChanged();
		// Pulling up triggers onLoadMore; pull-to-refresh is switched off, so onRefresh is not
		// reached by pulling.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setEnableSlidingDelete(true);
		mListView.setAdapter(mChatNewMessagesAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setXListViewListener(this);
	}

	private void initHistoryListView() {
		// Also called on every history tab click, which builds a new adapter over the same
		// mChatHistoryMessages list.
		mHistoryListView = (ChatSlidingDeleteListView) findViewById(R.id.historylistview);
		mChatHistoryMessagesAdapter = new ChatHistoryMessagesAdapter(this,mHistoryListView, mChatHistoryMessages);
		mChatHistoryMessagesAdapter.notifyDataSetChanged();
		mHistoryListView.setPullLoadEnable(true);
		mHistoryListView.setPullRefreshEnable(false);
		mHistoryListView.setEnableSlidingDelete(false);
		mHistoryListView.setAdapter(mChatHistoryMessagesAdapter);
		mHistoryListView.setOnItemClickListener(this);
		mHistoryListView.setXListViewListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Served tab: shows that list right away, then asks the server for updated sessions.
		case R.id.btn_msg_info:
			showProgressDialog(null, "加载数据···");
			rl.setVisibility(View.VISIBLE);

			btn_msg_info.setTextColor(Color.WHITE);
			btn_msg_historylist.setTextColor(Color.BLACK);

			btn_msg_info.setBackgroundResource(R.drawable.chat_msg_infobag);
			btn_msg_historylist.setBackgroundResource(R.drawable.chat_msg_history);
			listviewType = false;
			mListView.setVisibility(View.VISIBLE);
			mHistoryListView.setVisibility(View.GONE);
			getNewFunsData();
			break;
		// History tab: the list views are swapped only in getHistoryFunsData(String), after the
		// response arrives. The next page is requested, because index is never reset.
		case R.id.btn_msg_historylist:
			showProgressDialog(null, "加载数据···");
			initHistoryListView();
			PreferencesUtils.putInt(ChatMainActivity.this, "isChat", 2);// 进入历史页面
			rl.setVisibility(View.GONE);

			btn_msg_info.setTextColor(Color.BLACK);
			btn_msg_historylist.setTextColor(Color.WHITE);

			btn_msg_info.setBackgroundResource(R.drawable.chat_msg_info);
			btn_msg_historylist
					.setBackgroundResource(R.drawable.chat_msg_historybag);
			listviewType = true;
			getHistoryFunsData();
			break;
		}
	}

	private void getNewFunsInit() {
		showProgressDialog(null, "加载数据···");
		String json = getIntent().getStringExtra("json");
		String action = getIntent().getAction();
		// Only an intent with no action but with a "json" extra, as sent after login, is parsed.
		// The credentials are saved first, because the DAO calls below read "uid" back from
		// preferences.
		if (TextUtils.isEmpty(action) && !TextUtils.isEmpty(json)) {
			CustomerLogin model = JsonUtil.json2Bean(json, CustomerLogin.class);
			// 存储客服基本信息token和uid
			saveCustomerData(model);
			List<ChatFans> list = model.getData().getFollowerList();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					ChatFans tempi = list.get(i);
					int count = dao.getFunsCount(
							PreferencesUtils.getString(ChatMainActivity.this,
									"uid"), tempi.getOpenid());
					// A count of 0 means this follower is not yet stored for this uid; only those
					// are saved, so a repeated call adds no duplicate DAO rows.
					if (count <= 0) {
						ChatFansView tempM = new ChatFansView();
						tempM.setContent(tempi.getContent());
						tempM.setEndtime(tempi.getEndtime());
						tempM.setHeadimgurl(tempi.getHeadimgurl());
						tempM.setMsgNum(tempi.getMsgNum() == null ? "" : tempi
								.getMsgNum());
						tempM.setNickname(tempi.getNickname() == null ? ""
								: tempi.getNickname());
						tempM.setOpenid(tempi.getOpenid());
						dao.saveData(tempM ,PreferencesUtils.getString(
										ChatMainActivity.this, "uid"));
					}
				}
			}
			// Followers saved just above now have a count above 0, so this pass appends them and
			// records them in mNewOpenid; the DAO pass below then finds them listed and only
			// refreshes them.
			getChatNewMessages(list);
		}
		List<ChatFansView> list = getChatNewMessages(dao.getDatas(PreferencesUtils.getString(ChatMainActivity.this,"uid")));
		// Uses the returned list, which is the shared mChatNewMessages.
		if (list.size() == 0) {
			showToast("无接待中的粉丝", 1000);
		}
		String s = PreferencesUtils.getString(ChatMainActivity.this,"customerName") == null ? "": PreferencesUtils.getString(ChatMainActivity.this,"customerName");
		tv_customer_number.setText(s);
	}

	/**
	 * Sends the stored session ids as JSON, Base64-encoded, with the token and uid; the answer
	 * goes through getChatNewMessages.
	 */
	public void getNewFunsData() {
		try {
			String token = PreferencesUtils.getString(getApplicationContext(),"token");
			String uid = PreferencesUtils.getString(getApplicationContext(),"uid");
			List<NewMsgListIds> list = dao.getIds(uid);
			String ids = JsonUtil.bean2Json(list);
			// Base64.DEFAULT adds a line break after every 76 output characters and at the end.
			String idsBase64 = Base64.encodeToString(ids.getBytes(), Base64.DEFAULT);
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("token", token);
			ajaxParams.put("uid", uid);
			ajaxParams.put("ids", idsBase64);
			fh.get("https://api.chatdesk.example/Api/Chats/updateSession", ajaxParams,new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showToast("服务器异常", 2000);
							closeProgressDialog();
							// Ends the pull-to-load footer whether the request fails or succeeds.
							onLoadNewMsg();
						}

						@Override
						public void onStart() {
							super.onStart();
							// The progress dialog is closed as soon as the request starts, not
							// when it returns.
							closeProgressDialog();
						}

						public void onSuccess(Object t) {
							super.onSuccess(t);
							String json = t.toString();
							NewMsgList model = JsonUtil.json2Bean(json,NewMsgList.class);
							getChatNewMessages(model.getData());
							mChatNewMessagesAdapter.notifyDataSetChanged();
							onLoadNewMsg();
						};
					});
		} catch (Exception e) {
		}
	}

	public void getHistoryFunsData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("token",PreferencesUtils.getString(ChatMainActivity.this,"token"));
		ajaxParams.put("index", index);
		// Pages of 10 entries. On failure index is not advanced, so the next load asks for the
		// same page.
		ajaxParams.put("length", "10");
		fh.get("https://api.chatdesk.example/Api/Chats/getfsMsgoldList/", ajaxParams,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showToast("服务器异常", 2000);
						closeProgressDialog();
					}

					public void onSuccess(Object t) {
						super.onSuccess(t);
						getHistoryFunsData(t.toString());
					};
				});
	}

	/**
	 * Merges followers into mChatNewMessages. A stored follower not yet listed is appended; a
	 * listed one is refreshed and moved to the end; an unstored, unlisted one is added only while
	 * the list is empty, and otherwise dropped. Entries with a null openid are skipped.
	 */
	private List<ChatFansView> getChatNewMessages(List<ChatFans> lists) {
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				ChatFans tempModel = lists.get(i);
				String openid = tempModel.getOpenid();
				String content = tempModel.getContent();
				if (openid != null) {
					// The first content seen for an openid is kept as the cache baseline, which
					// the replacement check below compares against.
					if (!NewMsgListIdsCache.mapContent.containsKey(openid)) {
						NewMsgListIdsCache.mapContent.put(openid, content);
					}
					int count = dao.getFunsCount(PreferencesUtils.getString(
							ChatMainActivity.this, "uid"), openid);
					// mNewOpenid marks an openid as listed, so a follower is appended only once
					// per cache lifetime.
					if ((count > 0)&&(!NewMsgListIdsCache.mNewOpenid.contains(openid))) {
						NewMsgListIdsCache.mNewOpenid.add(openid);
						ChatFansView cNewMessages = new ChatFansView();
						cNewMessages.setNickname(tempModel.getNickname());
						cNewMessages.setHeadimgurl(tempModel.getHeadimgurl());
						cNewMessages.setOpenid(tempModel.getOpenid());
						cNewMessages.setEndtime(tempModel.getEndtime());
						cNewMessages.setContent(tempModel.getContent() == null ? "": tempModel.getContent());
						cNewMessages.setMsgNum(tempModel.getMsgNum());
						mChatNewMessages.add(cNewMessages);
					} else {
						// This row is appended without being recorded in mNewOpenid.
						if (mChatNewMessages.size() == 0) {
							ChatFansView cNewMessages = new ChatFansView();
							cNewMessages.setNickname(tempModel.getNickname());
							cNewMessages.setHeadimgurl(tempModel.getHeadimgurl());
							cNewMessages.setOpenid(tempModel.getOpenid());
							cNewMessages.setEndtime(tempModel.getEndtime());
							cNewMessages.setContent(tempModel.getContent() == null ? "" : tempModel.getContent());
							cNewMessages.setMsgNum(tempModel.getMsgNum());
							mChatNewMessages.add(cNewMessages);
						} else if (mChatNewMessages.size() > 0) {
							String openId = tempModel.getOpenid();
							for (int k = 0; k < mChatNewMessages.size(); k++) {
								String openIdk = mChatNewMessages.get(k).getOpenid();
								if ((openId != null && openIdk != null) && openId.equals(openIdk)) {
									// A missing count becomes "0".
									String s = tempModel.getMsgNum() == null ? "0" : tempModel.getMsgNum();
									ChatFansView itemCFview = mChatNewMessages.get(k);
									itemCFview.setMsgNum(s);
									itemCFview.setEndtime(tempModel.getEndtime());
									String cacheContent;
									// Content is replaced only when it is non-empty and differs
									// from the cached value. Example: cache "hi", incoming "hello"
									// shows "hello" and caches it; incoming "" or "hi" keeps the
									// old text.
									if((content!=null)&&(!content.equals(""))){
										cacheContent=NewMsgListIdsCache.mapContent.get(openid);
										if(!content.equals(cacheContent)){
											itemCFview.setContent(tempModel.getContent());
											NewMsgListIdsCache.mapContent.remove(openid);
											NewMsgListIdsCache.mapContent.put(openid, content);
										}else{
											 itemCFview.setContent(itemCFview.getContent());
										}
									}else{
										itemCFview.setContent(itemCFview.getContent());
									}
									// Removing and re-adding moves the row to the end; the break
									// stops at the first matching openid.
									mChatNewMessages.remove(k);
									mChatNewMessages.add(itemCFview);
									break;
								}
							}
							if(mChatNewMessagesAdapter != null){
								mChatNewMessagesAdapter.notifyDataSetChanged();
							}
						}

					}
				}
			}
		}
		// Marks the agent as logged in and sets isInitData, which lets the receiver start
		// forwarding broadcasts.
		PreferencesUtils.putBoolean(ChatMainActivity.this, "isCustomerLogin", true);
		isInitData = true;
		closeProgressDialog();
		return mChatNewMessages;
	}

	/** 获取历史消息列表 */
	private void getHistoryFunsData(String json) {
		try {
			// The history list becomes visible only once a response has arrived.
			mListView.setVisibility(View.GONE);
			mHistoryListView.setVisibility(View.VISIBLE);
			new HistoryFunsDao(ChatMainActivity.this);
			HistoryList model = JsonUtil.json2Bean(json, HistoryList.class);
			List<HistoryListDatas> lists = model.getData();
			if (lists != null) {
				for (int i = 0; i < lists.size(); i++) {
					HistoryListDatas tempModel = lists.get(i);
					String openId = tempModel.getOpenid();
					// Deduplicated by openid across all pages; null text fields become "".
					if (!mHistoryOpenid.contains(openId)) {
						mHistoryOpenid.add(openId);
						HistoryListDatas hlDatas = new HistoryListDatas();
						hlDatas.setOpenid(openId);
						hlDatas.setFsname(tempModel.getFsname() == null ? ""
								: tempModel.getFsname());
						hlDatas.setFslogo(tempModel.getFslogo() == null ? ""
								: tempModel.getFslogo());
						hlDatas.setFsendMsg(tempModel.getFsendMsg() == null ? ""
								: tempModel.getFsendMsg());
						hlDatas.setFsendMsgtime(tempModel.getFsendMsgtime() == null ? ""
								: tempModel.getFsendMsgtime());
						mChatHistoryMessages.add(hlDatas);
					}
				}
			}
			HistoryDateSort hdSort = new HistoryDateSort();
			// The whole accumulated list is re-sorted after each page with HistoryDateSort.
			Collections.sort(mChatHistoryMessages,hdSort);
			mChatHistoryMessagesAdapter.notifyDataSetChanged();
			onLoadHistoryMsg();
			// Advanced only after the page is parsed; if parsing throws, index stays the same and
			// the dialog is still closed after the catch.
			index = String.valueOf(Integer.parseInt(index) + 1);
		} catch (Exception e) {
		}
		closeProgressDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent;
		if (!listviewType) {
			PreferencesUtils.putInt(ChatMainActivity.this, "isChat", 2);// 进入聊天页面
			// Adapter positions are one below list positions, so list position 1 is item 0.
			ChatFansView model = (ChatFansView) mChatNewMessagesAdapter.getItem(position - 1);
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chatname", model.getNickname());
			// The selected follower's openid and avatar are passed through preferences, not as
			// intent extras.
			PreferencesUtils.putString(ChatMainActivity.this, "openid", model.getOpenid());// 选中粉丝的openid
			PreferencesUtils.putString(ChatMainActivity.this, "cLogoUrl", model.getHeadimgurl());// 选中粉丝的头像
			// The unread count is reset locally as soon as the chat opens.
			model.setMsgNum("0");
			mChatNewMessagesAdapter.notifyDataSetChanged();
		} else {
			PreferencesUtils.putInt(ChatMainActivity.this, "isChat", 3);
			HistoryListDatas model = (HistoryListDatas) mChatHistoryMessagesAdapter.getItem(position - 1);
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chatname", model.getFsname());
			// History entries open the chat with the "lockHistory" action.
			intent.setAction("lockHistory");
			PreferencesUtils.putString(ChatMainActivity.this, "openid",model.getOpenid());// 选中粉丝的openid
			PreferencesUtils.putString(ChatMainActivity.this, "cLogoUrl",model.getFslogo());// 选中粉丝的头像
		}
		startActivity(intent);

	}

	private void onLoadNewMsg() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Ends both pull states and sets an empty refresh-time label.
		mListView.setRefreshTime("");
	}

	private void onLoadHistoryMsg() {
		mHistoryListView.stopRefresh();
		mHistoryListView.stopLoadMore();
		mHistoryListView.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// Runs after 2000 ms. getNewFunsInit reads the same launching intent again, so the login
		// JSON in it, if any, is parsed and saved once more.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getNewFunsInit();
				mChatNewMessagesAdapter.notifyDataSetChanged();
				onLoadNewMsg();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The list on screen decides whether served sessions are refreshed or the next
				// history page is fetched.
				if (!listviewType) {
					getNewFunsData();
				} else {
					getHistoryFunsData();
				}
			}
		}, 2000);
	}

	private void blackNormalState() {
		// Undoes onItemLongClick: leaves long-press mode and turns sliding delete back on.
		if (isLongState) {
			isLongState = false;
			mListView.setEnableSlidingDelete(true);
		}
	}

	@Override
	public void onScrollListener(int postion) {
	}

	@Override
	public void onScrollListenerBottom() {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isLongState) {
			isLongState = true;
			mListView.setEnableSlidingDelete(false);
		}
		// Returns false, so the long press is not consumed.
		return false;
	}

	private void putCheckedItemMap(int key) {
		if (checkedItemMap.containsKey(key)) {
			// Example: key 3 absent is stored as true; a second call with 3 removes it.
			boolean value = checkedItemMap.get(key);
			if (value)
				checkedItemMap.remove(key);
		} else {
			checkedItemMap.put(key, true);
		}
	}

	private class onSlideListener implements
			ChatSlidingDeleteSlideView.OnChatSlideListener {

		@Override
		public void onSlide(View view, int status) {
			// Shrinks the previously opened row when a different one slides, then records the new
			// one only if it is now open.
			if(mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}

			// 记录当前展开的条目
			if(status == ChatSlidingDeleteSlideView.SLIDE_STATUS_ON) {
				mLastSlideViewWithStatusOn = (ChatSlidingDeleteSlideView) view;
			}
		}
	}

	private class onDeleteListen implements ChatNewMessagesAdapter.OnDeleteListener {

		@Override
		public void onDelete(View view, int position) {
			// Removes the row from the in-memory list only; FunsDao and NewMsgListIdsCache are not
			// changed here.
			mChatNewMessages.remove(position);
			mChatNewMessagesAdapter.notifyDataSetChanged();
		}
	}
	
	private void saveCustomerData(CustomerLogin model){
		Data data = model.getData();
		// Later requests and DAO lookups read uid and token back from these keys.
		PreferencesUtils.putString(ChatMainActivity.this, "uid", data.getCustomerId());
		PreferencesUtils.putString(ChatMainActivity.this, "customerLogo", data.getCustomerLogo());
		PreferencesUtils.putString(ChatMainActivity.this, "customerName", data.getCustomerName());
		PreferencesUtils.putString(ChatMainActivity.this, "token", data.getToken());
		tv_customer_number.setText(PreferencesUtils.getString(ChatMainActivity.this,	"customerName"));
	}

	public void loginOut() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("token", PreferencesUtils.getString(ChatMainActivity.this, "token"));
		ajaxParams.put("userId", PreferencesUtils.getString(ChatMainActivity.this, "uid"));
		fh.post("https://api.chatdesk.example/Api/Chats/loginOut", ajaxParams,	new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				closeProgressDialog();
				String json = t.toString();
				try {
					JSONObject jsonObject = new JSONObject(json);
					String statusCode = jsonObject.getString("statusCode");
					// The status code is compared as the string "200".
					if (statusCode.equals("200")) {
						// On success the saved user name and password, the login flag, the cache
						// and the notification are cleared and ChatService is stopped before
						// leaving.
						PreferencesUtils.putString(ChatMainActivity.this, "cUserName",	null);
						PreferencesUtils.putString(ChatMainActivity.this, "cPassword",null);
						PreferencesUtils.putBoolean(ChatMainActivity.this, "isCustomerLogin", false);
						/* 清空缓存 */
						NewMsgListIdsCache.clearCache();
						NotificationUtils notif = new NotificationUtils(ChatMainActivity.this);
						notif.cancelNotification();
						/** 退出本账号并退出到登陆界面 */
						Intent stopIntent = new Intent(ChatMainActivity.this,
								ChatService.class);
						stopService(stopIntent);
						// "la" returns to LoginActivity before finishing; any other value only
						// finishes.
						if (PreferencesUtils.getString(ChatMainActivity.this, "CusLoginType").equals("la")) {// 从登录页进入时返回登录页
							Intent intent = new Intent(ChatMainActivity.this,	LoginActivity.class);
							startActivity(intent);
							finish();
						} else {
							finish();
						}
					} else {
						// Any other status is shown with its code; a parse error is only printed.
						showToast("客服退出失败"+ statusCode, Toast.LENGTH_SHORT);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println(ex.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("异常", 2000);
				closeProgressDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Acts only on result code 100; the extra holds a JSON list of selected followers.
			if ((resultCode == 100) && (!data.equals(null))) {
				String json = data.getStringExtra("selectData");
				List<ChatNotServerFunsData> lists = JsonUtil.json2List(json,new TypeToken<List<ChatNotServerFunsData>>() {});
				for (int i = 0; i < lists.size(); i++) {
					String openid = lists.get(i).getOpenid();
					int count = dao.getFunsCount(
							PreferencesUtils.getString(ChatMainActivity.this,
									"uid"), openid);
					ChatFansView cNewMessages = new ChatFansView();
					// A row is appended only for a follower that is neither stored nor listed, and
					// its keyword becomes both the shown content and the cached content.
					if ((count <= 0) && (!NewMsgListIdsCache.mNewOpenid.contains(openid))) {
						NewMsgListIdsCache.mNewOpenid.add(openid);
						cNewMessages
								.setNickname(lists.get(i).getNickname());
						cNewMessages.setHeadimgurl(lists.get(i)
								.getHeadimgurl());
						cNewMessages.setOpenid(openid);
						String endtime = lists.get(i).getEnddata();
						if ((endtime != null)&&(!"".equals(endtime))) {
							cNewMessages.setEndtime(endtime);
						}
						cNewMessages.setContent(lists.get(i).getKeyword());
						cNewMessages
								.setMsgNum(lists.get(i).getCount() == null ? "0"
										: lists.get(i).getCount());
						mChatNewMessages.add(cNewMessages);
						if (NewMsgListIdsCache.mapContent.containsKey(openid)) {
							NewMsgListIdsCache.mapContent.remove(openid);
							NewMsgListIdsCache.mapContent.put(openid, lists
									.get(i).getKeyword());
						} else {
							NewMsgListIdsCache.mapContent.put(openid, lists
									.get(i).getKeyword());
						}
					}
					// 添加到粉丝列表中
					if (count <= 0) {
						dao.saveData(cNewMessages, PreferencesUtils.getString(ChatMainActivity.this,"uid"));
					}
				}
				mChatNewMessagesAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Any exception while reading the result only shows a short toast.
			showToast("oAR726L-err", 1000);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Keeps 2 when a chat or history view was opened; otherwise marks the agent as elsewhere.
		if (PreferencesUtils.getInt(ChatMainActivity.this, "isChat") != 2) {
			PreferencesUtils.putInt(ChatMainActivity.this, "isChat", 3);// 在设置或其他页面
		}
		try {
			// Setting receiver to null makes onResume register it again; the catch covers a
			// receiver that is already unregistered.
			unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
		}
		closeProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// After onStop receiver is usually null here, and the resulting exception is caught.
			unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String cusLoginType = PreferencesUtils.getString(ChatMainActivity.this, "CusLoginType");
			PreferencesUtils.putInt(ChatMainActivity.this, "isChat", 3);// 在设置或其他页面
			// Both branches finish the activity; the event is then passed on to the superclass.
			if (cusLoginType.equals("la")) {
				finish();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Applies broadcast updates. The cached content is always overwritten, even with null. Only
	 * followers that are stored and already listed, with a non-null openid and end time, are
	 * refreshed and moved to the end; no row is ever added.
	 */
	private List<ChatFansView> UpdateChatNewMessages(List<ChatFans> lists) {
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				ChatFans tempModel = lists.get(i);
				String openid = tempModel.getOpenid();
				String endDate = tempModel.getEndtime();
				String content = tempModel.getContent();
				// 缓存处理。
				if (NewMsgListIdsCache.mapContent.containsKey(openid)) {
					NewMsgListIdsCache.mapContent.remove(openid);
					NewMsgListIdsCache.mapContent.put(openid, content);
				} else {
					NewMsgListIdsCache.mapContent.put(openid, content);
				}
				if ((openid != null) && (endDate != null)) {
					int count = dao.getFunsCount(PreferencesUtils.getString(
							ChatMainActivity.this, "uid"), openid);
					if (count > 0) {
						ChatFans tempModelj = lists.get(i);
						if (mChatNewMessages.size() > 0) {
							String openId = tempModelj.getOpenid();
							for (int k = 0; k < mChatNewMessages.size(); k++) {
								String openIdk = mChatNewMessages.get(k).getOpenid();
								if ((openId != null && openIdk != null)	&& openId.equals(openIdk)) {
									// A missing count becomes "0"; unlike getChatNewMessages,
									// content is replaced without comparing it to the cache.
									String s = tempModelj.getMsgNum() == null ? "0": tempModelj.getMsgNum();
									ChatFansView itemCFview = mChatNewMessages.get(k);
									itemCFview.setMsgNum(s);
									itemCFview.setEndtime(tempModelj.getEndtime());
									itemCFview.setContent(tempModelj.getContent());
									mChatNewMessages.remove(k);
									mChatNewMessages.add(itemCFview);
									break;
								}
							}
						}
					}
				}
			}
		}
		mChatNewMessagesAdapter.notifyDataSetChanged();
		PreferencesUtils.putBoolean(ChatMainActivity.this, "isCustomerLogin",true);
		closeProgressDialog();
		return mChatNewMessages;
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before the first merge are dropped.
			if (isInitData) {
				String json = intent.getStringExtra("data");
				// The "data" extra is forwarded only when it is not empty.
				if (!json.equals("")) {
					/* 主线程处理 , 将数据传递给 handler接收*/   
                    android.os.Message message = new android.os.Message();  
                    // Type 1 is the only value handler's handleMessage acts on.
                    message.what = 1;        //消息类型  
                    message.obj = json;        //消息内容  
                    handler.sendMessage(message);
				}
			}
		}
	}
	
	/** 如果服务是正在运行的，就返回true */
	public boolean isWorked() {
		ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Checks up to 30 running services for the ChatService class name.
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString().equals("com.qualarel.activity.chat.ChatService")) {
				return true;
			}
		}
		return false;
	}
	
	public class ChatHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	}

}
