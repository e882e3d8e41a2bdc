/*
 * Lets the logged-in user send a text suggestion to the server. onCreate builds the views and then
 * reads the cached user JSON from the "USER" SharedPreferences to show the user name. The same
 * UserEntity later supplies the sender name in the post. The title-bar right button validates the
 * trimmed text and only then calls setsuggestion. setsuggestion posts the data with FinalHttp and
 * handles the reply in callbacks: a progress dialog is shown while the request runs, a toast
 * reports the outcome, and the screen closes when the status is "200".
 */
package com.qualarel.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.entity.NothingBody;
import com.qualarel.entity.UserEntity;
import com.qualarel.utils.Contents;
import com.qualarel.utils.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FeedbackActivity extends BaseActivity {

    private TextView toptitle;

    private TextView username;

    private EditText edopinion;

    private Button rightBtn;

    private ImageView personalimg;


    /**
     * Holds the trimmed text read on the most recent submit click.
     */
    private String opinion;

    /**
     * Filled by initdata. setsuggestion reads its user name, so initdata must run before any
     * submit can happen.
     */
    private UserEntity user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings_feedback);
        // initview must come first, because initdata writes into the username TextView that
        // initview looks up.
        initview();
        // 获取用户数据
        initdata();
    }

    public void initview() {
        // 部分初始化
        findViewById(R.id.title_left).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

        toptitle = (TextView) findViewById(R.id.title_center);
        toptitle.setText("反馈建议");
        username = (TextView) findViewById(R.id.personaltv);
        edopinion = (EditText) findViewById(R.id.edopinion);

        personalimg = (ImageView) findViewById(R.id.personalimg);

        personalimg.setBackgroundResource(R.drawable.mini_avatar_shadow);

        rightBtn = (Button) findViewById(R.id.title_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimming before the checks makes whitespace-only input count as empty. For
                // example, "  hello  " becomes "hello", which is 5 characters and is rejected by
                // the length check.
                opinion = edopinion.getText().toString().trim();
                if (!opinion.equals("")) {
                    // length counts chars, not bytes, so ten Chinese characters pass this check.
                    if (opinion.length()>=10) {
                        // 提交意见信息等待返回
                        setsuggestion(opinion);
                    }else{
                        Toast.makeText(FeedbackActivity.this, "对不起，建议内容不能少于10个字符",
                                Contents.SHORT_SHOW).show();
                    }
                } else {

                    Toast.makeText(FeedbackActivity.this, "对不起，建议内容不能为空",
                            Contents.SHORT_SHOW).show();

                }
            }
        });
    }



    public void initdata() {

        SharedPreferences sp = this.getSharedPreferences("USER", Context.MODE_PRIVATE);
        // The "{}" default means that, when no user has been saved, the entity is parsed from an
        // empty JSON object rather than from a missing string.
        String userInfor = sp.getString("USER", "{}");
        //json转实体对象
        user = JsonUtil.json2Bean(userInfor,UserEntity.class);
        // 用户名的赋值
        username.setText(user.getUserName());

    }

    public void setsuggestion(String suggestion) {

        // The post sends two form fields: "username" from the cached user and "info" with the
        // suggestion text.
        AjaxParams params = new AjaxParams();
        params.put("username", user.getUserName());
        params.put("info", String.valueOf(suggestion));
        FinalHttp fh = new FinalHttp();

        fh.post("https://api.app.example/Api/Users/setSuggestion/", params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Closes the dialog that onStart opened and leaves the screen and its text in
                // place, so the user can submit again.
                super.onFailure(t, errorNo, strMsg);
                closeProgressDialog();
                Toast.makeText(FeedbackActivity.this, "服务器异常", Contents.SHORT_SHOW)
                        .show();
            }

            @Override
            public void onStart() {
                super.onStart();// 开始加载
                // onStart fires before the request is sent, so the dialog is already showing on
                // every outcome. Each outcome path below closes it.
                showProgressDialog(null, "建议提交中……");
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);

                // The response text is parsed into NothingBody, and only its status code is read.
                NothingBody body = JsonUtil.json2Bean(t.toString(),NothingBody.class);
                if (body.getStatusCode().equals("200")) {
                    Toast.makeText(FeedbackActivity.this, "提交成功",
                            Contents.SHORT_SHOW).show();
                } else {
                    Toast.makeText(FeedbackActivity.this, "服务器异常", Contents.SHORT_SHOW).show();
                    closeProgressDialog();
                    return;
                }
                // On success the dialog is closed first, and then the screen finishes back to the
                // previous one.
                closeProgressDialog();
                finish();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("反馈建议页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("反馈建议页面");
        MobclickAgent.onPause(this);
    }

}
