/*
 * Shows the customer-service chat settings screen: onCreate inflates the layout, Init binds the
 * back controls and three setting rows to this activity's onClick, and InitData fills in the
 * customer name saved in preferences. onClick finishes on either back control and otherwise opens
 * the message-setting, name-card or home screen. The row leading home is visible only when isKeep
 * finds a stored user whose member_id is "0". onResume and onPause report the page to
 * MobclickAgent analytics under one page name.
 */
package com.qualarel.activity.chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.activity.home.HomeActivity;
import com.qualarel.entity.UserEntity;
import com.qualarel.utils.JsonUtil;
import com.qualarel.utils.PreferencesUtils;
import com.qualarel.view.chat.CircleImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 客服设置
 */
public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_setting_tixiing;
    private LinearLayout ll_customer_namecard;
    private LinearLayout ll_out;
    private LinearLayout ll_back;
    private Button btn_back;
    private CircleImageView iv_user_logo;
    private TextView tv_customer_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_setting);
        Init();
        InitData();
    }

    private void Init() {
        iv_user_logo = (CircleImageView) findViewById(R.id.iv_user_logo);
        tv_customer_number = (TextView) findViewById(R.id.tv_customer_number);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        ll_setting_tixiing = (LinearLayout) findViewById(R.id.ll_setting_tixiing);
        ll_customer_namecard = (LinearLayout) findViewById(R.id.ll_customer_namecard);
        ll_out = (LinearLayout) findViewById(R.id.ll_out);
        ll_setting_tixiing.setOnClickListener(this);
        ll_customer_namecard.setOnClickListener(this);
        ll_out.setOnClickListener(this);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        // Visibility is decided once here from isKeep, so a change to the stored user only shows
        // after the activity is recreated.
        if (isKeep()) {
            ll_out.setVisibility(View.VISIBLE);
        } else {
            ll_out.setVisibility(View.GONE);
        }
    }

    private void InitData() {
        // Reads the "customerName" preference key; whatever PreferencesUtils returns for a missing
        // key is shown as it is.
        String customerName = PreferencesUtils.getString(getApplicationContext(), "customerName");
        tv_customer_number.setText(customerName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_setting_tixiing:
                intent = new Intent(ChatSettingActivity.this, ChatMessageSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_customer_namecard:
                intent = new Intent(ChatSettingActivity.this, ChatNameCardActivity.class);
                startActivity(intent);
                break;
            // Starts HomeActivity on top without calling finish, so this screen stays on the back
            // stack.
            case R.id.ll_out:
                intent = new Intent(ChatSettingActivity.this, HomeActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Returns true only when the "USER" preferences file holds a JSON user whose member_id is
     * exactly "0"; a missing entry or any other id gives false.
     */
    private boolean isKeep() {
        SharedPreferences preference = getSharedPreferences("USER", MODE_PRIVATE);
        String userInfor = preference.getString("USER", null);
        PreferencesUtils.getString(this, "cUserName");
        PreferencesUtils.getString(this, "cPassword");
        if (userInfor != null) {
            UserEntity user = JsonUtil.json2Bean(userInfor, UserEntity.class);
            if (user.getMember_id() != null && "0".equals(user.getMember_id())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one given to onPageEnd in onPause so
        // the analytics can pair the two into one visit.
        MobclickAgent.onPageStart("客服设置页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("客服设置页");
        MobclickAgent.onPause(this);
    }
}
