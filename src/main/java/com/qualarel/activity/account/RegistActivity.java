/*
 * Shows the account-not-registered notice. Its one button closes the screen, which returns to the
 * screen that opened it, and it reports page time to analytics.
 */
package com.qualarel.activity.account;

import android.os.Bundle;
import android.view.View;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 账号未注册提示页：帮微登录返回 402 时打开，提示先到帮微网站注册
 */
public class RegistActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		findViewById(R.id.go_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_btn:// 返回登录
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause, so the analytics page time covers only
		// the span the screen is visible. The page name must be the same in both calls.
		MobclickAgent.onPageStart("账号未注册页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("账号未注册页");
		MobclickAgent.onPause(this);
	}
}
