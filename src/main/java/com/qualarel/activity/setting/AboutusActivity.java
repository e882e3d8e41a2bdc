/*
 * Shows one of two server-hosted pages in a WebView, chosen by the "flag" string extra that the
 * launching screen puts in its Intent. A value of "aboutus" sets the about title and loads the
 * about address, and "contactus" does the same for the contact page. onCreate reads the extra
 * before initviews runs, because initviews branches on it. The Back key first steps back through
 * the WebView's own history, and leaves the screen only when there is no earlier page.
 */
package com.qualarel.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.umeng.analytics.MobclickAgent;

public class AboutusActivity extends BaseActivity {

    private Intent aboutusIntent ;

    private WebView webview;

    private TextView toptitle;

    // 关于我们页面flag为aboutus
    // 联系我们页面flag为contactus
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting_aboutus);
        Bundle bundle = getIntent().getExtras();
        // The Intent must carry extras with "flag" set. SettingActivity always passes one of the
        // two values compared in initviews. Any other value leaves the title unset and loads
        // nothing.
        flag = bundle.getString("flag");
        initviews();
    }

    public void initviews() {

        findViewById(R.id.title_left).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        toptitle = (TextView) findViewById(R.id.title_center);
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient and returning super's result keeps link navigation inside this
        // WebView instead of handing it to another app.
        webview.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebSettings ws = webview.getSettings();
        // SINGLE_COLUMN lays the page content out to fit the view width.
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (flag.equals("aboutus")) {
            toptitle.setText("关于我们");
            webview.loadUrl("https://api.app.example/Api/Users/getAnenst");
        } else if (flag.equals("contactus")) {
            toptitle.setText("联系我们");
            webview.loadUrl("https://api.app.example/Api/Users/getContactUs/");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first key-down of a Back press navigates. Repeat events from holding the key,
        // and all other keys, fall through to super. Returning true consumes the event, so the
        // screen stays open.
        if (webview.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            webview.goBack(); // goBack()表示返回webView的上一页面
            flag = true;
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is passed to onPageStart here and to onPageEnd in onPause, so the
        // analytics pair the two calls.
        MobclickAgent.onPageStart("关于我们页面/联系我们页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于我们页面/联系我们页面");
        MobclickAgent.onPause(this);
    }

}
