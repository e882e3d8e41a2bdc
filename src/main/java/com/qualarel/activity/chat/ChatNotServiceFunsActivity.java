/*
 * Shows the fans waiting to be received by the logged-in agent and lets the agent pick some and
 * take them over. Init sets the chat state to 1 so the polling service fetches the waiting list.
 * It also requests the list itself and registers a receiver. Both the direct response and later
 * broadcasts append only fans whose openid is not yet in isOpenids and not counted by FunsDao for
 * this uid. Selection flags live on the ChatNotServerFunsData items in data. The accept button
 * collects the flagged items into dataSelect and posts their openids; on a 200 status it returns
 * the selection to the caller and finishes.
 */
package com.qualarel.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.ChatNotServiceFunsAdapter;
import com.qualarel.db.FunsDao;
import com.qualarel.entity.ChatFans;
import com.qualarel.entity.ChatNotServerFuns;
import com.qualarel.entity.ChatNotServerFunsData;
import com.qualarel.entity.NewMsgList;
import com.qualarel.utils.Contents;
import com.qualarel.utils.JsonUtil;
import com.qualarel.utils.PreferencesUtils;
import com.qualarel.view.xlistview.SlidingDeleteListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 客服需接待粉丝页
 * @ClassName: ChatNotServiceFunsActivity
 */
public class ChatNotServiceFunsActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener, 
														AdapterView.OnItemClickListener, View.OnClickListener{

	private SlidingDeleteListView mListView;
	private ChatNotServiceFunsAdapter mAdapter;
	/**
	 * Backing list shared with the adapter. It only grows, and holds each openid at most once
	 * because isOpenids records every openid ever added.
	 */
	private List<ChatNotServerFunsData> data = new ArrayList<ChatNotServerFunsData>();
		
	private Button btn_back, btn_jieru;
	private TextView btn_select_all;
	private Handler mHandler;
	private FinalHttp fh;
	private FunsDao dao;
	/**
	 * Whole-list select state toggled by the select-all button. Single item clicks do not change
	 * it, so the button label can differ from the rows.
	 */
	private Boolean isSelect=false;
	/**
	 * Rebuilt by getSelectFuns on each accept tap; requestServer reads it to build the ids
	 * parameter.
	 */
	private List<ChatNotServerFunsData> dataSelect = new ArrayList<ChatNotServerFunsData>();
	/**
	 * Every openid added to data on this screen, whether from the server response or from a
	 * broadcast. It prevents duplicates when the same waiting fan arrives again.
	 */
	private List<String> isOpenids=new ArrayList<String>();
	private NewMessageBroadcastReceiver receiver;
	
	private RelativeLayout rl_bottom,rl1;
	private String TAG="ChatNotServiceFuns";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_notservice_funs);
		this.Init();
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        // Init has already registered a receiver on first creation. This branch therefore
        // registers only after receiver was cleared, and never twice for the same instance.
        if(receiver == null) {  
            receiver = new NewMessageBroadcastReceiver();  
            IntentFilter intentFilter = new IntentFilter("com.qualarel.activity.chat.ChatMainActivity");  
            registerReceiver(receiver, intentFilter, "com.qualarel.activity.permission.CHAT_MESSAGE", null);  
        }  
        MobclickAgent.onPageStart("客服需接待粉丝页");
		MobclickAgent.onResume(this);
    }  
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("客服需接待粉丝页");
		MobclickAgent.onPause(this);
	}
	
	
	private void Init(){
		// State 1 makes ChatService call GetNewFunsList(1) on each polling cycle while the
		// preference keeps this value.
		PreferencesUtils.putInt(this, "isChat", 1);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_select_all= (TextView) findViewById(R.id.btn_select_all);
		btn_jieru = (Button) findViewById(R.id.btn_jieru);
		rl_bottom=(RelativeLayout)this.findViewById(R.id.rl_bottom);
		rl1=(RelativeLayout)this.findViewById(R.id.rl1);
		btn_back.setOnClickListener(this);
		btn_select_all.setOnClickListener(this);
		btn_jieru.setOnClickListener(this);
		
		mHandler = new Handler();
		fh=new FinalHttp();
		// Ten-second timeout for the list request; requestServer uses its own client with five
		// seconds.
		fh.configTimeout(10000);
		dao=new FunsDao(this);
		getNotServiceFunsData(false);//获取需接待粉丝数据
		
		// The fetch above is asynchronous, so on first creation data is still empty here and the
		// bottom bar is hidden. getChatNewMessages repeats this check when results arrive.
		if(data.size() > 0){
			rl1.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.VISIBLE);
			btn_select_all.setVisibility(View.VISIBLE);
		}else{
			rl_bottom.setVisibility(View.GONE);
			btn_select_all.setVisibility(View.GONE);
		}

		mListView = (SlidingDeleteListView) findViewById(R.id.listview);
		mAdapter = new ChatNotServiceFunsAdapter(this, data, mListView);
		// Only loading at the bottom is enabled; it triggers onLoadMore, which refetches the whole
		// waiting list.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setEnableSlidingDelete(false);//删除功能
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		//listview 回调
		mListView.setXListViewListener(this);
		
		//初始化 广播接收器
		receiver = new NewMessageBroadcastReceiver();  
      	IntentFilter intentFilter = new IntentFilter("com.qualarel.activity.chat.ChatMainActivity");  
      	// Listens for the action ChatService broadcasts after each waiting-list poll. The
      	// permission argument restricts delivery to senders holding it.
      	registerReceiver(receiver, intentFilter, "com.qualarel.activity.permission.CHAT_MESSAGE", null);
      	
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_select_all:
			selectCheckbox();
			break;
			
		case R.id.btn_jieru://请求接入
			// getSelectFuns must run before the size check, because it is what refills dataSelect.
			String json=getSelectFuns();
			if (dataSelect.size() == 0) {
				showToast("请选择接待的粉丝", 2000);
			}else {
				requestServer(json);
			}
			break;

		default:
			break;
		}
	}
	
	private String getSelectFuns(){
		List<Integer> listindex = new ArrayList<Integer>();
		dataSelect.clear();
		for (int i = 0; i < data.size(); i++) {
			String openid = data.get(i).getOpenid();
			Boolean b = data.get(i).isSelect();
			if (b) {
				listindex.add(i);
				dataSelect.add(data.get(i));
			}

		}
		// Serialises the full selected items, not just their openids. This string is what the
		// caller receives as selectData.
		return JsonUtil.bean2Json(dataSelect);
	}
	
	private void selectCheckbox(){
		if (!isSelect) {
			// The label names the next action: after selecting all it offers reverse selection,
			// and vice versa.
			btn_select_all.setText("反选");
			isSelect = true;
			setDatasSelect(true);
		} else {
			btn_select_all.setText("全选");
			isSelect = false;
			setDatasSelect(false);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void setDatasSelect(Boolean isSel){
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setSelect(isSel);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ImageView iv = (ImageView) view.findViewById(R.id.iv_checkbox);
		// The string tag on the checkbox image holds the row's current state. The image and the
		// model flag are flipped together with it.
		if(iv.getTag().toString().equals("true")){
			iv.setTag("false");
			iv.setImageResource(R.drawable.xjdfs_middle_nochoose);
			// The code treats positions as one ahead of data indexes, so position 1 maps to
			// data.get(0).
			data.get(position-1).setSelect(false);
		}else{
			iv.setTag("true");
			iv.setImageResource(R.drawable.xjdfs_middle_choose);
			data.get(position-1).setSelect(true);
		}
		
		mAdapter.notifyDataSetChanged();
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
		// Waits two seconds before refetching. The refetch passes true, so its success handler
		// calls onLoad to stop the footer's loading state.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getNotServiceFunsData(true);
			}
		}, 2000);
	}
	
	@Override
	public void onScrollListener(int y) {
		
	}

	@Override
	public void onScrollListenerBottom() {
	
	}

	
	/**
	 * 获取需接待粉丝
	 * @Title: getNotServiceFunsData 
	 * @return void  
	 */
	public void  getNotServiceFunsData(final boolean isLoadMore){
		AjaxParams ajaxParams = new AjaxParams();
		// The stored token is the only parameter sent with this request.
		ajaxParams.put("token", PreferencesUtils.getString(this, "token"));
		
		//需接待会话 
		fh.get("https://api.wechatdesk.example/Api/Chats/updateWaitAccess",ajaxParams,new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String json=t.toString();	
				ChatNotServerFuns model=JsonUtil.json2Bean(json, ChatNotServerFuns.class);
				// Only a "200" code appends fans and, for a load-more, stops the footer through
				// onLoad. Any other code just shows a toast.
				if(model.getStatusCode().equals("200")){
					getChatNewMessages(json);
					mAdapter.notifyDataSetChanged();
					if(isLoadMore){
						onLoad();
					}
				}else{
					showToast("服务器异常", 2000);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("失败", 2000);
			}
		});
	}
	/**
	 * 解析程序端 需接待粉丝列表From Server
	 */
	private List<ChatNotServerFunsData> getChatNewMessages(String json){
		// Parses the same response a second time and filters it. The returned list is data itself,
		// and the caller here ignores it.
		ChatNotServerFuns model=JsonUtil.json2Bean(json, ChatNotServerFuns.class);

		List<ChatNotServerFunsData> lists=model.getData();

		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				String openid = lists.get(i).getOpenid();
				// A count above zero from FunsDao for this uid and openid keeps the fan out. For
				// example, openid A with count 1 is skipped, while openid B with count 0 and not
				// in isOpenids is appended.
				int count = dao.getFunsCount(PreferencesUtils.getString(this, "uid"), openid);
				if (count<=0&&!isOpenids.contains(openid)) {//如果没有接入 同时不存在需接粉丝列表中 则添加
					isOpenids.add(openid);
					data.add(lists.get(i));
				}
			}
		}
		
		// Same visibility switch as in Init, now reflecting the appended rows.
		if(data.size() > 0){
			rl1.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.VISIBLE);
			btn_select_all.setVisibility(View.VISIBLE);
		}else{
			rl_bottom.setVisibility(View.GONE);
			btn_select_all.setVisibility(View.GONE);
		}
		return data;
	}
	
	
	/**
	 * 过滤需接待粉丝列表From Broadcast
	 * @Title: addModelToList 
	 * @param json  
	 * @return void  
	 */
	private void addModelToList(String json){
		//需接待会话 
		if(data.size() > 0){
			rl1.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.VISIBLE);
			btn_select_all.setVisibility(View.VISIBLE);
		}else{
			rl_bottom.setVisibility(View.GONE);
			btn_select_all.setVisibility(View.GONE);
		}
		
		NewMsgList model=JsonUtil.json2Bean(json, NewMsgList.class);
		// Broadcast payloads use the NewMsgList shape sent by ChatService, so each ChatFans entry
		// is copied field by field into a ChatNotServerFunsData.
		List<ChatFans> list=model.getData();

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String openId = list.get(i).getOpenid();
				int count = dao.getFunsCount(PreferencesUtils.getString(this, "uid"), openId);
				if (count<=0&&!isOpenids.contains(openId)) {//如果没有接入 同时不存在需接粉丝列表中 则添加
					isOpenids.add(openId);
					ChatNotServerFunsData tempModel = new ChatNotServerFunsData();
					// Nulls become empty strings, so the adapter always receives non-null text.
					// endtime maps to enddata, msgNum to count and content to keyword.
					tempModel.setOpenid(openId	 != null ? openId : "");
					tempModel.setNickname(list.get(i).getNickname() != null ? list.get(i).getNickname() : "");
					tempModel.setEnddata(list.get(i).getEndtime() != null ? list.get(i).getEndtime() : "");
					tempModel.setCount(list.get(i).getMsgNum() != null ? list.get(i).getMsgNum() : "");
					tempModel.setKeyword(list.get(i).getContent() != null ? list.get(i).getContent() : "");
					tempModel.setHeadimgurl(list.get(i).getHeadimgurl() != null ? list.get(i).getHeadimgurl() : "");
					data.add(tempModel);
				}	
			}
			mAdapter.notifyDataSetChanged();
		}
	}
		
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions from unregistering, for example when no receiver is registered, are ignored
		// so destruction always completes.
		try {
			unregisterReceiver(receiver);  
			receiver = null;  
		} catch (Exception e) {}
	}
	
	/**
	 * 接入粉丝
	 * @Title: requestServer 
	 * @return void  
	 */
	private void requestServer(final String json){

		try {
			// Builds a JSON array of openid objects by hand. For example, two selected fans a and
			// b give [{"openid":"a"},{"openid":"b"}].
			StringBuffer strIds = new StringBuffer();
			strIds.append("[");
			for (int i = 0; i < dataSelect.size(); i++) {
				strIds.append("{\"openid\":\"" + dataSelect.get(i).getOpenid() + "\"}");
				if (i != dataSelect.size() - 1) {
					strIds.append(",");
				}
			}
			strIds.append("]");
			// Base64.DEFAULT wraps long output with line breaks; the result is sent as a form
			// field unchanged.
			String idsBase64 = Base64.encodeToString(strIds.toString().getBytes(),Base64.DEFAULT);
			
			AjaxParams params = new AjaxParams();
			params.put("token",PreferencesUtils.getString(getApplicationContext(), "token"));
			params.put("uid",PreferencesUtils.getString(getApplicationContext(),"uid"));
			params.put("ids", idsBase64);
			
			// A separate client with a five-second timeout, not the shared fh.
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(5000);
			fh.post("https://api.wechatdesk.example/Api/Chats/accessUsers", params,new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo,String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					closeProgressDialog();
					showToast("服务器异常", Contents.SHORT_SHOW);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					// Stays empty when parsing throws a JSONException, so such a reply counts as
					// not 200 and the screen stays open.
					String statusCode = "";
					try {
						JSONTokener jsonParser = new JSONTokener(result);
						JSONObject jsonobjs = (JSONObject) jsonParser.nextValue();
						statusCode = jsonobjs.getString("statusCode");
						
					} catch (JSONException e1) {}
					
					// On 200 the caller receives result code 100 with the selected items' JSON
					// under selectData, and this screen closes.
					if(statusCode.equals("200")){
						Intent intent=new Intent();
						intent.putExtra("selectData", json);
						ChatNotServiceFunsActivity.this.setResult(100, intent);
						ChatNotServiceFunsActivity.this.finish();
					}
				}
			});
		} catch (Exception e) {
		}
		
	}
	
	
	
	/** 
     *  
     * 新消息广播接收者 
     *  
     */  
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {  
            @Override  
            public void onReceive(Context context, Intent intent) { 
                    String json = intent.getStringExtra("data");
                    if(!json.equals("")){
                    	// Hands the payload to handler as message 100, so addModelToList runs from
                    	// handleMessage.
                    	Message message = new Message();
                    	message.what = 100;
                    	message.obj = json;
                    	handler.sendMessage(message);
                    }
            }  
    } 
    
    /**
     * Created while the activity is built, so its messages run on that thread. Only what 100 is
     * handled.
     */
    Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				addModelToList(String.valueOf(msg.obj));
			} 
			super.handleMessage(msg);
		}
	};

}
