/*
 * Chat login screen. It checks the typed username and password, posts them, and passes the
 * response to loginke. On "200", loginke checks the returned token against the device token, saves
 * the credentials and customer details to preferences, and opens ChatMainActivity. Other status
 * codes become toasts. DefaultQualarel later reads the saved cUserName and cPassword to log in
 * automatically. The screen finishes itself on close, cbutton, back and onStop, so it never stays
 * behind another screen.
 */
package com.qualarel.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.activity.chat.ChatMainActivity;
import com.qualarel.entity.CustomerLogin;
import com.qualarel.entity.Data;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.utils.Contents;
import com.qualarel.utils.JsonUtil;
import com.qualarel.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CustomerLoginDialog extends BaseActivity {
	
	/**用户界面**/
	private Button cbutton;
	private Button otherLoginBtn;
	private LinearLayout closeBtn;
	private EditText otherUser_edit;
	private EditText otherPassword_edit;
	
	// 用户名密码
	private String userName;
	/**
	 * userName and password hold the trimmed input from the last login press. loginke saves these
	 * fields, not the request's arguments.
	 */
	private String password;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_login);
		Init();
		
		
	}


	private void Init() {
		
		// Binds BaseActivity's public title_center field for this layout.
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("微客服登录");
		otherLoginBtn = (Button) findViewById(R.id.other_login_button);
		otherLoginBtn.setOnClickListener(this);
		closeBtn = (LinearLayout) findViewById(R.id.close_button);
		closeBtn.setOnClickListener(this);
		cbutton = (Button) findViewById(R.id.cbutton);
		cbutton.setOnClickListener(this);
		otherUser_edit = (EditText) findViewById(R.id.other_user_name_edit);
		otherPassword_edit = (EditText) findViewById(R.id.other_password_edit);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		new Intent();
		switch (v.getId()) {
		case R.id.close_button:
			finish();
			break;
		case R.id.cbutton:
			finish();
			break;
		case R.id.other_login_button: 
			
			userName = otherUser_edit.getText().toString().trim();
			password = otherPassword_edit.getText().toString().trim();
			// toString().trim() never gives null here, so the empty-string test is what rejects
			// input. The username is checked before the password.
			if("".equals(userName)  || userName == null){ 
				showToast("请输入用户名", Contents.SHORT_SHOW);
				
			}else if("".equals(password)  || password == null){
				showToast("请输入密码", Contents.SHORT_SHOW);
			}else{
				requestLoginCustomer(userName, password);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 点击物理 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CustomerLoginDialog.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing in onStop closes this screen whenever it is hidden, including after it starts
		// ChatMainActivity or when the user leaves the app.
		finish();
	}
	
	/** 微客服登录 **/
	private void requestLoginCustomer(final String userName,
			final String password) {
		if (isOffline()) {
			setNetwork();
		} else {
			// A password that fails QualaRelUtils.formalRegex is never sent; the user gets the
			// no-spaces message instead.
			if(QualaRelUtils.formalRegex(password)){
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
								showProgressDialog(null,"登录中···");
							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								closeProgressDialog();
								String result = t.toString();
								loginke(result);
								
							}
						});
			}else{
				showToast("密码不能包括空格", 2000);
			}
		}
	}
	
	
	/** 客服登录返回的状态码  **/
	private void loginke(final String  result){
		
		CustomerLogin user = JsonUtil.json2Bean(result,
				CustomerLogin.class); 
		String statusCode = user.getStatusCode();
		
		if (statusCode.contains("200")) { 
			
			boolean isTrue = false;
			// An empty local token accepts any response. A matching token is accepted. A different
			// non-empty token is refused with a toast, and the user stays on this screen. Example:
			// local "abc" with response "abc" logs in; with "xyz" it is refused.
			String token = QualaRelUtils.getToken(this);
			
			if(!TextUtils.isEmpty(token) && token.equals(user.getData().getToken())){
				isTrue = true;
				
			}else if(TextUtils.isEmpty(token)){
				
				isTrue = true;
				
			}else if(!TextUtils.isEmpty(token) && !token.equals(user.getData().getToken())){
				
				showToast("该公众号下不存在这个客服", 2000);
			}else{
				isTrue = true;
			}
			
			if(isTrue){
				showToast("登录成功", Contents.SHORT_SHOW);		
				// These preference keys are what DefaultQualarel.event reads on the next launch
				// for automatic chat login.
				PreferencesUtils.putString(this, "cUserName", userName);
				PreferencesUtils.putString(this, "cPassword", password);
				PreferencesUtils.putString(this, "CusLoginType", "cld"); // 判断 是否是 自己公众号 还是第三方公众号
				
				Data data = user.getData();
				PreferencesUtils.putString(this, "uid", data.getCustomerId());
				PreferencesUtils.putString(this, "customerLogo", data.getCustomerLogo());
				PreferencesUtils.putString(this, "customerName", data.getCustomerName());
				PreferencesUtils.putString(this, "token", data.getToken());
				
				Intent intent = new Intent(getApplicationContext(), ChatMainActivity.class);
				intent.putExtra("json", result);
				startActivity(intent);
							finish();
			}
						
			
		} else if(statusCode.contains("201")){
			String showMsg = "";
			// A gid outside "2" to "5" leaves showMsg empty, and the toast is still shown.
			String gid = user.getData().getGid(); // 2 3 4 5
			if(gid.equals("2")){
				showMsg = "你的试用已经到期，你的权限无法使用该功能。";
			}else if(gid.equals("3")){
				showMsg =  "你的权限无法使用该功能。";
			}else if(gid.equals("4")){
				showMsg = "你的帮微权限已到期，请尽快续费使用该功能，对您造成的不便请谅解。";
			}else if(gid.equals("5")){
				showMsg = "你的帮微权限已到期，请尽快续费使用该功能，对您造成的不便请谅解。";
			}
			showToast(showMsg, 5000);
		} else if(statusCode.contains("400") || 
				user.getStatusCode().contains("401")){
			// Both 400 and 401 clear both fields so the user types them again.
			showToast("用户名或密码错误,请重新输入", Contents.SHORT_SHOW);
			otherUser_edit.setText("");
			otherPassword_edit.setText("");
				
		} else if (statusCode.contains("402")) {
			otherUser_edit.setText("");
			otherPassword_edit.setText("");
			showToast("用户不存在", Contents.SHORT_SHOW);
		
		} else if (statusCode.contains("500")) {
			
			showToast("服务器异常500", Contents.SHORT_SHOW);
		}else{
			// Any other status is shown with its code in front of the message.
			showToast(statusCode + "服务器异常", Contents.SHORT_SHOW);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Page start and end are paired under the same name in onResume and onPause, because
		// DefaultQualarel turned off automatic activity tracking.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("微客服登录");
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("微客服登录");
		MobclickAgent.onPause(this);
		
	}
	
}
