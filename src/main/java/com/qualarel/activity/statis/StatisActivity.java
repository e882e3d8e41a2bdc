/*
 * Shows the fan summary (new, unfollowed and total fans) and opens the image-text and fan-type
 * statistics screens. onCreate binds the views and click listeners, then calls getData, which
 * requests the summary with the saved token. A progress dialog is shown from onStart until success
 * or failure. A good reply fills the three counters.
 */
package com.qualarel.activity.statis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.activity.statis.funstype.BehaviorStatisActivity;
import com.qualarel.activity.statis.funstype.ChannelStatisActivity;
import com.qualarel.activity.statis.funstype.CityStatisActivity;
import com.qualarel.activity.statis.funstype.GenderStatisActivity;
import com.qualarel.utils.Contents;
import com.qualarel.utils.QualaRelUtils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 统计分析：粉丝概况（新增、取消关注、累计），以及图文统计和粉丝类型统计的入口
 */
public class StatisActivity extends BaseActivity {
	private TextView new_funs_num, cancel_funs_num, all_funs_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statis_main);
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("统计分析");
		findViewById(R.id.title_left).setOnClickListener(this);
		new_funs_num = (TextView) findViewById(R.id.new_funs_num);
		cancel_funs_num = (TextView) findViewById(R.id.cancel_funs_num);
		all_funs_num = (TextView) findViewById(R.id.all_funs_num);
		findViewById(R.id.photo_txt_statis_button).setOnClickListener(this);
		findViewById(R.id.btn1).setOnClickListener(this);
		findViewById(R.id.btn2).setOnClickListener(this);
		findViewById(R.id.btn3).setOnClickListener(this);
		findViewById(R.id.btn4).setOnClickListener(this);
		// Called last, so the three counter views are already bound when the reply arrives.
		getData();
	}

	/**
	 * 获取粉丝概况
	 */
	private void getData() {
		AjaxParams params = new AjaxParams();
		params.put("token", QualaRelUtils.getToken(this));
		FinalHttp fh = new FinalHttp();
		// The timeout is five seconds, given in milliseconds.
		fh.configTimeout(5000);
		fh.get(Contents.FUNS_STATIS, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						closeProgressDialog();
						showToast("服务器请求失败", 2000);
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(null, "");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject json = new JSONObject(t.toString());
							// statusCode is compared as the string "200". A missing key or any
							// other code leaves the counters unchanged and shows an error toast.
							if (json.has("statusCode")
									&& "200".equals(json.getString("statusCode"))) {
								new_funs_num.setText(json.getString("newFollowerNum"));
								cancel_funs_num.setText(json.getString("cancelFollowNum"));
								all_funs_num.setText(json.getString("allFollowerNum"));
							} else {
								showToast("服务器异常", 2000);
							}
						} catch (Exception e) {
							// A body that is not valid JSON, or a missing count key, ends up here
							// without a toast. Counters set before the failing key keep their new
							// values.
							e.printStackTrace();
						} finally {
							// In finally, so the dialog opened in onStart closes on every success
							// path, including a parse error.
							closeProgressDialog();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each statistics button starts its own screen and leaves this one on the back stack. Only
		// title_left closes this screen.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.photo_txt_statis_button:// 图文统计
			startActivity(new Intent(this, TuwenActivity.class));
			break;
		case R.id.btn1:// 性别
			startActivity(new Intent(this, GenderStatisActivity.class));
			break;
		case R.id.btn2:// 城市
			startActivity(new Intent(this, CityStatisActivity.class));
			break;
		case R.id.btn3:// 渠道
			startActivity(new Intent(this, ChannelStatisActivity.class));
			break;
		case R.id.btn4:// 互动行为
			startActivity(new Intent(this, BehaviorStatisActivity.class));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("统计分析页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("统计分析页");
		MobclickAgent.onPause(this);
	}
}
