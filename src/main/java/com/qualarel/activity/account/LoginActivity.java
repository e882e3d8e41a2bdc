/*
 * Runs the login screen, with a main form for the primary account and a bottom-sheet dialog for
 * two other login kinds, chosen by the isWho mode (0 main form, 1 sku dialog, 2 customer-service
 * dialog). Each click checks the typed fields on the device and then posts them to a check-login
 * endpoint. requestLogin handles modes 0 and 1 and then calls getPublicNumber, which opens
 * CheckNumberActivity or HomeActivity and stores the user and the chosen account in shared
 * preferences. Customer-service login goes through requestLoginCustomer and loginke, or through
 * requestLoginCisKeep when saved credentials exist. Response callbacks read isWho when they arrive
 * to decide which fields to clear.
 */
package com.qualarel.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.activity.chat.ChatMainActivity;
import com.qualarel.activity.home.CheckNumberActivity;
import com.qualarel.activity.home.HomeActivity;
import com.qualarel.entity.CustomerLogin;
import com.qualarel.entity.NumberEntity;
import com.qualarel.entity.NumberListEntity;
import com.qualarel.entity.UserEntity;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.utils.Contents;
import com.qualarel.utils.JsonUtil;
import com.qualarel.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends BaseActivity {
	private EditText userName_edit,password_edit,otherUser_edit,otherPassword_edit;
	private TextView sku_login,customer_login,title_center;
	private String userName, password,TAG="LoginActivity";
	private UserEntity user;
	private Button loginBtn;
	private LinearLayout closeBtn;
	private Button otherLoginBtn,cbutton;
	/**
	 * Login mode: 0 is the main form, 1 the sku dialog, 2 the customer-service dialog. The
	 * response handlers read the value current at the time the response arrives, not the value at
	 * the time the request was sent.
	 */
	private int isWho = 0;
	private Dialog dialog;
	/**
	 * Account list from the most recent getWeixin response, kept in a field so the success
	 * branches can serialize it into intents and preferences.
	 */
	private List<NumberListEntity> numberList;
	/**
	 * Allows the automatic login with saved customer-service credentials; requestLoginCisKeep
	 * clears it when the server rejects them, so the next showDialog call builds the form instead
	 * of sending the request again.
	 */
	private boolean isKee=true;
	private boolean isSpace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setNetwork();
		initUI();
		// Runs after initUI, so an activity launched with the customerLogin action opens the
		// customer-service flow on top of the fully built main layout.
		getIntnet();

	}

	private void initUI() {
		loginBtn = (Button) findViewById(R.id.login_button);
		loginBtn.setOnClickListener(this);

		sku_login = (TextView) findViewById(R.id.sku_login);
		// setFlags replaces the whole paint flag set, so this text is drawn with the underline
		// flag only.
		sku_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		sku_login.setOnClickListener(this);

		customer_login = (TextView)findViewById(R.id.customer_login);
		customer_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		customer_login.setOnClickListener(this);

		
		View view= findViewById(R.id.content_layout);
		// An alpha of 100 out of 255 makes the content background partly transparent.
		view.getBackground().setAlpha(100);

		userName_edit = (EditText) findViewById(R.id.user_name_edit);
		// The watcher clears the password whenever the caret in the username field ends up at the
		// start.
		userName_edit.addTextChangedListener(mTextWatcher);
		password_edit = (EditText) findViewById(R.id.password_edit);
	}

	private void getIntnet() {
		// The customerLogin action starts the activity directly in customer-service mode, so the
		// saved-credential path in showDialog can run at once.
		if ("customerLogin".equals(getIntent().getAction())) {
			isWho = 2;
			showDialog();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Dismisses the dialog and goes back to the main-form mode; when the activity was launched
		// for customer login, it also finishes and returns to the caller.
		case R.id.close_button:
			dialog.dismiss();
			isWho = 0;
			String result= getIntent().getAction();
			if("customerLogin".equals(result)){
				finish();
			}
			break;
			
		// Unlike the close button, this one dismisses the dialog without finishing the activity,
		// even after a customerLogin launch.
		case R.id.cbutton:
			dialog.dismiss();
			isWho = 0;
			break;
			
		// The dialog's login button reads the dialog fields, and the validation depends on the
		// current mode.
		case R.id.other_login_button:
			userName = otherUser_edit.getText().toString().trim();
			password = otherPassword_edit.getText().toString().trim();
			if ("".equals(userName) || userName == null) {
				Toast.makeText(LoginActivity.this, "请输入用户名",
						Contents.SHORT_SHOW).show();
				break;
			}
			if ("".equals(password) || password == null) {
				Toast.makeText(LoginActivity.this, "请输入密码",
						Contents.SHORT_SHOW).show();
				break;
			}
			// Mode 1 accepts letters and digits, an email address or a name with symbols, and
			// sends loginMarking "1". The trimmed password must be 6 to 16 characters, so "abc12"
			// (5) is rejected.
			if (isWho == 1) {
				if (QualaRelUtils.isLetterOrNumber(userName)
						|| QualaRelUtils.isEmail(userName)
						|| QualaRelUtils.isHaveSymbol(userName)) {
					if (password.length() >= 6 && password.length() <= 16) {
						requestLogin(userName, password, "1");
					} else {
						Toast.makeText(LoginActivity.this,
								"密码长度应在6-16位之间", Contents.SHORT_SHOW)
								.show();
					}
				} else {
					Toast.makeText(LoginActivity.this, "用户名格式不正确",
							Contents.SHORT_SHOW).show();
				}
			}else { 
				if (isSpace) {
					showToast("密码不能包括空格",2000);
				}else {
					// Mode 2 skips the length checks; requestLoginCustomer checks the password for
					// spaces itself.
					requestLoginCustomer(userName,password);
				}
			}
			break;
		case R.id.login_button:
			// Resets the mode to 0 so that the response handlers clear the main-form fields.
			isWho = 0;
			userName = userName_edit.getText().toString().trim();
			password = password_edit.getText().toString().trim();
			if ("".equals(userName) || userName == null) {
				Toast.makeText(LoginActivity.this, "请输入用户名",
						Contents.SHORT_SHOW).show();
				break;
			}
			if ("".equals(password) || password == null) {
				Toast.makeText(LoginActivity.this, "请输入密码",
						Contents.SHORT_SHOW).show();
				break;
			}

			// The username must have 4 to 14 characters inclusive after trimming; "abc" (3) or a
			// 15-character name is rejected here.
			if (userName.length() >= 4 && userName.length() <= 14) {
				if (QualaRelUtils.isUserName(userName)
						|| QualaRelUtils.isEmail(userName)) {
					if (password.length() >= 6 && password.length() <= 16) {
						// The main form sends loginMarking "2".
						requestLogin(userName, password, "2");
					} else {
						Toast.makeText(LoginActivity.this,
								"密码长度应在6-16位之间", Contents.SHORT_SHOW)
								.show();
					}
				} else {
					Toast.makeText(LoginActivity.this, "用户名格式不正确",
							Contents.SHORT_SHOW).show();
				}
			} else {
				Toast.makeText(LoginActivity.this, "用户名长度在4-16位之间",
						Contents.SHORT_SHOW).show();
			}
			break;

		case R.id.sku_login:
			isWho = 1;
			showDialog();
			break;

		case R.id.customer_login:
			isWho = 2;
			showDialog();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; returning false reports every key, back included, as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session and page tracking, paired with the matching calls in onPause under the
		// same page name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("帮微登录");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("帮微登录");
	}

	private void showDialog() {
		String cUserName=PreferencesUtils.getString(this, "cUserName");
		String cPassword=PreferencesUtils.getString(this, "cPassword");
		// The automatic login runs only in mode 2, while isKee is still true and both saved values
		// are non-null. Otherwise a new Dialog is built on each call, and the view fields are
		// replaced with that dialog's views.
		if(isWho==2&&isKee&&cUserName!=null&&cPassword!=null){
			requestLoginCisKeep(cUserName,cPassword);
		}else {
			dialog = new Dialog(this, R.style.mydialog);
			dialog.setContentView(R.layout.other_login);
			WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
			// setParams makes the dialog full width and as tall as the screen below the status
			// bar.
			setParams(lay);
			dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
			dialog.show();
			
			
			otherUser_edit = (EditText) dialog
					.findViewById(R.id.other_user_name_edit);
			otherUser_edit.addTextChangedListener(textWatcher);
			otherPassword_edit = (EditText) dialog
					.findViewById(R.id.other_password_edit);
			title_center = (TextView) dialog.findViewById(R.id.title_center);
			// The dialog title follows the mode; in mode 0 the layout's default title stays.
			if (isWho == 1) {
				title_center.setText("单品通登录");
			} else if (isWho == 2) {
				title_center.setText("微客服登录");
			}
			otherLoginBtn = (Button) dialog.findViewById(R.id.other_login_button);
			otherLoginBtn.setOnClickListener(this);
			closeBtn = (LinearLayout) dialog.findViewById(R.id.close_button);
			closeBtn.setOnClickListener(this);
			cbutton = (Button) dialog.findViewById(R.id.cbutton);
			cbutton.setOnClickListener(this);
		}
		
	}

	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		// Screen height minus the top of the visible frame, which is the status bar height. For
		// example, 1920 − 72 gives a height of 1848 px.
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}

	private void requestLogin(final String userName, final String password,
			String loginMarking) {
		final AjaxParams params = new AjaxParams();
		params.put("userName", userName);
		params.put("password", password);
		params.put("loginMarking", loginMarking);
		FinalHttp fh = new FinalHttp();
		// 5 second timeout for this request.
		fh.configTimeout(5000);
		fh.post("https://api.loginhub.example/Api/Users/checklogin", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
						Toast.makeText(LoginActivity.this, "服务器异常",
								Contents.SHORT_SHOW).show();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(null, "登录中···");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						closeProgressDialog();
						Log.d(TAG, "t===" + t.toString());
						user = JsonUtil.json2Bean(t.toString(),
								UserEntity.class);
						// Status codes are matched with contains and tested in the order 200, 401,
						// 402, 403, 500. A status string that contains several codes takes the
						// first branch, and one that contains none shows nothing.
						if (user.getStatusCode().contains("200")) {
							if (isWho == 0 || isWho == 1) {
								// The public-account lookup reads user and the userName and
								// password fields, so user must stay set until that lookup's
								// response arrives.
								getPublicNumber(userName);
							}
							// This runs before the lookup's callback, which fires later on the UI
							// thread, so the user JSON it stores carries this member id.
							if (isWho == 0) {
								user.setMember_id("0");
							} else if (isWho == 1) {
								user.setMember_id("1");
							}
							Toast.makeText(LoginActivity.this, "登录成功",
									Contents.SHORT_SHOW).show();
						} else if (user.getStatusCode().contains("401")) {
							Toast.makeText(LoginActivity.this, "用户名或密码错误,请重新输入",
									Contents.SHORT_SHOW).show();
							if (isWho == 0) {
								userName_edit.setText("");
								password_edit.setText("");
							} else {
								otherUser_edit.setText("");
								otherPassword_edit.setText("");
							}
						} else if (user.getStatusCode().contains("402")) {
							// On the main form, an unregistered account clears the fields and
							// opens registration; the dialog instead shows a message that depends
							// on whether the name looks like a phone number.
							if (isWho == 0) {
								userName_edit.setText("");
								password_edit.setText("");
								Intent intent = new Intent(LoginActivity.this,RegistActivity.class);
								startActivity(intent);
							} else {
								if (QualaRelUtils.isPhone(userName)) {
									Toast.makeText(
											LoginActivity.this,
											"抱歉，该手机号还未注册，请先注册",
											Contents.SHORT_SHOW).show();
								} else {
									Toast.makeText(LoginActivity.this,
											"请输入正确的单品通账号",
											Contents.SHORT_SHOW).show();
								}
								otherUser_edit.setText("");
								otherPassword_edit.setText("");
							}
						} else if (user.getStatusCode().contains("403")) {
							Toast.makeText(LoginActivity.this, "您暂无使用权限，需先升级为单品通会员",Contents.SHORT_SHOW).show();
							// For this status, only the dialog fields are cleared; the main form
							// keeps its input.
							if (isWho != 0) {
								otherUser_edit.setText("");
								otherPassword_edit.setText("");
							}
						} else if (user.getStatusCode().contains("500")) {
							Toast.makeText(LoginActivity.this, "服务器异常",
									Contents.SHORT_SHOW).show();
						}
					}
				});
	}

	private void getPublicNumber(String username) {
		AjaxParams params = new AjaxParams();
		params.put("userName", username);
		FinalHttp fh = new FinalHttp();
		// No timeout is configured here, so the library's default applies.
		fh.get("https://api.loginhub.example/Api/Users/getWeiXin/", params,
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
						showProgressDialog(null, "加载中···");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						closeProgressDialog();
						Log.d(TAG, "gongzhonghao===" + t.toString());
						NumberEntity numberEntity = JsonUtil.json2Bean(
								t.toString(), NumberEntity.class);

						if (numberEntity.getStatusCode().contains("200")) {
							int number = numberEntity.getWeixinSize();
							numberList = numberEntity.getWeixinList();
							// No linked accounts: CheckNumberActivity opens with obtain=true. The
							// user is not stored and this activity stays open.
							if (number == 0) {
								Intent intent = new Intent(LoginActivity.this,
										CheckNumberActivity.class);
								intent.putExtra("obtain", true);
								intent.putExtra("number", number);
								startActivity(intent);
							} else {
								// These are the activity's userName and password fields from the
								// last click, not this method's argument.
								user.setUserName(userName);
								user.setPassWord(password);

								SharedPreferences sharedPreferences = getSharedPreferences(
										"USER", MODE_PRIVATE);
								Editor editor = sharedPreferences.edit();
								{
									String userInfor = sharedPreferences
											.getString("USER", null);
									if (userInfor != null) {
										editor.remove("USER");
									}
									editor.putString("USER",
											JsonUtil.bean2Json(user));
									editor.commit();
								}
								// With more than one account, the user picks one in
								// CheckNumberActivity from the serialized list, and this activity
								// finishes.
								if (number > 1) {
									Intent intent = new Intent(
											LoginActivity.this,
											CheckNumberActivity.class);
									String data = JsonUtil
											.bean2Json(numberList);
									intent.putExtra("jsonNumber", data);
									intent.putExtra("obtain", false);
									intent.putExtra("number", number);
									startActivity(intent);
									finish();
								} else {
									// With exactly one account whose marking is "0",
									// CheckNumberActivity gets the marking, and the USER entry
									// saved just above is removed again. This activity stays open.
									if (numberList.get(0).getWeixinMarking()
											.equals("0")) {
										Intent intent = new Intent(
												LoginActivity.this,
												CheckNumberActivity.class);
										String data = JsonUtil
												.bean2Json(numberList);
										intent.putExtra("jsonNumber", data);
										intent.putExtra("obtain", false);
										intent.putExtra("number", number);
										intent.putExtra("weixinMarking",
												numberList.get(0)
														.getWeixinMarking());
										startActivity(intent);
										SharedPreferences sharedPreferences1 = getSharedPreferences(
												"USER", MODE_PRIVATE);
										Editor editor1 = sharedPreferences1
												.edit();
										{
											String userInfor1 = sharedPreferences1
													.getString("USER", null);
											if (userInfor1 != null) {
												editor1.remove("USER");
												editor1.commit();
											}
										}
									} else {
										// Otherwise the single account is stored under WEIXIN and
										// passed to HomeActivity as JSON, and this activity
										// finishes.
										NumberListEntity noListData = numberList
												.get(0);
										SharedPreferences sharedPreferences2 = getSharedPreferences(
												"WEIXIN", MODE_PRIVATE);
										Editor editor2 = sharedPreferences2
												.edit();
										{
											String userInfor = sharedPreferences2
													.getString("WEIXIN", null);
											if (userInfor != null) {
												editor2.remove("WEIXIN");
												noListData
														.setCompanyName(noListData
																.getCompanyName());
												noListData.setWxname(noListData
														.getWxname());
												noListData.setHeaderpic(noListData
														.getHeaderpic());
												noListData
														.setWeixinMarking(noListData
																.getWeixinMarking());
											}
											editor2.putString("WEIXIN",
													JsonUtil.bean2Json(noListData));
											editor2.commit();
										}
										String oneData = JsonUtil
												.bean2Json(noListData);
										Intent intet = new Intent(
												LoginActivity.this,
												HomeActivity.class);
										intet.putExtra("jsonNumber", oneData);
										intet.putExtra("number", number);
										startActivity(intet);
										finish();
									}
								}
							}
						}
					}

				});
	}

	private void requestLoginCustomer(final String userName, final String password) {
		// When offline, no request is sent and setNetwork is called instead.
		if (isOffline()) {
			setNetwork();
		}else {
			// Passwords that fail formalRegex are refused with the no-spaces message before any
			// request is sent.
			if (!QualaRelUtils.formalRegex(password)) {
				showToast("密码不能包括空格", 2000);
				return;
			}else {
				AjaxParams params = new AjaxParams();
				params.put("userName", userName);
				params.put("password", password);
				FinalHttp fh = new FinalHttp();
				// 10 second timeout, double the 5 seconds used by requestLogin.
				fh.configTimeout(1000 * 10);
				fh.post("https://api.loginhub.example/Api/Chats/checklogin/", params,
						new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								closeProgressDialog();
								showToast("服务器异常",Contents.SHORT_SHOW);
							}

							@Override
							public void onStart() {
								super.onStart();
								showProgressDialog(null, "登录中···");
							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								closeProgressDialog();
								String result = t.toString();
								loginke(result);
							}
					
						});
			}
		}
	}
	
	/**
	 * Handles the customer-service login response. Status codes are checked by substring in the
	 * order 200, 201, 400/401, 402, 500, and any other code is shown to the user.
	 */
	private void loginke(String result) {
		CustomerLogin user=JsonUtil.json2Bean(result, CustomerLogin.class);
		String statusCode=user.getStatusCode();
			if (statusCode.contains("200")) {
				// Token rule: if no local token is stored, any server token is accepted; otherwise
				// the two must match. For example, a local "abc" with a server "xyz" shows the "no
				// such agent" message and stays on this screen.
				String token = QualaRelUtils.getToken(this);
				boolean isTrue = false;
				if (!TextUtils.isEmpty(token)) {
					if (token.equals(user.getData().getToken())) {
						isTrue = true;
					}
				}else {
					isTrue =  true;
				}
				if (!TextUtils.isEmpty(token)&&!token.equals(user.getData().getToken())) {
					showToast("该公众号下不存在这个客服", 2000);
					return;
				}
				if (isTrue) {
					showToast("登录成功",Contents.SHORT_SHOW);
					// Saves the credentials so that a later customer-service launch can log in
					// automatically through showDialog.
					PreferencesUtils.putString(this, "cUserName", userName);
					PreferencesUtils.putString(this, "cPassword", password);
					PreferencesUtils.putString(this, "CusLoginType", "la");
					Intent intent = new Intent(getApplicationContext(),ChatMainActivity.class);
					intent.putExtra("json", result);
					startActivity(intent);
					finish();
				}
				
			}else if (statusCode.contains("201")){
				// Status 201 picks a message by gid: 2 means the trial has expired, 3 means no
				// permission, and 4 or 5 mean the subscription has expired. Any other gid shows an
				// empty toast.
				String showMsg="";
				String gid = user.getData().getGid();
				if (gid.equals("2")) {
					showMsg="你的试用已经到期，你的权限无法使用该功能。";
				}else if(gid.equals("3")) {
					showMsg="你的权限无法使用该功能。";
				}else if (gid.equals("4")) {
					showMsg="你的帮微权限已到期，请尽快续费使用该功能，对您造成的不便请谅解。";
				}else if (gid.equals("5")) {
					showMsg="你的帮微权限已到期，请尽快续费使用该功能，对您造成的不便请谅解。";
				}
				showToast(showMsg, 5000);
			}else if (statusCode.contains("400")||statusCode.contains("401")) {
				showToast("用户名或密码错误,请重新输入",Contents.SHORT_SHOW);
				// The fields cleared depend on the mode: mode 0 clears the main form, any other
				// mode clears the dialog.
				if (isWho == 0) {
					userName_edit.setText("");
					password_edit.setText("");
				} else {
					otherUser_edit.setText("");
					otherPassword_edit.setText("");
				}
			}else if (statusCode.contains("402")) {
				// Status 402 always clears the dialog fields, whatever the mode.
				otherUser_edit.setText("");
				otherPassword_edit.setText("");
				showToast("用户不存在",Contents.SHORT_SHOW);
			}else if (statusCode.contains("500")) {
				showToast("服务器异常500",Contents.SHORT_SHOW);
			}else {
				// Unrecognized codes are prefixed to the server-error message.
				showToast(statusCode+"服务器异常",Contents.SHORT_SHOW);
			}
			
		}

	// Logs in with the saved customer-service credentials; shows the login dialog if they are rejected.
	private void requestLoginCisKeep(final String userName, final String password) {
		// When offline, nothing is sent and the saved credentials are kept.
		if (isOffline()) {
			setNetwork();
		}else {
				AjaxParams params = new AjaxParams();
				params.put("userName", userName);
				params.put("password", password);
				FinalHttp fh = new FinalHttp();
				fh.configTimeout(1000 * 10);
				fh.post("https://api.loginhub.example/Api/Chats/checklogin/", params,
						new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// This path shows no progress dialog, so a failure only shows a
								// toast.
								showToast("服务器异常",Contents.SHORT_SHOW);
							}
							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								String result = t.toString();
								CustomerLogin user=JsonUtil.json2Bean(result, CustomerLogin.class);
								String statusCode=user.getStatusCode();
								String token = QualaRelUtils.getToken(LoginActivity.this);
								
								if (statusCode.contains("200")) {
									// Same token rule as in loginke: accept when no local token is
									// stored or when the tokens match; otherwise report that no
									// such agent exists.
									if (!TextUtils.isEmpty(token)&&token.equals(user.getData().getToken())) {
										rlcIsKeep(result, userName, password);
									}else if (TextUtils.isEmpty(token)) {
										rlcIsKeep(result, userName, password);
									}else if(!TextUtils.isEmpty(token)&&!token.equals(user.getData().getToken())) {
										showToast("该公众号下不存在这个客服", 2000);
									}
								}else if (statusCode.contains("201")){
									String showMsg="";
									String gid = user.getData().getGid();
									if (gid.equals("2")) {
										showMsg="你的试用已经到期，你的权限无法使用该功能。";
									}else if(gid.equals("3")) {
										showMsg="你的权限无法使用该功能。";
									}else if (gid.equals("4")) {
										showMsg="你的帮微权限已到期，请尽快续费使用该功能，对您造成的不便请谅解。";
									}else if (gid.equals("5")) {
										showMsg="你的帮微权限已到期，请尽快续费使用该功能，对您造成的不便请谅解。";
									}
									showToast(showMsg, 5000);
								}else {
									// For any status other than 200 or 201, isKee is cleared
									// before showDialog, so re-entering it builds the login form
									// instead of repeating this request.
									isKee=false;
									showDialog();
								}
								
							}
					
						});
		}
	}
	
	/**
	 * Shared success step for the saved-credential login. It saves the credentials and the login
	 * type again, passes the raw response JSON to ChatMainActivity and finishes this activity.
	 */
	private void rlcIsKeep(String result, String userName, String password) {
		PreferencesUtils.putString(this, "cUserName", userName);
		PreferencesUtils.putString(this, "cPassword", password);
		PreferencesUtils.putString(this, "CusLoginType", "la");
		Intent intent = new Intent(getApplicationContext(),ChatMainActivity.class);
		intent.putExtra("json", result);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Clears the main password whenever an edit leaves the caret at position 0. For example,
	 * deleting the "a" in "abc" with the caret after it leaves "bc" and still clears the password.
	 * A value of -1, meaning no selection, also clears it.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = userName_edit.getSelectionStart();
			if (editStart <= 0) {
				password_edit.setText("");
			}
		}
	};
	
	
	/**
	 * Same rule for the dialog: an edit that leaves the caret at the start of the username field
	 * clears the dialog's password field.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		private int editStart;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = otherUser_edit.getSelectionStart();
			if (editStart <= 0) {
				otherPassword_edit.setText("");
			}
		}
	};
}
