/*
 * Drives the home screen, which has a sliding menu of shortcuts, a header for the current public
 * account, a reminder area and a three-tab statistics panel. onCreate reads the stored user JSON,
 * and initUI then binds views, inflates the three tab panels once and opens the funs tab. onResume
 * refreshes the header every time the screen returns and reloads the reminders through getRemind.
 * A tab switch swaps which panel sits in contentView and calls getStatistical with a marking (1, 3
 * or 2); its callback fills only that panel. The network callbacks store textUrl, time, imgTextId
 * and imageUrl, which later click handlers pass on to the detail screen. Two login routines check
 * the stored service credentials before opening the chat screen.
 */
package com.qualarel.activity.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.activity.account.CustomerLoginDialog;
import com.qualarel.activity.chat.ChatMainActivity;
import com.qualarel.activity.funs.FunsHomeActivity;
import com.qualarel.activity.phototxt.PhotoTxtActivity;
import com.qualarel.activity.phototxt.PhotoTxtDetail;
import com.qualarel.activity.setting.SettingActivity;
import com.qualarel.activity.statis.StatisActivity;
import com.qualarel.adapter.InteractiveAdapter;
import com.qualarel.entity.CustomerLogin;
import com.qualarel.entity.InterItemEntity;
import com.qualarel.entity.InteractiveEntity;
import com.qualarel.entity.UserEntity;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.utils.Contents;
import com.qualarel.utils.JsonUtil;
import com.qualarel.utils.PreferencesUtils;
import com.qualarel.view.CircularImage;
import com.qualarel.view.SlidingMenu;
import com.tdq.gif.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view registers this activity as its listener, so all taps arrive at onClick and
 * are told apart by view id. The back key is intercepted so that leaving the app needs two presses
 * within two seconds.
 */
@SuppressLint("NewApi")
public class HomeActivity extends BaseActivity {
    /**
     * Used only as the tag of the debug log that prints the raw reminder response.
     */
    private String TAG = "HomeActivity";
    private SlidingMenu mMenu;
    /**
     * number_image sits in the header and number_images in the account info panel. Both get the
     * same header picture URL whenever a non-empty one is stored.
     */
    private CircularImage number_image, number_images;
    private FinalBitmap fb;
    private TextView the_title_text, number_name_text, company_name_text, time_text;
    /**
     * contentView is the container that holds exactly one of funsView, imageTextView or
     * interactiveView at a time; the show methods swap between them.
     */
    private LinearLayout mass_layout_click, funs_layout_click,
            message_layout_click, number_info_click, setting_click, contentView,
            funsView, imageTextView, interactiveView;
    private TextView mass_content_text, funs_content_text,
            message_content_text;
    private RelativeLayout funs_home_button, stati_button, task_click, photo_txt_button, operation_log, btn_chat;
    private Button funs_button, img_text_button, interactive_button;// 粉丝,图文按钮,互动按钮

    private TextView day_count_text, week_count_text, mount_count_text, newday_count_text, look_count_text, newweek_count_text, newmount_count_text, cancelday_count_text, cancelweek_count_text,
            cancelmount_count_text, forwarding_count_text, delivery_count_text;

    private ListView interactive_listView;
    private InteractiveAdapter interactiveAdapter;
    private GifView gif;
    private TextView j_text;
    private ImageView send_imageView;
    /**
     * Set to 0, 1 or 2 by showFuns, showImageText and showInteractive respectively.
     */
    private int isWho = 0;// 表示进了哪个界面
    /**
     * Read from the intent extra "number" with a default of 0. Only the value 1 blocks switching
     * to another account in onClick.
     */
    private int number;// 公众号个数
    /**
     * Starts as an empty entity and is replaced in onCreate when stored JSON exists. Its user name
     * is sent with every statistics request.
     */
    private UserEntity user = new UserEntity();
    /**
     * textUrl and imgTextId come from the reminder response and feed the mass-send click; imageUrl
     * comes from the image-text statistics and feeds the title click. Each stays null until its
     * response arrives.
     */
    private String textUrl, imageUrl,imgTextId;
    /**
     * The raw "time" string from the reminder response. It is forwarded as an extra and is also
     * parsed as a long for display.
     */
    private String time;

    /**
     * Millisecond timestamp of the last back press that showed the exit toast. It starts at 0, so
     * the first press is always more than 2000 ms later and never exits.
     */
    private long mExitTime;// 退出时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Created once here so that both initUI and onResume can load header pictures through the
        // same instance.
        fb = FinalBitmap.create(getApplicationContext());
        // 获取公号的个数
        number = this.getIntent().getIntExtra("number", 0);
        // The stored user is read before initUI because initUI ends in showFuns, which sends
        // user.getUserName(). With no stored JSON, the default entity built at the field is used.
        SharedPreferences p = getSharedPreferences("USER", MODE_PRIVATE);
        String strData = p.getString("USER", null);
        if (strData != null) {
            user = JsonUtil.json2Bean(strData, UserEntity.class);
        }
        // Runs after the user is loaded. The first reminder load does not happen here; it happens
        // in onResume, which follows onCreate.
        initUI();


    }

    /**
     * Binds the header, menu and reminder views and registers the click listeners. It then builds
     * the three tab panels before calling showFuns. The panels must exist first, because showFuns
     * attaches funsView and the statistics callback writes into its text views.
     */
    @TargetApi(11)
    private void initUI() {
        mMenu = (SlidingMenu) findViewById(R.id.id_menu);
        number_image = (CircularImage) findViewById(R.id.public_number_image);
        // The header picture is shown only when a non-empty URL is stored; otherwise the image
        // views keep their layout defaults.
        if (QualaRelUtils.getHeaderPic(this) != null && !"".equals(QualaRelUtils.getHeaderPic(this))) {
            fb.display(number_image, QualaRelUtils.getHeaderPic(this));
            fb.display(number_images, QualaRelUtils.getHeaderPic(this));
        }
        findViewById(R.id.public_number_click).setOnClickListener(this);
        findViewById(R.id.tool_btn).setOnClickListener(this);
        // Animated indicator next to the customer message area. getRemind shows it only when the
        // pending customer count is not "0".
        gif = (GifView) findViewById(R.id.sendcaitiao_image);
        gif.setGifImage(R.drawable.face32);
        j_text = (TextView) findViewById(R.id.j_text);
        mass_content_text = (TextView) findViewById(R.id.mass_content_text);
        funs_content_text = (TextView) findViewById(R.id.funs_content_text);
        message_content_text = (TextView) findViewById(R.id.message_content_text);
        funs_button = (Button) findViewById(R.id.funs_button);
        funs_button.setOnClickListener(this);
        img_text_button = (Button) findViewById(R.id.img_text_button);
        img_text_button.setOnClickListener(this);
        interactive_button = (Button) findViewById(R.id.interactive_button);
        interactive_button.setOnClickListener(this);
        // Placeholder text that getRemind overwrites once a reminder response with status 200
        // arrives.
        message_content_text.setText("暂无留言信息");
        contentView = (LinearLayout) findViewById(R.id.content_layout);
        mass_layout_click = (LinearLayout) findViewById(R.id.mass_layout_click);
        mass_layout_click.setOnClickListener(this);
        // This must follow setOnClickListener, which makes a view clickable on Android. In the
        // reverse order the layout would be tappable before any reminder, and its textUrl, had
        // loaded.
        mass_layout_click.setClickable(false);// 今日提醒返回定时群发后才可点击
        funs_layout_click = (LinearLayout) findViewById(R.id.funs_layout_click);
        funs_layout_click.setOnClickListener(this);
        message_layout_click = (LinearLayout) findViewById(R.id.message_layout_click);
        message_layout_click.setOnClickListener(this);
        send_imageView = (ImageView) findViewById(R.id.send_imageView);
        funs_home_button = (RelativeLayout) findViewById(R.id.funs_home_button);
        funs_home_button.setOnClickListener(this);
        btn_chat = (RelativeLayout) findViewById(R.id.btn_chat);
        btn_chat.setOnClickListener(this);
        photo_txt_button = (RelativeLayout) findViewById(R.id.photo_txt_button);
        photo_txt_button.setOnClickListener(this);
        setting_click = (LinearLayout) findViewById(R.id.setting_click);
        setting_click.setOnClickListener(this);
        stati_button = (RelativeLayout) findViewById(R.id.stati_button);
        stati_button.setOnClickListener(this);
        operation_log = (RelativeLayout) findViewById(R.id.operation_log);
        operation_log.setOnClickListener(this);
        number_info_click = (LinearLayout) findViewById(R.id.number_info_click);
        number_info_click.setOnClickListener(this);
        number_images = (CircularImage) findViewById(R.id.number_images);
        number_name_text = (TextView) findViewById(R.id.number_name_text);
        company_name_text = (TextView) findViewById(R.id.company_name_text);
        // The name and company texts come from QualaRelUtils and are set again in onResume, so
        // changes made on other screens show up on return.
        number_name_text.setText(QualaRelUtils.getNumberName(this));
        company_name_text.setText(QualaRelUtils.getCompanyName(this));
        task_click = (RelativeLayout) findViewById(R.id.task_click);
        task_click.setOnClickListener(this);
        // The three init calls must precede showFuns, since showFuns adds funsView and requests
        // the numbers that fill it.
        initFuns();
        initImageText();
        initInteractive();
        showFuns();
    }

    /**
     * The BaseActivity handler runs first, and then the switch routes by id. Cases are wrapped in
     * braces so each local Intent is scoped to its own branch, which lets names like intent1
     * repeat.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.public_number_click: {// 选择公众号
                // With only one bound account there is nothing to switch to, so just a toast is
                // shown. Any other count, including the default 0, opens CheckNumberActivity.
                if (number == 1) {
                    Toast.makeText(this, "您当前只绑定了一个公众账号", 1000).show();
                } else {
                    findViewById(R.id.public_number_click).setClickable(true);
                    Intent intent = new Intent();
                    intent.setClass(this, CheckNumberActivity.class);
                    intent.putExtra("obtain", true);
                    intent.putExtra("number", 99);
                    intent.putExtra("token", QualaRelUtils.getToken(this));
                    startActivity(intent);
                    // finish() removes this home screen from the back stack. Leaving the account
                    // chooser therefore does not return to this instance.
                    finish();
                }
            }
            break;
            case R.id.tool_btn:
                mMenu.toggle();// 设置滑动菜单的监听
                break;
            // The layout is clickable only after getRemind found a titled scheduled message, so
            // textUrl, time and imgTextId are normally set by then. Flag "0" marks this entry path
            // to PhotoTxtDetail.
            case R.id.mass_layout_click: {// 群发
                Intent inten = new Intent(this, PhotoTxtDetail.class);
                inten.putExtra("flag", "0");
                inten.putExtra("mediasrc", textUrl);
                inten.putExtra("time", time);
                inten.putExtra("imgTextId", imgTextId);
                startActivity(inten);
            }
            break;
            case R.id.funs_layout_click: {// 粉丝
                Intent intent1 = new Intent();
                intent1.setClass(this, FunsHomeActivity.class);
                startActivity(intent1);
            }
            break;
            // This path uses requestLoginCisKeep, while btn_chat uses requestLoginCustomer. The
            // two differ in null handling, progress display and token checking.
            case R.id.message_layout_click:// 客服消息
                requestLoginCisKeep();
                break;
            case R.id.funs_button:
                showFuns();
                break;
            case R.id.img_text_button:
                showImageText();
                break;
            case R.id.interactive_button:
                showInteractive();
                break;
            // Opens PhotoTxtDetail with flag "1" and the imageUrl saved by the image-text
            // statistics. The title view is made clickable only when that response had a non-empty
            // title.
            case R.id.the_title_text: {// 图文
                Intent inten1 = new Intent(this, PhotoTxtDetail.class);
                inten1.putExtra("flag", "1");
                inten1.putExtra("mediasrc", imageUrl);
                startActivity(inten1);
            }
            break;
            case R.id.btn_chat: {// 客服
                // Either credential may be null when none were saved. requestLoginCustomer skips
                // the request only when both are null.
                String cUserName = PreferencesUtils.getString(HomeActivity.this, "cUserName");
                String cPassword = PreferencesUtils.getString(HomeActivity.this, "cPassword");
                requestLoginCustomer(cUserName, cPassword);
            }
            break;
            case R.id.number_info_click: {// 公众号信息
                Intent intent6 = new Intent();
                intent6.setClass(this, PublicNumberInfoActivity.class);
                startActivity(intent6);
            }
            break;
            case R.id.stati_button: {// 统计
                Intent intent4 = new Intent();
                intent4.setClass(this, StatisActivity.class);
                startActivity(intent4);
            }
            break;
            case R.id.photo_txt_button: {// 素材库
                Intent intent3 = new Intent();
                intent3.setClass(this, PhotoTxtActivity.class);
                startActivity(intent3);
            }
            break;
            // Opens the same funs screen as the reminder's funs layout, but from the sliding menu
            // and without the clickability gate.
            case R.id.funs_home_button: {
                Intent intent1 = new Intent();
                intent1.setClass(this, FunsHomeActivity.class);
                startActivity(intent1);
            }
            break;
            case R.id.task_click: {// 任务板
                Intent inte = new Intent(this, TastBoardActivity.class);
                startActivity(inte);
            }
            break;
            case R.id.operation_log: {// 操作日志
                Intent intent5 = new Intent();
                intent5.setClass(this, OperationLogActivity.class);
                startActivity(intent5);
            }
            break;
            case R.id.setting_click:
                Intent intent7 = new Intent(this, SettingActivity.class);
                startActivity(intent7);
                break;
            default:
                break;
        }
    }

    /**
     * When offline it defers to setNetwork. Otherwise it posts the stored credentials with a
     * 15-second timeout. A status containing "200" saves the credentials again, sets CusLoginType
     * to "cld" and opens ChatMainActivity with the raw response. Any other status opens the login
     * dialog. Unlike requestLoginCustomer, it posts even with null credentials, shows no progress
     * dialog and does not compare tokens.
     */
    private void requestLoginCisKeep() {
        if (isOffline()) {
            setNetwork();
        } else {
            final String userName = PreferencesUtils.getString(this, "cUserName");
            final String password = PreferencesUtils.getString(this, "cPassword");
            AjaxParams params = new AjaxParams();
            params.put("userName", userName);
            params.put("password", password);

            FinalHttp fh = new FinalHttp();
            // The timeout is in milliseconds, so 15000 gives 15 seconds before onFailure reports
            // the server error toast.
            fh.configTimeout(15000);
            fh.post("https://api.sample.example/Api/Chats/checklogin/", params, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showToast("服务器异常", Contents.SHORT_SHOW);
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String result = t.toString();
                    CustomerLogin user = JsonUtil.json2Bean(result, CustomerLogin.class);
                    // contains is used rather than equals, so any status string that includes
                    // "200" is treated as success.
                    if (user.getStatusCode().contains("200")) {
                        PreferencesUtils.putString(HomeActivity.this, "cUserName", userName);
                        PreferencesUtils.putString(HomeActivity.this, "cPassword", password);
                        PreferencesUtils.putString(HomeActivity.this, "CusLoginType", "cld");// 判断自动登录标识
                        Intent intent = new Intent(getApplicationContext(),
                                ChatMainActivity.class);
                        // The whole response string travels as the extra "json" for the chat
                        // screen to read.
                        intent.putExtra("json", result);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(),
                                CustomerLoginDialog.class);

                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Tab 0 sends marking 1. The selected button gets a green background and white text, and the
     * other two get the reverse.
     */
    private void showFuns() {
        isWho = 0;
        funs_button.setBackgroundColor(getResources().getColor(R.color.green));
        funs_button.setTextColor(getResources().getColor(R.color.white));
        img_text_button.setBackgroundColor(getResources().getColor(R.color.white));
        img_text_button.setTextColor(getResources().getColor(R.color.green));
        interactive_button.setBackgroundColor(getResources()
                .getColor(R.color.white));
        interactive_button.setTextColor(getResources().getColor(R.color.green));
        // Removing first matters. Re-adding a panel that is still attached throws
        // IllegalStateException, which would happen, for example, when the funs tab is tapped
        // twice.
        contentView.removeAllViews();
        contentView.addView(funsView);
        // Every tab tap fetches the statistics again, so the panel shows fresh numbers rather than
        // cached ones.
        getStatistical(QualaRelUtils.getToken(this), 1, user.getUserName());
    }

    /**
     * Tab 1 sends marking 3. The isWho value and the marking do not match: tab indexes 0, 1 and 2
     * map to markings 1, 3 and 2.
     */
    private void showImageText() {
        isWho = 1;
        funs_button.setBackgroundColor(getResources().getColor(R.color.white));
        funs_button.setTextColor(getResources().getColor(R.color.green));
        img_text_button.setBackgroundColor(getResources().getColor(R.color.green));
        img_text_button.setTextColor(getResources().getColor(R.color.white));
        interactive_button.setBackgroundColor(getResources()
                .getColor(R.color.white));
        interactive_button.setTextColor(getResources().getColor(R.color.green));
        contentView.removeAllViews();
        contentView.addView(imageTextView);
        getStatistical(QualaRelUtils.getToken(this), 3, user.getUserName());
    }

    /**
     * Tab 2 sends marking 2, whose response is parsed as a list for the interactive list view.
     */
    private void showInteractive() {
        isWho = 2;
        funs_button.setBackgroundColor(getResources().getColor(R.color.white));
        funs_button.setTextColor(getResources().getColor(R.color.green));
        img_text_button.setBackgroundColor(getResources().getColor(R.color.white));
        img_text_button.setTextColor(getResources().getColor(R.color.green));
        interactive_button.setBackgroundColor(getResources()
                .getColor(R.color.green));
        interactive_button.setTextColor(getResources().getColor(R.color.white));
        contentView.removeAllViews();
        contentView.addView(interactiveView);
        getStatistical(QualaRelUtils.getToken(this), 2, user.getUserName());
    }

    /**
     * Inflated once with no parent so that the show methods can attach it later. It holds nine
     * counters: new, cancelled and net values for day, week and mount.
     */
    private void initFuns() {
        funsView = (LinearLayout) inflater.inflate(R.layout.home_funs, null);
        newday_count_text = (TextView) funsView.findViewById(R.id.newday_count_text);
        newweek_count_text = (TextView) funsView.findViewById(R.id.newweek_count_text);
        newmount_count_text = (TextView) funsView.findViewById(R.id.newmount_count_text);
        cancelday_count_text = (TextView) funsView.findViewById(R.id.cancelday_count_text);
        cancelweek_count_text = (TextView) funsView.findViewById(R.id.cancelweek_count_text);
        cancelmount_count_text = (TextView) funsView.findViewById(R.id.cancelmount_count_text);
        day_count_text = (TextView) funsView.findViewById(R.id.day_count_text);
        week_count_text = (TextView) funsView.findViewById(R.id.week_count_text);
        mount_count_text = (TextView) funsView.findViewById(R.id.mount_count_text);
    }

    /**
     * Builds the image-text panel with view, send and forward counts, the latest title and its
     * date.
     */
    private void initImageText() {
        imageTextView = (LinearLayout) inflater.inflate(R.layout.home_imgtext,
                null);
        look_count_text = (TextView) imageTextView
                .findViewById(R.id.look_count_text);
        delivery_count_text = (TextView) imageTextView
                .findViewById(R.id.delivery_count_text);
        forwarding_count_text = (TextView) imageTextView
                .findViewById(R.id.forwarding_count_text);
        the_title_text = (TextView) imageTextView
                .findViewById(R.id.the_title_text);
        // The listener is registered here. getStatistical later sets the title clickable or not
        // depending on whether the response had a title.
        the_title_text.setOnClickListener(this);
        time_text = (TextView) imageTextView.findViewById(R.id.time_text);
    }

    /**
     * The adapter is created here but attached to the list only after a non-empty interactive list
     * arrives.
     */
    private void initInteractive() {
        interactiveView = (LinearLayout) inflater.inflate(
                R.layout.home_interactive, null);
        interactive_listView = (ListView) interactiveView
                .findViewById(R.id.interactive_listView);
        // A cache color hint of 0 is transparent, so the list background stays visible while
        // scrolling.
        interactive_listView.setCacheColorHint(0);
        interactiveAdapter = new InteractiveAdapter(this);
    }

    /**
     * Sends a GET with the token and shows a progress dialog between onStart and the success or
     * failure callback. On status 200 it fills the three reminder areas from "imgText", "follower"
     * and "customService". A missing key throws JSONException, which is caught and printed; areas
     * that come after the failing key keep their previous text.
     */
    private void getRemind(String token) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);

        FinalHttp fh = new FinalHttp();
        fh.get("https://api.sample.example/Api/Users/getTodayRemind/", params, new AjaxCallBack<Object>() {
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
                Log.d(TAG, "t===" + t.toString());
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    String statusCode = jsonObject.getString("statusCode");
                    if (statusCode.equals("200")) {
                        JSONObject jso = jsonObject.getJSONObject("imgText");
                        // These three values are saved for the mass-send click in onClick.
                        textUrl = jso.getString("mediasrc");
                        time = jso.getString("time");
                        imgTextId = jso.getString("mesId");
                        if (jso.getString("title") != null
                                && !jso.getString("title").equals("")) {
                            mass_layout_click.setClickable(true);
                            // Titles longer than 20 characters are cut to their first 20. A
                            // 25-character title therefore shows only characters 0 to 19 inside
                            // the quotes, followed by the date and formatted time.
                            if (jso.getString("title").length() > 20) {

                                String title = jso.getString("title")
                                        .substring(0, 20);
                                mass_content_text.setText("“" + title + "”将在"
                                        + jso.getString("date")
                                        + "\b\b"
                                        + QualaRelUtils.getTime(Long.parseLong(jso
                                        .getString("time"))) + "群发给您的粉丝！");
                            } else {
                                mass_content_text.setText("“"
                                        + jso.getString("title") + "”将在"
                                        + jso.getString("date")
                                        + "\b\b"
                                        + QualaRelUtils.getTime(Long.parseLong(jso
                                        .getString("time"))) + "群发给您的粉丝！");
                            }
                        } else {
                            mass_content_text.setText("今天没有定时群发消息给您的粉丝哦！");
                            mass_layout_click.setClickable(false);
                        }
                        JSONObject jso1 = jsonObject.getJSONObject("follower");
                        // A follower size that is empty or "0" shows the zero message and disables
                        // the layout. A size of "3", for example, shows 3 in the text and enables
                        // the layout.
                        if (jso1.getString("followerSize") != null
                                && !jso1.getString("followerSize").equals("")
                                && !jso1.getString("followerSize").equals("0")) {
                            funs_content_text.setText("新增粉丝"
                                    + jso1.getString("followerSize")
                                    + "人，快去安排他们到您满意的分组吧！");
                            funs_layout_click.setClickable(true);
                        } else {
                            funs_content_text.setText("新增粉丝0人，快去想想办法吧！");
                            funs_layout_click.setClickable(false);
                        }
                        JSONObject jso2 = jsonObject
                                .getJSONObject("customService");
                        // Both branches show the same count sentence. A count of "0" disables the
                        // message layout and hides the gif and j_text, and any other value shows
                        // them and enables clicks.
                        if (jso2.getString("size").equals("0")) {
                            message_content_text.setText("您有"
                                    + jso2.getString("size") + "个粉丝需要接待");
                            message_layout_click.setClickable(false);
                            gif.setVisibility(View.GONE);
                            j_text.setVisibility(View.GONE);
                        } else {
                            message_content_text.setText("您有"
                                    + jso2.getString("size") + "个粉丝需要接待");
                            gif.setVisibility(View.VISIBLE);
                            j_text.setVisibility(View.VISIBLE);
                            message_layout_click.setClickable(true);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * statisticsMarking is final so the callback can read it and decide which panel's fields to
     * fill: 1 funs, 3 image-text, 2 interactive. No progress dialog is shown, and failures only
     * reach the superclass callback.
     */
    private void getStatistical(String token, final int statisticsMarking,
                                String username) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("statisticsMarking", String.valueOf(statisticsMarking));
        params.put("username", username);

        FinalHttp fh = new FinalHttp();
        fh.get("https://api.sample.example/Api/Users/getHomeStatistics/", params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    String stats = jsonObject.getString("statusCode");
                    // This check uses exact equality with "200", unlike the contains checks used
                    // for login and interactive statuses.
                    if (stats.equals("200")) {
                        if (statisticsMarking == 1) {// 表示进入的是粉丝便签
                            newday_count_text.setText(jsonObject
                                    .getString("newFollowerNumSun"));
                            newweek_count_text.setText(jsonObject
                                    .getString("newFollowerNumWeek"));
                            newmount_count_text.setText(jsonObject
                                    .getString("newFollowerNumMonth"));

                            cancelday_count_text.setText(jsonObject
                                    .getString("cancelFollowNumSun"));
                            cancelweek_count_text.setText(jsonObject
                                    .getString("cancelFollowNumWeek"));
                            cancelmount_count_text.setText(jsonObject
                                    .getString("cancelFollowNumMonth"));

                            // The net count is new minus cancelled for each period, and a negative
                            // result is shown as "0". For example, new "5" and cancel "8" give -3,
                            // which displays "0"; new "12" and cancel "4" display "8". The fields
                            // must parse as integers.
                            int day_count = Integer.parseInt(jsonObject
                                    .getString("newFollowerNumSun"))
                                    - Integer.parseInt(jsonObject
                                    .getString("cancelFollowNumSun"));
                            int week_count = Integer.parseInt(jsonObject
                                    .getString("newFollowerNumWeek"))
                                    - Integer.parseInt(jsonObject
                                    .getString("cancelFollowNumWeek"));
                            int mount_count = Integer.parseInt(jsonObject
                                    .getString("newFollowerNumMonth"))
                                    - Integer.parseInt(jsonObject
                                    .getString("cancelFollowNumMonth"));

                            if (day_count < 0) {
                                day_count_text.setText("0");
                            } else {
                                day_count_text.setText(day_count + "");
                            }

                            if (week_count < 0) {
                                week_count_text.setText("0");
                            } else {
                                week_count_text.setText(week_count + "");
                            }

                            if (mount_count < 0) {
                                mount_count_text.setText("0");
                            } else {
                                mount_count_text.setText(mount_count + "");
                            }

                        } else if (statisticsMarking == 3) {// 表示进入的是图片文本便签
                            look_count_text.setText(jsonObject
                                    .getString("imgTextPageView"));
                            delivery_count_text.setText(jsonObject
                                    .getString("imgTextSendNum"));

                            forwarding_count_text.setText(jsonObject
                                    .getString("imgTextRetranNum"));
                            // Saved for the title click, which forwards it as the "mediasrc"
                            // extra.
                            imageUrl = jsonObject.getString("mediasrc");
                            // An empty title shows the placeholder text and disables the title
                            // click, so a blank imageUrl is not opened.
                            if (jsonObject.getString("imgTexttitile") != null
                                    && !"".equals(jsonObject.getString("imgTexttitile"))) {
                                the_title_text.setText(jsonObject
                                        .getString("imgTexttitile"));
                                the_title_text.setClickable(true);
                            } else {
                                the_title_text.setText("没有内容群发给您的粉丝哦！");
                                the_title_text.setClickable(false);
                            }

                            time_text.setText(jsonObject
                                    .getString("imgTextdate"));
                        } else if (statisticsMarking == 2) {

                            // The same response is parsed again through JsonUtil into
                            // InteractiveEntity, and its status is checked again with contains.
                            InteractiveEntity interactiveEntity = JsonUtil
                                    .json2Bean(t.toString(),
                                            InteractiveEntity.class);
                            if (interactiveEntity.getStatusCode()
                                    .contains("200")) {

                                List<InterItemEntity> listData = interactiveEntity
                                        .getData();
                                // A null or empty list leaves the list view untouched, so any
                                // entries from an earlier load stay on screen.
                                if (listData != null && listData.size() != 0) {

                                    interactiveAdapter.setDatas(listData);

                                    // The adapter is set again after setDatas each time, so the
                                    // list rebinds to the new data.
                                    interactive_listView
                                            .setAdapter(interactiveAdapter);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gome, menu);
        return true;
    }

    /**
     * A back press shows a toast and records the time unless the previous one was within 2000 ms.
     * For example, a press at 10000 with mExitTime 0 gives a difference above 2000 and shows the
     * toast. A second press at 11500 gives 1500 and exits. The back event is always consumed;
     * other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                mExitTime = System.currentTimeMillis();
            } else {
                // This ends the whole process, not just this activity.
                System.exit(0);

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the analytics page that onPause ends. It then refreshes the header picture and texts
     * and reloads the reminders, so changes made on other screens appear when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("首页");
        if (QualaRelUtils.getHeaderPic(this) != null && !"".equals(QualaRelUtils.getHeaderPic(this))) {
            fb.display(number_image, QualaRelUtils.getHeaderPic(this));
            fb.display(number_images, QualaRelUtils.getHeaderPic(this));
        }
        number_name_text.setText(QualaRelUtils.getNumberName(this));
        company_name_text.setText(QualaRelUtils.getCompanyName(this));
        getRemind(QualaRelUtils.getToken(this));
    }

    /**
     * When offline it defers to setNetwork. If both credentials are null it opens the login dialog
     * without a request; otherwise it posts them behind a progress dialog. A "200" status opens
     * ChatMainActivity only when the stored token is empty or equals the returned token. Any other
     * status opens the login dialog.
     */
    private void requestLoginCustomer(String userName, String password) {
        if (isOffline()) {
            setNetwork();
        } else {
            // The request is skipped only when both values are null. If just one is null, the
            // request is still sent.
            if (userName == null && password == null) {
                Intent intent = new Intent(this, CustomerLoginDialog.class);
                startActivity(intent);
            } else {
                AjaxParams params = new AjaxParams();
                params.put("userName", userName);
                params.put("password", password);

                FinalHttp fh = new FinalHttp();
                fh.configTimeout(15000);
                fh.post("https://api.sample.example/Api/Chats/checklogin/", params, new AjaxCallBack<Object>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        closeProgressDialog();
                        showToast("服务器异常", Contents.SHORT_SHOW);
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
                        CustomerLogin user = JsonUtil.json2Bean(result, CustomerLogin.class);
                        if (user.getStatusCode().contains("200")) {
                            boolean isTrue = false;// 判断是否正确
                            String token = QualaRelUtils.getToken(HomeActivity.this);// 用户登录token
                            // Trace: stored "abc" and returned "abc" open the chat; an empty
                            // stored token opens the chat; stored "abc" and returned "xyz" open
                            // the login dialog instead.
                            if (!TextUtils.isEmpty(token) && token.equals(user.getData().getToken())) {// 存在
                                isTrue = true;
                            } else {
                                if (TextUtils.isEmpty(token)) {// 不存在
                                    isTrue = true;
                                } else {
                                    if (!TextUtils.isEmpty(token) && !token.equals(user.getData().getToken())) {
                                        Intent intent = new Intent(HomeActivity.this, CustomerLoginDialog.class);
                                        startActivity(intent);
                                    } else {
                                        isTrue = true;
                                    }
                                }
                            }
                            if (isTrue) {
                                Intent intent = new Intent(HomeActivity.this, ChatMainActivity.class);
                                intent.putExtra("json", result);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(HomeActivity.this, CustomerLoginDialog.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Ends the analytics page started in onResume, in the reverse order of that call pair.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页");
        MobclickAgent.onPause(this);
    }
}
