/*
 * Shows an image-and-text item in a WebView and, while the item still has a future send time, a
 * countdown with buttons to stop the send or move it to another hour. onCreate reads the intent
 * extras and the stored user JSON, then initUI sets up the views, loads the page and calls adTime.
 * adTime works out the milliseconds left and starts a one-second Timer whose ticks go through the
 * handler, which updates the shared times field on the main thread. The stop and adjust buttons
 * post to the server, and a successful adjustment rewrites times and flips flags.
 */
package com.qualarel.activity.phototxt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.entity.UserEntity;
import com.qualarel.utils.Contents;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.utils.JsonUtil;
import com.qualarel.view.TimePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTxtDetail extends BaseActivity {
	private WebView photo_txt_detail_webview;
	private String url;
	private RelativeLayout buttonLayout;
	private UserEntity user;
	private String flag;
	private LinearLayout countdownLayout; // 倒计时
	private TextView countdown_text;
	private Button stop_send_button;
	private Button adjust_time_button;
	private String imgTextId,groupName;
	private String time;
	/**
	 * Milliseconds left until the scheduled send; the handler lowers it by 1000 each tick, and a
	 * successful adjustment replaces it.
	 */
	private long times;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Current time of day in milliseconds since midnight, from hours and minutes only; both adTime
	 * and the adjustment callback subtract it from the target time.
	 */
	private long systemTime2;
	private TextView titleCenter;
	private TimePopupWindow timePopupWindow;
	/**
	 * Whole-hour choices for the time popup, parsed by splitting on the colon, so "24:00" becomes
	 * 86,400,000 ms.
	 */
	private String[] groups = new String[] {"1:00","2:00","3:00","4:00","5:00","6:00","7:00"
			,"8:00","9:00","10:00","11:00","12:00","13:00","14:00","15:00"
			,"16:00","17:00","18:00","19:00","20:00","21:00","22:00","23:00","24:00"};
	/**
	 * Picks the countdown format: true uses QualaRelUtils.getTime, and false (set after an
	 * adjustment) uses the HH:mm:ss formatter.
	 */
	private boolean flags = true;
	private String TAG = "PhotoTxtDetail";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_txt_detail);
		url = getIntent().getStringExtra("mediasrc");
		flag = getIntent().getStringExtra("flag");
		time = getIntent().getStringExtra("time");
		imgTextId = getIntent().getStringExtra("imgTextId");
		String userInfor = getSharedPreferences("USER", MODE_PRIVATE).getString("USER", null);
		if (userInfor != null) {
			user = JsonUtil.json2Bean(userInfor, UserEntity.class);
		}
		initUI();
	}
	private void initUI() {
		titleCenter = (TextView) findViewById(R.id.title_center);
		titleCenter.setText("图文详情");
		findViewById(R.id.title_left).setOnClickListener(this);
		buttonLayout = (RelativeLayout) findViewById(R.id.layoo);
		countdownLayout = (LinearLayout) findViewById(R.id.layoutt);
		countdownLayout.setVisibility(View.GONE);
		countdown_text = (TextView) findViewById(R.id.countdown_text);
		// Controls are hidden when flag is "1" or there is no imgTextId; adTime may hide them
		// again if the send time has already passed.
		if(flag.equals("1")||imgTextId.equals("")){
			buttonLayout.setVisibility(View.GONE);
			countdownLayout.setVisibility(View.GONE);
		}else{
			buttonLayout.setVisibility(View.VISIBLE);
			countdownLayout.setVisibility(View.VISIBLE);
		}
		stop_send_button = (Button) findViewById(R.id.stop_send_button);
		stop_send_button.setOnClickListener(click);
		adjust_time_button = (Button) findViewById(R.id.adjust_time_button);
		adjust_time_button.setOnClickListener(click);
		photo_txt_detail_webview = (WebView) findViewById(R.id.photo_txt_webview);
		WebSettings webSettings = photo_txt_detail_webview.getSettings();
		
		webSettings.setJavaScriptEnabled(true);// 设置能够解析Javascript
		photo_txt_detail_webview.getSettings().setUseWideViewPort(true);
		photo_txt_detail_webview.getSettings().setLoadWithOverviewMode(true);
		// 缩放
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		photo_txt_detail_webview.setWebViewClient(new WebViewClient() {
			// 跳转至其他网页不调用系统浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view keeps navigation inside this WebView rather
				// than passing it to a browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the dialog that onPageStarted opens, so every page load, redirects
				// included, shows and then clears it.
				closeProgressDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressDialog(null, "加载中···");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		photo_txt_detail_webview.loadUrl(url);
		findViewById(R.id.title_left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Runs last because it depends on the intent's time and on countdownLayout and
		// buttonLayout already being found.
		adTime();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The timer fires on a background thread, but this runs on the main thread, so the
				// views can be changed here.
				if (times > 0) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					String times1 = QualaRelUtils.getTime(times);
					// SimpleDateFormat treats its argument as epoch time in the default zone, so
					// subtracting the raw offset turns a duration such as 3,723,000 into 01:02:03.
					String times2 = sdf.format(times - TimeZone.getDefault().getRawOffset());
					if(flags==true){
						countdown_text.setText("预计发送时间还有：" + times1);
					}else{
						countdown_text.setText("预计发送时间还有：" + times2);
					}
					// Matches the timer's 1000 ms period, so one tick takes one second off.
					times -= 1000;
				} else {
					countdown_text.setText("发送时间到");
					countdownLayout.setVisibility(View.GONE);
					// Stops further ticks once the countdown reaches zero.
					timer.cancel();
				}
				break;
			}
		};
	};

	private void adTime() {
		if(time!=null){
			if(!time.equals("")){
				String systemTime1 = QualaRelUtils.getSystemTime();		
				String[] timeArr2 = systemTime1.split(":");
				// Uses only the first two colon-separated fields; for example "14:30" gives
				// 14×3,600,000 + 30×60,000 = 52,200,000.
				systemTime2 = Long.valueOf(timeArr2[0]).longValue()*3600*1000
						+ Long.valueOf(timeArr2[1]).longValue()*60*1000;
				// The time extra is read as milliseconds since midnight; with "54000000" (15:00)
				// at 14:30 this gives 1,800,000, which is 30 minutes.
				times = Long.parseLong(time) - systemTime2;
				// A time that has passed or is equal to now hides both panels, and no timer is
				// created, which is why onDestroy checks for null.
				if (times <= 0) {
					countdownLayout.setVisibility(View.GONE);
					buttonLayout.setVisibility(View.GONE);
				} else {
					timerTask = new TimerTask() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					};
					timer = new Timer();
					// A zero delay makes the first tick run at once, so the countdown text appears
					// without waiting a second.
					timer.schedule(timerTask, 0, 1000);
				}
			}
		}
	}

	/**
	 * Shared by the stop, adjust and title buttons, and also handed to TimePopupWindow.
	 */
	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.stop_send_button:
				stopSend(imgTextId,user.getUserName()); 
				break;
			case R.id.adjust_time_button:// 调整发送时间
				showTimeDialog();
				break;
			case R.id.title_left:
				onBackPressed();
				break;
			}
		}
	};
	
	/**
	 * 调整时间对话框
	 */
	private void showTimeDialog() {
		// SubmitGroupsListener handles the confirm action and reads the chosen hour back from
		// timePopupWindow.
		timePopupWindow = new TimePopupWindow(this, click, groups, new SubmitGroupsListener());
		timePopupWindow.showAtLocation((View) findViewById(R.id.adjust_time_button), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	@Override
	protected void onStop() { // 加载stop 事件 导致加载停止 dialog消失
		super.onStop();
		// Stopping the activity can halt the page load before onPageFinished is called, so the
		// dialog is closed here as well.
		closeProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A timer exists only when adTime found a positive countdown.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	private void stopSend(String mesId,String username){
		AjaxParams params = new AjaxParams();
		params.put("mesId", mesId);
		params.put("username", username);
		FinalHttp fh = new FinalHttp();
		fh.post("https://api.appserver.example/Api/Users/setStopSend", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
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
				Log.d("devlog", "t===" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// The status is matched with contains, so any value holding "200" counts as
					// success, and codes other than 200 and 500 show nothing.
					if (jsonObject.getString("statusCode").contains("200")) {
						Toast.makeText(PhotoTxtDetail.this, "停止发送请求成功", Contents.SHORT_SHOW).show();
						countdownLayout.setVisibility(View.GONE);
						buttonLayout.setVisibility(View.GONE);
					} else if(jsonObject.getString("statusCode").contains("500")) {
						Toast.makeText(PhotoTxtDetail.this, "服务器异常", Contents.SHORT_SHOW).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void adjustTime(String mesId,String date,String username){
		AjaxParams params = new AjaxParams();
		params.put("mesId", mesId);
		params.put("date", date);
		params.put("username", username);
		FinalHttp fh = new FinalHttp();
		fh.post("https://api.appserver.example/Api/Users/setImgTestDate", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
			}
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(null, "修改中···");
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				closeProgressDialog();
				Log.d(TAG, "t===" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject.getString("statusCode").contains("200")) {
						Toast.makeText(PhotoTxtDetail.this, "时间调整成功", Contents.SHORT_SHOW).show();
						// Rebuilds the target from the popup's current selection, e.g. "16:00"
						// gives 57,600,000, and subtracts the systemTime2 saved when the choice
						// was checked.
						String[] timeArr1 = timePopupWindow.getGroupName().split(":");
						long time = Long.valueOf(timeArr1[0]).longValue()*3600*1000
								+ Long.valueOf(timeArr1[1]).longValue()*60*1000;
						times = time  - systemTime2 ;
						// Switches the handler to the HH:mm:ss formatting for the rest of the
						// countdown.
						flags = false;
					} else if (jsonObject.getString("statusCode").contains("500")) {
						Toast.makeText(PhotoTxtDetail.this, "服务器异常", Contents.SHORT_SHOW).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	class SubmitGroupsListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// An empty selection shows a "nothing chosen" toast, and a null one only reports
			// groups[0]; neither of these sends a request.
			if (!"".equals(timePopupWindow.getGroupName())) {
				if (timePopupWindow.getGroupName() == null) {
					Toast.makeText(PhotoTxtDetail.this, "选择的分组:" + groups[0], 2000).show();
				} else {
					String[] timeArr1 = timePopupWindow.getGroupName().split(":");
					long time = Long.valueOf(timeArr1[0]).longValue()*3600*1000
							+ Long.valueOf(timeArr1[1]).longValue()*60*1000;
					Log.d("devlog", "time===" + time);
					String systemTime = QualaRelUtils.getSystemTime();		
					String[] timeArr = systemTime.split(":");
					long systemTime1 = Long.valueOf(timeArr[0]).longValue()*3600*1000
							+ Long.valueOf(timeArr[1]).longValue()*60*1000;
					// An hour earlier than now is rejected: at 14:30 (52,200,000), choosing
					// "14:00" (50,400,000) fails, and an equal time is allowed.
					if(time<systemTime1){
						Toast.makeText(PhotoTxtDetail.this, "请选择正确的时间段", 2000).show();
					}else{
						// Saved so that the success callback measures the new countdown from the
						// same moment used in this check.
						systemTime2 = systemTime1;
						adjustTime(imgTextId, timePopupWindow.getGroupName(), user.getUserName());
						Log.d(TAG, "id-===" + imgTextId);
					}
				}
			} else {
				Toast.makeText(PhotoTxtDetail.this, "什么也没选择", 2000).show();
			}
			// The popup is dismissed on every branch, whether the choice was accepted or not.
			timePopupWindow.dismiss();
		}
	}

	/******************************************* 以下方法重写 **************************************************/
		
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so each visible period of this screen is
		// recorded once.
		MobclickAgent.onPageStart("图文详情页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("图文详情页");
		MobclickAgent.onPause(this);
	}

}
