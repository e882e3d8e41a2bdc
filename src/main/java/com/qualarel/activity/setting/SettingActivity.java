/*
 * Runs the settings screen. It shows the cached user name and sends every row click through one
 * onClick switch to feedback, about or contact, sharing, update checking and logout. About and
 * contact open the same AboutusActivity with different "flag" extras. The installed version name,
 * read once in onCreate, is shared state: checkupdate sends it to the server, compares it with the
 * version that comes back, and stores the download address for the update dialog. Network and
 * share callbacks hand results back as UIHandler messages, which open the update dialog or show a
 * toast. Logout clears the stored login data, finishes the tracked activities and opens the login
 * screen.
 */
package com.qualarel.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.activity.account.LoginActivity;
import com.qualarel.data.QualaRelApplication;
import com.qualarel.entity.UpdateBody;
import com.qualarel.entity.UserEntity;
import com.qualarel.utils.Contents;
import com.qualarel.utils.JsonUtil;
import com.qualarel.utils.PreferencesUtils;
import com.qualarel.utils.UpdateDownloadUtil;
import com.qualarel.view.SharePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SettingActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout lay_about;

    private RelativeLayout lay_feedback;

    private RelativeLayout lay_share;

    private RelativeLayout lay_logout;

    private RelativeLayout contact_us;

    private RelativeLayout lay_checkupdate;

    private TextView versionTv;

    private TextView personaltv;

    private ImageView personalimg;

    private ImageView versionjticon;

    private TextView title_center;

    // 版本
    private String VERSION = "";

    // 下载地址
    private String DOWNLOADURL = "";

    /**
     * Parsed from the "USER" preference in initview and used only to show the user name.
     */
    private UserEntity user;

    /**
     * A new popup is created on each share click. The item listener dismisses this instance, so it
     * must be assigned before any of its items can be tapped.
     */
    private SharePopupWindow sharePopupWindow;

    /**
     * The two message codes below are the values UIHandler switches on in msg.what.
     */
    private static final int MSG_SHARE_SUCCESS = 1;

    private static final int MSG_NEW_VERSION = 2;

    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the thread
     * that runs onCreate. Share and update callbacks post to it, and the UI work then happens on
     * that thread.
     */
    private UIHandler uiHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings);
        try {
            // If the package lookup throws, the stack trace is printed and VERSION keeps its
            // initial value. A later update check then sends and compares that value instead of a
            // real version.
            VERSION = getVersionName();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        initview();
        // 初始化ShareSDK
        uiHandler = new UIHandler();
        ShareSDK.initSDK(this);
    }

    public void initview() {
        // 部分初始化
        title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText("设置");

        versionTv = (TextView) findViewById(R.id.versionTv);
        personaltv = (TextView) findViewById(R.id.personaltv);

        SharedPreferences sp = this.getSharedPreferences("USER",
                Context.MODE_PRIVATE);
        // As in FeedbackActivity, a missing user is parsed from the "{}" default rather than from
        // null.
        String userInfor = sp.getString("USER", "{}");
        //json转实体对象
        user = JsonUtil.json2Bean(userInfor,UserEntity.class);
        personaltv.setText(user.getUserName());

        findViewById(R.id.title_left).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

        versionjticon = (ImageView) findViewById(R.id.versionjticon);
        personalimg = (ImageView) findViewById(R.id.personalimg);
        personalimg.setBackgroundResource(R.drawable.mini_avatar_shadow);

        lay_about = (RelativeLayout) findViewById(R.id.lay_about);
        lay_about.setOnClickListener(this);

        // 反馈建议
        lay_feedback = (RelativeLayout) findViewById(R.id.lay_feedback);
        lay_feedback.setOnClickListener(this);

        // 推荐给好友
        lay_share = (RelativeLayout) findViewById(R.id.lay_share);
        lay_share.setOnClickListener(this);

        // 检查更新
        lay_checkupdate = (RelativeLayout) findViewById(R.id.lay_checkupdate);
        lay_checkupdate.setOnClickListener(this);

        // 退出登录
        lay_logout = (RelativeLayout) findViewById(R.id.lay_logout);
        lay_logout.setOnClickListener(this);

        // 联系我们
        contact_us = (RelativeLayout) findViewById(R.id.contact_us);
        contact_us.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // One listener serves all six rows and dispatches on the clicked view's ID. Any other ID
        // does nothing.
        switch (v.getId()) {
            case R.id.lay_feedback:
                Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.lay_share:
                // The popup gets sharePopupWindowItemclick for its items and is shown at the
                // bottom centre with zero offset.
                sharePopupWindow = new SharePopupWindow(SettingActivity.this,
                        sharePopupWindowItemclick);
                // 显示窗口
                sharePopupWindow.showAtLocation(
                        this.getLayoutInflater().inflate(R.layout.funs_home,
                                null, false), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                break;

            case R.id.lay_about:
                // The about and contact rows differ only in the "flag" extra. It must match one of
                // the two values AboutusActivity compares.
                Intent aboutIntent = new Intent(this, AboutusActivity.class);
                aboutIntent.putExtra("flag", "aboutus");
                startActivity(aboutIntent);
                break;

            case R.id.contact_us:
                Intent contactIntent = new Intent(this, AboutusActivity.class);
                contactIntent.putExtra("flag", "contactus");
                startActivity(contactIntent);
                break;
            case R.id.lay_checkupdate:
                checkupdate();
                break;
            case R.id.lay_logout:
                // 退出登录
                exitdialog();
                break;
            default:
                break;
        }
    }

    /**
     * Reads versionName for this app's own package. Flags 0 asks for no extra package data. A
     * lookup failure is thrown to onCreate, which catches it.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        return packInfo.versionName;
    }

    public void checkupdate() {


        // The query sends systemType "android" and systemVersion with the installed VERSION.
        AjaxParams params = new AjaxParams();
        params.put("systemType", "android");
        params.put("systemVersion", VERSION);
        FinalHttp fh = new FinalHttp();

        fh.get("https://api.app.example/Api/Users/getUpgrade/", params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                closeProgressDialog();
                Toast.makeText(SettingActivity.this, "服务器异常", Contents.SHORT_SHOW)
                        .show();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is closed by onFailure, or by the finally block in
                // onSuccess, so every outcome closes it.
                showProgressDialog(null, "获取数据中……");
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    UpdateBody body = JsonUtil.json2Bean(t.toString(),UpdateBody.class);
                    // A new version needs status "200", a non-empty version and a version
                    // different from VERSION. For example, installed "1.2" and server "1.3" opens
                    // the dialog, while server "1.2" shows a toast and "最新版本:v1.2". Any other
                    // status, or an empty version, only closes the dialog.
                    if (body.getStatusCode().equals("200")) {
                        if (!body.getVersion().equals("")) {
                            // Plain string inequality decides here, so any version string that
                            // differs from the installed one counts as new.
                            if (!VERSION.equals(body.getVersion())) {
                                DOWNLOADURL = body.getDownload();
                                // DOWNLOADURL is stored before the message is sent, because
                                // showUpdateDialog reads it when UIHandler handles
                                // MSG_NEW_VERSION.
                                uiHandler.sendEmptyMessage(MSG_NEW_VERSION);
                            } else {
                                Toast.makeText(SettingActivity.this, "当前是最新版本",
                                        Contents.SHORT_SHOW).show();
                                versionTv.setVisibility(View.VISIBLE);
                                versionTv.setText("最新版本:v" + VERSION);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure or a null field in the body, such as a missing status or
                    // version, ends here as a "服务器异常" toast.
                    e.printStackTrace();
                    Toast.makeText(SettingActivity.this, "服务器异常", Contents.SHORT_SHOW).show();
                } finally {
                    closeProgressDialog();
                }
            }
        });

    }

    public void showUpdateDialog() {
        // "更新" passes the address stored by checkupdate to UpdateDownloadUtil.downFile. "取消" only
        // dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(SettingActivity.this, "开始下载", Contents.SHORT_SHOW)
                                .show();
                        UpdateDownloadUtil downloadutil = new UpdateDownloadUtil(
                                SettingActivity.this);
                        downloadutil.downFile(DOWNLOADURL);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    //添加按钮点击事件
    private View.OnClickListener sharePopupWindowItemclick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup is dismissed before dispatching, so it closes even when the tapped ID
            // matches none of the cases.
            sharePopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.sinaweibo_click:
                    // The first two targets pass true, so a completed share shows a toast. The
                    // last two pass false and show nothing on completion.
                    shareto(SinaWeibo.NAME, true);
                    break;
                case R.id.tencentweibo_click:
                    shareto(TencentWeibo.NAME, true);
                    break;
                case R.id.wechat_click:
                    shareto(Wechat.NAME, false);
                    break;
                case R.id.wechatmoments_click:
                    shareto(WechatMoments.NAME, false);
                    break;
            }
        }
    };

    // 分享到指定平台，callback为true时分享成功后提示
    public void shareto(String sharetypename, Boolean callback) {

        // Every platform gets the same fixed title, text, image address, link and share type. Only
        // the target platform changes between calls.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("帮微");
        sp.text = "帮微是一款很不错的微信公众号的协同软件，可以很好的让你了解公众号的状况，快点一起下载使用吧";
        sp.setImageUrl("http://www.app.example/tpl/Home/app/common/images/wxd.jpg");
        sp.setShareType(4);
        sp.setUrl("http://dpt.m.shop.example/iam");
        // The platform is looked up by the NAME constant that the popup listener passes in.
        Platform pf = ShareSDK.getPlatform(this, sharetypename);

        // Errors and cancellations are ignored. Completion posts MSG_SHARE_SUCCESS only when
        // callback is true, and the toast then runs on UIHandler's thread.
        pf.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform platform, int action, Throwable t) {
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {
                if (callback) {
                    uiHandler.sendEmptyMessage(MSG_SHARE_SUCCESS);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }

        });

        // 执行分享
        pf.share(sp);
    }


    public void exitdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) stops Back or an outside tap from closing the dialog, so the user
        // must press "确定" or "取消".
        builder.setMessage("确认退出吗？")
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                //退出登陆就把用户信息在手机SharedPreferences中清除
                                    SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // The stored user JSON is removed only when it exists. commit
                                    // writes the change synchronously before the next steps run.
                                    String userInfor = sharedPreferences.getString("USER", null);
                                    if (!(userInfor==null)){
                                        editor.remove("USER");
                                        editor.commit();
                                    }
                                    SharedPreferences weixinPreferences = getSharedPreferences("WEIXIN", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor weixinEditor = weixinPreferences.edit();
                                    // Unlike the USER block, commit runs whether or not the WEIXIN
                                    // entry was present.
                                    String weixin = weixinPreferences.getString("WEIXIN",null);
                                    if (weixin!=null){
                                        weixinEditor.remove("WEIXIN");
                                    }
                                    weixinEditor.commit();
                                    // Stores null for the saved customer name and password, and
                                    // false for the customer login flag.
                                    PreferencesUtils.putString(SettingActivity.this,"cUserName",null);
                                    PreferencesUtils.putString(SettingActivity.this, "cPassword", null);
                                    PreferencesUtils.putBoolean(SettingActivity.this, "isCustomerLogin", false);
                                    // Finishes each Activity held in the application's activitys
                                    // list before the login screen is started.
                                    QualaRelApplication mApplication = (QualaRelApplication)getApplication();
                                    List<Activity> activitys = mApplication.activitys;
                                    for (Activity activity : activitys) {
                                        activity.finish();
                                    }
                                Intent tiaozhuan = new Intent();
                                tiaozhuan.setClass(SettingActivity.this,LoginActivity.class);
                                startActivity(tiaozhuan);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    showToast("退出登录失败",2000);
                                }
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Turns posted message codes into UI actions on the handler's thread. Unknown codes are
     * ignored.
     */
    private class UIHandler extends Handler {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHARE_SUCCESS:
                    Toast.makeText(SettingActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_NEW_VERSION:
                    showUpdateDialog();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPause so the analytics pair the start and end of
        // the page.
        MobclickAgent.onPageStart("设置界面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置界面");
        MobclickAgent.onPause(this);
    }
}
