/*
 * Runs a background polling loop that, every five seconds while an agent is logged in, fetches
 * either the waiting-fans list or recent messages of one chat, depending on the isChat preference
 * set by the screens. isSuccess gates the loop, so a new request is issued only after the previous
 * one's success or error callback has reset it. Responses go out as package-limited broadcasts:
 * list data with the ChatMainActivity action, messages with the ChatActivity action. In state 3,
 * changed message content for cached openids also raises a notification.
 */
package com.qualarel.activity.chat;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualarel.db.FunsDao;
import com.qualarel.entity.ChatFans;
import com.qualarel.entity.NewMsgList;
import com.qualarel.entity.NewMsgListIds;
import com.qualarel.utils.JsonUtil;
import com.qualarel.utils.NotificationUtils;
import com.qualarel.utils.PreferencesUtils;

import java.util.List;

/**
 * 轮询获取聊天会话列表及聊天记录
 * @ClassName: ChatService 
 */

@SuppressLint("NewApi")
public class ChatService extends Service{

	public static final String TAG = "MyService";
	RequestQueue mQueue ;
	private NotificationManager manager;
	public static int i = 1;
	/**
	 * False from the moment a request is issued until its Volley callback runs. It is volatile
	 * because the loop thread reads and writes it while callbacks write it from the thread Volley
	 * delivers on.
	 */
	private volatile boolean isSuccess  = true;
	private Thread mThread;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//初始化 通知
		 manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		 // One queue for the service's lifetime; every polling request goes through it.
		 mQueue = Volley.newRequestQueue(getApplicationContext());

		//初始化设置选项
		initData();
		//子线程
		mThread = new Thread(new MyThread());
		// Started once per service creation. onDestroy interrupts it, which makes the sleep throw
		// and run return.
		mThread.start();
		Log.d(TAG, "onCreate() executed");
	}
	
	private void initData(){
		//是否已初始化
		boolean initData = PreferencesUtils.getBoolean(getApplicationContext(), "initData");
	
		// Defaults for notification, sound and vibration are written only on the first run, so
		// later starts keep whatever the user changed.
		if(!initData){
			PreferencesUtils.putBoolean(getApplicationContext(), "initData", true);
			PreferencesUtils.putBoolean(getApplicationContext(), "NsgNotification", true);
			PreferencesUtils.putBoolean(getApplicationContext(), "NsgSound", true);
			PreferencesUtils.putBoolean(getApplicationContext(), "NsgVibrate", true);
		}
		
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand() executed");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mThread.interrupt();
		Log.d(TAG, "onDestroy() executed");
	}

	public class MyThread implements Runnable {


		//线程体
		@Override
		public void run() {
			while(true)
			{
				try {
					// Sleeps first, so the first poll happens five seconds after start, and a
					// skipped cycle waits another five seconds.
					Thread.sleep(5000);
					
					if(isSuccess){
						boolean isCustomerLogin  = PreferencesUtils.getBoolean(getApplicationContext(), "isCustomerLogin");
						if(isCustomerLogin){
							int isChat  = PreferencesUtils.getInt(getApplicationContext(), "isChat");
							// States 1 and 3 both poll the list; only 3 also checks for changed
							// content and notifies. Any other value issues no request.
							if(isChat == 1){
								isSuccess  = false;
								//客服需接待粉丝列表页
								GetNewFunsList(1);
							}else if(isChat == 2){
								isSuccess  = false;
								//会话页面
								GetFunsChatMsgs();
							}else if(isChat ==3){
								isSuccess  = false;
								GetNewFunsList(3);
							}
						}
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	

	private void GetNewFunsList(final int type){
		try {
			String token  = PreferencesUtils.getString(getApplicationContext(), "token");
			String uid  = PreferencesUtils.getString(getApplicationContext(), "uid");
			
			FunsDao dao = new FunsDao(getApplication());
			List<NewMsgListIds> list = dao.getIds(PreferencesUtils.getString(getApplicationContext(), "uid"));
			// The locally stored ids for this uid are sent. An empty list, which serialises as [],
			// is sent as an empty string before encoding.
			String newids = "";
			if(JsonUtil.bean2Json(list).equals("[]")){
				newids = "";
			}else{
				newids = JsonUtil.bean2Json(list);
			}
			
			// Base64.DEFAULT inserts line breaks; Uri.encode then percent-encodes them along with
			// the other unsafe characters.
			String ids = Base64.encodeToString(newids.getBytes(), Base64.DEFAULT);
			
			String url = "https://api.wechatdesk.example/Api/Chats/updateSession?token="+token+
					"&uid="+uid+
					"&ids="+Uri.encode(ids)+"";
			
			Log.d("UrlChatService",newids);
			final StringRequest stringRequest = new StringRequest(url.replace("\n", ""),new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					
					Log.d("ResultChatService",response);

					NewMsgList model = JsonUtil.json2Bean(response, NewMsgList.class);
					if(model != null){
						List<ChatFans> tempList = model.getData();
						// A null data list sends no broadcast and skips the state 3 check, but
						// isSuccess is still reset below.
						if(tempList != null){//没有新消息时 不发送广播
							
							if(type == 3){
								for(int i = 0 ; i< tempList.size();i++){
									ChatFans tempModel= tempList.get(i);
									String openid = tempModel.getOpenid();
									// Only openids already in NewMsgListIdsCache with stored
									// content are compared. For example, stored "hi" and new
									// "hello" replaces the stored text and posts one notification
									// for that fan, while empty new content is ignored.
									if(NewMsgListIdsCache.mNewOpenid.contains(openid) && 
											NewMsgListIdsCache.mapContent.containsKey(openid)){
											String tempContent = NewMsgListIdsCache.mapContent.get(openid);
											
											if(tempModel.getContent() != null && tempContent != null && 
												!"".equals(tempModel.getContent())){
												if(!tempContent.equals(tempModel.getContent())){
													NewMsgListIdsCache.mapContent.remove(openid);
													NewMsgListIdsCache.mapContent.put(openid,tempModel.getContent());
													
													NotificationUtils mNUtils = new NotificationUtils(getApplicationContext());
													mNUtils.setNotification();
												}
											}
									}
								}
							}
							
							Intent intent = new Intent();
							intent.putExtra("data", response);
							intent.setAction("com.qualarel.activity.chat.ChatMainActivity");
							// Limits delivery to this app's own receivers.
							intent.setPackage(getPackageName());
							sendBroadcast(intent);
						}
					}
					// Reset after every completed response, even when parsing yielded nothing, so
					// the next cycle can poll.
					isSuccess = true;
				}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("TAG", error.getMessage(), error);
					isSuccess = true;
				}
			});
		mQueue.add(stringRequest);
		System.gc();
		}catch (Exception e) {
			System.gc();
		}
	
	}
	
	
	public void GetFunsChatMsgs() {
		try {
			String openid  = PreferencesUtils.getString(getApplicationContext(), "openid");
			String token  = PreferencesUtils.getString(getApplicationContext(), "token");
			String uid  = PreferencesUtils.getString(getApplicationContext(), "uid");
			// The time parameter comes from chatLastDate in preferences, and type and length are
			// sent as fixed "2" and "5". None of the query values are URL-encoded.
			String time = PreferencesUtils.getString(getApplicationContext(), "chatLastDate");
			String type = "2";
			String length = "5";

			String url = "https://api.wechatdesk.example/Api/Chats/messageRecord?openid="+openid+
					"&token="+token+
					"&uid="+uid+
					"&time="+time+
					"&type="+type+
					"&length="+length+"";
			
			final StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d("TAG", response);
					Intent intent = new Intent();
					intent.putExtra("data", response);
					intent.setAction("com.qualarel.activity.chat.ChatActivity");
					intent.setPackage(getPackageName());
					// The raw response goes to receivers of the ChatActivity action without any
					// parsing here.
					sendBroadcast(intent);
					
					isSuccess = true;
				}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("TAG", error.getMessage(), error);
					
					isSuccess = true;
				}
			});
			mQueue.add(stringRequest);
		}catch (Exception e) {}
	}
	
}
