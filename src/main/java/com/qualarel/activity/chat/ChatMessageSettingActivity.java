/*
 * Lets the user toggle three stored message-alert switches (notification, sound and vibrate), each
 * saved as a boolean under NsgNotification, NsgSound or NsgVibrate through PreferencesUtils. Each
 * switch is drawn as a pair of open and closed icons, and the pair's visible icon, not the stored
 * value, decides which way a tap flips it. onCreate binds the views, then InitData paints the
 * pairs from preferences. setLlVisible runs last on load and after each sound or vibrate tap, and
 * forces the notification pair to off and hides ll_view when sound and vibrate are both off.
 */
package com.qualarel.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;

public class ChatMessageSettingActivity extends BaseActivity implements View.OnClickListener {
	/**  消息提醒设定页 **/
	private TextView tv_title_bar;
	private Button btn_back;
	private RelativeLayout rl_switch_notification, rl_switch_sound, rl_switch_vibrate;
	/**
	 * Each open/closed pair must keep exactly one icon visible, because onClick reads the open
	 * icon's visibility to decide the current state.
	 */
	private ImageView iv_switch_open_notification, iv_switch_close_notification, iv_switch_open_sound,
			iv_switch_close_sound, iv_switch_open_vibrate, iv_switch_close_vibrate;

	/**
	 * The notification switch hides this panel with INVISIBLE, so it keeps its space, while
	 * setLlVisible hides it with GONE.
	 */
	private LinearLayout ll_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_msg_setting);
		Init();
		InitData();
	}

	private void Init() {
		tv_title_bar = (TextView) findViewById(R.id.tv_title_bar);
		tv_title_bar.setText("提醒设置");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		rl_switch_notification = (RelativeLayout) findViewById(R.id.rl_switch_notification);
		rl_switch_sound = (RelativeLayout) findViewById(R.id.rl_switch_sound);
		rl_switch_vibrate = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);
		rl_switch_notification.setOnClickListener(this);
		rl_switch_sound.setOnClickListener(this);
		rl_switch_vibrate.setOnClickListener(this);

		iv_switch_open_notification = (ImageView) findViewById(R.id.iv_switch_open_notification);
		iv_switch_close_notification = (ImageView) findViewById(R.id.iv_switch_close_notification);
		iv_switch_open_sound = (ImageView) findViewById(R.id.iv_switch_open_sound);
		iv_switch_close_sound = (ImageView) findViewById(R.id.iv_switch_close_sound);
		iv_switch_open_vibrate = (ImageView) findViewById(R.id.iv_switch_open_vibrate);
		iv_switch_close_vibrate = (ImageView) findViewById(R.id.iv_switch_close_vibrate);

		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		
	}

	private void InitData() {
		Boolean flag_notify = PreferencesUtils.getBoolean(getApplicationContext(), "NsgNotification");
		Boolean flag_voice = PreferencesUtils.getBoolean(getApplicationContext(), "NsgSound");
		Boolean flag_vibrate = PreferencesUtils.getBoolean(getApplicationContext(), "NsgVibrate");

		if (flag_notify) {
			iv_switch_open_notification.setVisibility(View.VISIBLE);
			iv_switch_close_notification.setVisibility(View.INVISIBLE);
		} else {
			iv_switch_open_notification.setVisibility(View.INVISIBLE);
			iv_switch_close_notification.setVisibility(View.VISIBLE);
		}
		
		// Reads the same key again through the activity context; when it is true the panel is
		// shown, otherwise the panel keeps whatever visibility the layout gives it.
		boolean nb = PreferencesUtils.getBoolean(this, "NsgNotification");
		if(nb) {
			ll_view.setVisibility(View.VISIBLE);
		}

		if (flag_voice) {
			iv_switch_open_sound.setVisibility(View.VISIBLE);
			iv_switch_close_sound.setVisibility(View.INVISIBLE);
		} else {
			iv_switch_open_sound.setVisibility(View.INVISIBLE);
			iv_switch_close_sound.setVisibility(View.VISIBLE);
		}

		if (flag_vibrate) {
			iv_switch_open_vibrate.setVisibility(View.VISIBLE);
			iv_switch_close_vibrate.setVisibility(View.INVISIBLE);
		} else {
			iv_switch_open_vibrate.setVisibility(View.INVISIBLE);
			iv_switch_close_vibrate.setVisibility(View.VISIBLE);
		}
		
		// Runs after the three pairs are painted so it can override the notification pair:
		// NsgNotification true with NsgSound and NsgVibrate both false loads with notification
		// shown as off and the panel gone.
		setLlVisible();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_switch_notification: // 消息通知
			// A visible open icon means the switch is on, so this tap turns it off; the preference
			// write follows the icon change so the two agree.
			if (iv_switch_open_notification.getVisibility() == View.VISIBLE) {

				iv_switch_open_notification.setVisibility(View.INVISIBLE);
				iv_switch_close_notification.setVisibility(View.VISIBLE);
				// 保存到配置信息
				PreferencesUtils.putBoolean(getApplicationContext(), "NsgNotification", false);
				ll_view.setVisibility(View.INVISIBLE);
			} else {
				iv_switch_open_notification.setVisibility(View.VISIBLE);
				iv_switch_close_notification.setVisibility(View.INVISIBLE);
				PreferencesUtils.putBoolean(getApplicationContext(), "NsgNotification", true);
				ll_view.setVisibility(View.VISIBLE);

			}

			break;
		case R.id.rl_switch_sound: // 声音
			if (iv_switch_open_sound.getVisibility() == View.VISIBLE) {
				iv_switch_open_sound.setVisibility(View.INVISIBLE);
				iv_switch_close_sound.setVisibility(View.VISIBLE);
				PreferencesUtils.putBoolean(getApplicationContext(), "NsgSound", false);
			} else {
				iv_switch_open_sound.setVisibility(View.VISIBLE);
				iv_switch_close_sound.setVisibility(View.INVISIBLE);
				PreferencesUtils.putBoolean(getApplicationContext(), "NsgSound", true);
			}
			// Rechecked after every sound change: turning sound off while vibrate is already off
			// hides the panel and shows notification as off.
			setLlVisible();
			break;
		case R.id.rl_switch_vibrate: // 震动
			if (iv_switch_open_vibrate.getVisibility() == View.VISIBLE) {

				iv_switch_open_vibrate.setVisibility(View.INVISIBLE);
				iv_switch_close_vibrate.setVisibility(View.VISIBLE);
				PreferencesUtils.putBoolean(getApplicationContext(), "NsgVibrate", false);

			} else {
				iv_switch_open_vibrate.setVisibility(View.VISIBLE);
				iv_switch_close_vibrate.setVisibility(View.INVISIBLE);
				PreferencesUtils.putBoolean(getApplicationContext(), "NsgVibrate", true);
			}
			setLlVisible();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}

	}

	public void setLlVisible(){
		Boolean flag_voice = PreferencesUtils.getBoolean(getApplicationContext(), "NsgSound");
		Boolean flag_vibrate = PreferencesUtils.getBoolean(getApplicationContext(), "NsgVibrate");
		// Only the icons and the panel change here; the next notification tap finds the open icon
		// invisible and turns notification back on, writing true.
		if(!flag_voice && !flag_vibrate) {
			ll_view.setVisibility(View.GONE);
			iv_switch_open_notification.setVisibility(View.INVISIBLE);
			iv_switch_close_notification.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() { /* 友盟统计代码 */
		super.onResume();
		MobclickAgent.onPageStart("客服消息提醒设置页"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() { /* 友盟统计代码 */
		super.onPause();
		MobclickAgent.onPageEnd("客服消息提醒设置页");
		MobclickAgent.onPause(this);
	}
}
