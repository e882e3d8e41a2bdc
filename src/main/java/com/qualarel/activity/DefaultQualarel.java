/*
 * Decides the first screen on each resume by logging in again with saved credentials. A saved
 * "USER" entity goes through requestLogin. Saved chat credentials go through requestLoginCustomer.
 * With neither, the user goes to LoginActivity. A successful requestLogin chains into
 * getPublicNumber, whose number list decides between HomeActivity and CheckNumberActivity. Every
 * final branch starts the next screen and finishes this one. Only error toasts, a 500 finish, or a
 * status no branch handles leave the activity where it is.
 */
package com.qualarel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.qualarel.activity.account.LoginActivity;
import com.qualarel.activity.chat.ChatMainActivity;
import com.qualarel.activity.home.CheckNumberActivity;
import com.qualarel.activity.home.HomeActivity;
import com.qualarel.entity.CustomerLogin;
import com.qualarel.entity.NumberEntity;
import com.qualarel.entity.NumberListEntity;
import com.qualarel.entity.UserEntity;
import com.qualarel.utils.AlertDialogUtils;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.utils.Contents;
import com.qualarel.utils.CrashHandler;
import com.qualarel.utils.JsonUtil;
import com.qualarel.utils.NetworkUtils;
import com.qualarel.utils.PreferencesUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DefaultQualarel extends BaseActivity{
	
	/** 登录类型(1:为本地登录; 2：为微信登录) **/
	private int isWho = 0;
	
	private UserEntity user = null;
	private Context context;
	/**
	 * Set by getPublicNumber's success callback; later replaced by the copy read back from its own
	 * JSON.
	 */
	private List<NumberListEntity> numberList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.default_actity);
		context = this;
		
		// 关闭默认的页面统计
		MobclickAgent.openActivityDurationTrack(false);
		// Automatic activity duration tracking is turned off just above, so screens that want
		// analytics call MobclickAgent's page start and end themselves.
		CrashHandler crashHandler = CrashHandler.getInstance();
	    // 注册crashHandler
	    crashHandler.init(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only on create. Coming back to this screen once online
		// runs the whole auto-login again; while offline only the network dialog appears.
		if(!NetworkUtils.IsHaveInternet(this)) {
			AlertDialogUtils.setNetwork(this);
		}else{
			event();
		}
	}

	
	/**
	 * 根据已保存的登录信息自动登录
	 */
	private void event(){
		
		// A stored USER entity takes priority over stored chat credentials, even when both exist.
		SharedPreferences sharedPreferences = getSharedPreferences("USER",
				MODE_PRIVATE); 
		String userInfor = sharedPreferences.getString("USER", null);
		String cuserName = PreferencesUtils.getString(context, "cUserName");
		String cpassword = PreferencesUtils.getString(context, "cPassword");
		if (userInfor != null) {
			
			user = JsonUtil.json2Bean(userInfor, UserEntity.class);
			
			// A member id equal to "0" logs in with marking "2"; any other value, null included,
			// uses "1". For example, member id "15" sends "1".
			if(user.getMember_id() != null && 
					"0".equals(user.getMember_id())){
				requestLogin(user.getUserName(), user.getPassWord(), "2");
			}else{
				requestLogin(user.getUserName(), user.getPassWord(), "1");
			}
			
		}else if(cuserName != null && cpassword!= null && !"".equals(cuserName)){
				
				// Chat credentials are used only when cUserName is non-empty; cPassword only has
				// to be non-null.
				requestLoginCustomer(cuserName, cpassword);
				
		}else{
			// No saved login of either kind, so manual login takes over and this screen is closed.
			Intent intent = new Intent(DefaultQualarel.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}		
	}
	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	
	/** 自己的公众号登录 **/
	private void requestLogin(final String userName, final String password, String loginMarking) {
		AjaxParams params = new AjaxParams();
		params.put("userName", userName);
		params.put("password", password);
		params.put("loginMarking", loginMarking);
		FinalHttp fh = new FinalHttp();
		// This request uses a 5000 timeout, while the chat login below uses 15000.
		fh.configTimeout(5000);
		fh.post("https://api.service.example/Api/Users/checklogin", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
						Toast.makeText(DefaultQualarel.this, "服务器异常", Contents.SHORT_SHOW).show();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						closeProgressDialog();
						// This parsed response hides the user field of the same name inside the
						// callback.
						UserEntity user = JsonUtil.json2Bean(t.toString(),
								UserEntity.class);
						// Status codes are matched by substring and tested in the order 200, 401,
						// 500. A code matching none of them leaves this screen open with nothing
						// started.
						if (user.getStatusCode().contains("200")) {
							// isWho is never reassigned in this class, so on success the number
							// list is always fetched.
							if (isWho == 0 || isWho == 1) { // 本地登录所执行的操作
								getPublicNumber(userName);
							}
							// The request's own userName and password are put on the parsed
							// entity, so the saved JSON can be replayed by event() on the next
							// resume.
							user.setUserName(userName);
							user.setPassWord(password);

							SharedPreferences sharedPreferences = getSharedPreferences("USER",
									MODE_PRIVATE); 
							SharedPreferences.Editor editor = sharedPreferences.edit();
							String userInfor = sharedPreferences.getString("USER", null);
							// Only the else branch writes anything: when no USER entry exists yet,
							// the entity is saved as JSON and committed.
							if(userInfor != null){
								editor.remove("USER");
								
							}else{
								editor.putString("USER", JsonUtil.bean2Json(user));
								editor.commit();
							}

						} else if (user.getStatusCode().contains("401")) {
							
							// A 401 sends the user to manual login.
							Intent intent = new Intent(DefaultQualarel.this, LoginActivity.class);
							startActivity(intent);
							finish();
							
						} else if (user.getStatusCode().contains("500")) {
							Toast.makeText(DefaultQualarel.this, "服务器异常", Contents.SHORT_SHOW)
									.show();
							finish();
						}

					}

				});
	}
	
	/** 获取到自己公众号下的所有号码 **/
	private void getPublicNumber(final String userName) {

		AjaxParams params = new AjaxParams();
		params.put("userName", userName);
		FinalHttp fh = new FinalHttp();
		// Sent as a GET with FinalHttp's default timeout, unlike the login POSTs.
		fh.get("https://api.service.example/Api/Users/getWeiXin/",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						closeProgressDialog();
						NumberEntity numberEntity = JsonUtil.json2Bean(t.toString(),
								NumberEntity.class);
							if(numberEntity.getStatusCode().contains("200")){
								
								// The count reported by the server, not the list size. It both
								// chooses the branch below and is passed on as the "number" extra.
								int number = numberEntity.getWeixinSize();
								numberList = numberEntity.getWeixinList();
								// The list is turned into JSON and read back with a TypeToken,
								// giving typed NumberListEntity elements. The same JSON string is
								// what CheckNumberActivity gets as "jsonNumber".
								String data = JsonUtil.bean2Json(numberList);
								
								numberList = JsonUtil.json2List(data,
										new TypeToken<List<NumberListEntity>>() {
										});
								// flag ends true if any entry has this device's token and marking
								// "1", or if the list is empty. Each non-matching entry sets it
								// false until a match breaks the loop. For [A no match, B match],
								// it goes false and then true.
								boolean flag = true;
								for (NumberListEntity numberEn : numberList) {
									if(numberEn.getToken().equals(QualaRelUtils.getToken(DefaultQualarel.this))
											&& numberEn.getWeixinMarking().equals("1")){
										flag = true;
										break;
										
									}else{
										flag = false;
									}
								}
								
								// An empty list leaves flag true, so it always lands here. That is
								// why the later branches can read numberList.get(0).
								if (flag) {
									
									Intent intet = new Intent(DefaultQualarel.this,
											HomeActivity.class);
										intet.putExtra("number", number );
										startActivity(intet);
										finish();
										
								}else if (number > 1) {
									
									// More than one number and no match: the user picks one from
									// the full list.
									Intent intent = new Intent(DefaultQualarel.this,
											CheckNumberActivity.class);
									intent.putExtra("jsonNumber", data);
									intent.putExtra("number", number);
									intent.putExtra("obtain", false);
									startActivity(intent);
									finish();
									
								} else if (numberList.get(0).getWeixinMarking() // 跳到待认证公众号
										.equals("0")) {
									// A single number whose marking is "0" also goes to the
									// chooser, with that marking passed along.
									Intent intent = new Intent(DefaultQualarel.this,
											CheckNumberActivity.class);
									intent.putExtra("jsonNumber", data);
									intent.putExtra("obtain", false);
									intent.putExtra("number", number);
									intent.putExtra("weixinMarking", numberList.get(0).getWeixinMarking());
									startActivity(intent);
									finish();
								}else{
									
									// A single number that is not "0": only that entry's JSON is
									// handed to HomeActivity.
									NumberListEntity noListData = numberList.get(0);
									String oneData = JsonUtil.bean2Json(noListData);
				
									Intent intet = new Intent(DefaultQualarel.this,
											HomeActivity.class);
									intet.putExtra("jsonNumber", oneData);
									intet.putExtra("number", number );
									startActivity(intet);
									finish();
								}
							}
					}
				});

	}
	
	
	/**
	 * 聊天室登录
	 */
	private void requestLoginCustomer(final String userName,
			final String password) {
		// When offline, only the network dialog is shown and no request is sent.
		if (isOffline()) {
			setNetwork();
		} else {

			AjaxParams params = new AjaxParams();
			params.put("userName", userName);
			params.put("password", password);
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(15000);
			fh.post("https://api.service.example/Api/Chats/checklogin/", params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							closeProgressDialog();
							showToast("服务器异常", Contents.SHORT_SHOW);

						}

						@Override
						public void onStart() {
							super.onStart();
							// The progress dialog opened here is closed in both onSuccess and
							// onFailure.
							showProgressDialog(null, "登录中···");
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							closeProgressDialog();
							
							String result = t.toString();
							CustomerLogin user = JsonUtil.json2Bean(result,
									CustomerLogin.class); 
							
							// Any status without "200" sends the user back to manual login; no
							// message is shown for each code.
							if (user.getStatusCode().contains("200")) { 
								
								// The raw response is passed on unparsed as the "json" extra.
								Intent intent = new Intent(getApplicationContext(), ChatMainActivity.class);
								intent.putExtra("json", result);
								startActivity(intent);
								finish();
											
							} else {
								
									Intent intent = new Intent(DefaultQualarel.this, LoginActivity.class);
									startActivity(intent);
									finish();
									
								}
							}
					});
		}
	}
	 
}
