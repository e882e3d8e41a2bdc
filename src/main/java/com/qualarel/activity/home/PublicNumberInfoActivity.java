/*
 * Shows the details of one public account. onCreate reads a JSON record saved in shared
 * preferences into numberList, and initUI binds the views, shows the avatar and name, and passes
 * the record's token to getNumberInfo. The response fills the text views and stores qrCodeUrl and
 * detail, which shareto reads later. The title-bar share button is shown only when a QR image URL
 * came back. Tapping it opens SharePopupWindow, whose item listener dismisses it and calls shareto
 * with the chosen platform name, while onResume and onPause report page start and end to the
 * analytics agent.
 */
package com.qualarel.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.qualarel.entity.NumberListEntity;
import com.qualarel.utils.JsonUtil;
import com.qualarel.view.CircularImage;
import com.qualarel.view.SharePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicNumberInfoActivity extends BaseActivity{

    private  String TAG = "PublicNumberInfoActivity";
    private NumberListEntity numberList;
    private FinalBitmap fb;
    private CircularImage roundImageView;
    private TextView number_name_text;
    private TextView number_id;
    private TextView wechat_name;
    private TextView number_type;
    private TextView address;
    private TextView email;
    private ImageView qrImageView;
    /**
     * Set only by the detail response; while it is null or empty shareto shares nothing and shows
     * a toast instead.
     */
    private String qrCodeUrl;
    /**
     * Share text from the detail response; when it is null or empty shareto falls back to a fixed
     * prompt.
     */
    private String detail;
    private SharePopupWindow sharePopupWindow;
    private ImageView qr_image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_number_info);
		fb = FinalBitmap.create(getApplicationContext());
		// The selected account is stored as a JSON string under the key WEIXIN in a private
		// preferences file of the same name.
		SharedPreferences sp = getSharedPreferences("WEIXIN",                                             Activity.MODE_PRIVATE);
		String userInfor = sp.getString("WEIXIN", null);
		if (userInfor != null) {
			numberList=JsonUtil.json2Bean(userInfor, NumberListEntity.class);
		}
		// initUI must run after numberList is loaded, because it reads the avatar URL, name and
		// token from it.
		initUI();
		//初始化sharesdk
		ShareSDK.initSDK(this);

	}
	private void initUI() {
		//标题栏
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("公众号详情");
		findViewById(R.id.title_left).setOnClickListener(this);
		title_right = (ImageButton) findViewById(R.id.title_right);
		title_right.setBackgroundResource(R.drawable.sz_fx_icon);
		findViewById(R.id.title_right).setOnClickListener(this);
		number_name_text = (TextView) findViewById(R.id.number_name_text);
		number_id = (TextView) findViewById(R.id.number_id);
		wechat_name = (TextView) findViewById(R.id.wechat_name);
		number_type = (TextView) findViewById(R.id.number_type);
		address = (TextView) findViewById(R.id.address);
		email = (TextView) findViewById(R.id.email);
		qrImageView = (ImageView) findViewById(R.id.qr_image);
		roundImageView = (CircularImage) findViewById(R.id.public_number_image);
		// The avatar loads asynchronously through FinalBitmap only for a non-empty URL; otherwise
		// the layout's own image stays.
		if (numberList.getHeaderpic()!=null&&!numberList.getHeaderpic().equals("")) {
			fb.display(roundImageView, numberList.getHeaderpic());
		}
		number_name_text.setText(numberList.getWxname());
		// The token identifies the account to the server, and the response fills every remaining
		// field on this screen.
		getNumberInfo(numberList.getToken());
	}
	@Override
	public void onClick(View v) {
		// BaseActivity sees the click first; the switch then handles the two title-bar buttons
		// registered in initUI.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_left:{
				onBackPressed();
				break;
			}
			case R.id.title_right:{
				// A new popup is built on every tap, and the item listener dismisses whichever one
				// this field holds, so it must be assigned before the popup is shown.
				sharePopupWindow = new SharePopupWindow(PublicNumberInfoActivity.this, sharePopupWindowItemclick);
				//显示窗口
				View rootView = getLayoutInflater().inflate(R.layout.funs_home, null,
						false);
				// Anchored at the bottom centre of the screen with no offset.
				sharePopupWindow.showAtLocation(rootView,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			}
			default:
				break;
		}
	}


    /**
     * 分享item点击事件
     */
    private View.OnClickListener sharePopupWindowItemclick=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismisses before the switch, so the popup closes even for an id that matches no
            // platform.
            sharePopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.sinaweibo_click:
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
                default:
                    break;
            }
        }
    };

	//分享
	@SuppressLint("ShowToast") public void shareto(String sharetypename,
			Boolean callback) {
		// Collects the text and image URL handed to the chosen platform's share call.
		Platform.ShareParams sp = new Platform.ShareParams();
        if(detail!=null&&!"".equals(detail)){
            sp.setText(detail);
        }else{
            sp.setText("请关注我的公众号");
        }
		//网络图片路径
        if(qrCodeUrl!=null&&!"".equals(qrCodeUrl)){
            // The QR code image URL doubles as the shared picture.
            sp.setImageUrl(qrCodeUrl);
            //指定分享的平台
            Platform pf = ShareSDK.getPlatform(this, sharetypename);
            // All three callbacks are empty, so success, failure and cancel produce no feedback on
            // this screen.
            pf.setPlatformActionListener(new PlatformActionListener() {
                public void onError(Platform platform, int action, Throwable throwable) {

                }

                public void onComplete(Platform platform, int action,HashMap<String, Object> result) {
                }

                public void onCancel(Platform platform, int action) {
                }
            });
            pf.share(sp);
        }else{
           Toast.makeText(this,"分享图片获取失败",2000).show();
        }
	}
	

	
	/**
	 * Sends an asynchronous GET. onStart shows a progress dialog, and both onFailure and onSuccess
	 * close it, so the dialog ends with the request.
	 */
	private void getNumberInfo(String token) {
		AjaxParams params = new AjaxParams();
		params.put("token", token);
		FinalHttp fh = new FinalHttp();
		fh.get("https://api.appserver.example/Api/Users/getWeiXinDetail/", params,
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
						Log.d(TAG, "t===" + t.toString());
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(t.toString());
							// Fields are read only when statusCode contains 200. Any other code
							// leaves the views unchanged, and a missing key throws JSONException,
							// which skips every assignment after it.
							if (jsonObject.getString("statusCode").contains(
									"200")) {
								
								number_id.setText(jsonObject.getString("weixinId"));
								wechat_name.setText(jsonObject.getString("weixin"));
								number_type.setText(jsonObject.getString("winxintype"));
								address.setText(jsonObject.getString("area"));
								email.setText(jsonObject.getString("weixinEali"));
								qrCodeUrl = jsonObject.getString("weixinCode");
								// The share button is visible only when a QR URL exists, which
								// matches the check shareto makes before sharing.
								if(qrCodeUrl!=null&&!"".equals(qrCodeUrl)){
									title_right.setVisibility(View.VISIBLE);
								}else{
									title_right.setVisibility(View.GONE);
								}

								if (jsonObject.getString("weixinCode")!=null&&!jsonObject.getString("weixinCode").equals("")) {
									fb=FinalBitmap.create(getApplicationContext());
									fb.display(qrImageView, qrCodeUrl);
								}

                                // Assigned last, so if an earlier key is missing, detail keeps its
                                // previous value.
                                detail = jsonObject.getString("weixindetails");
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	protected void onStop() {
		// Closes the dialog if the screen stops before the request has finished.
		closeProgressDialog();
		super.onStop();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟--切换页面统计
		MobclickAgent.onResume(this);
		// The page name must match the one passed to onPageEnd so the analytics agent can pair
		// start and end.
		MobclickAgent.onPageStart("公众号详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟--切换页面统计
		MobclickAgent.onPageEnd("公众号详情");
		MobclickAgent.onPause(this);
	}

}
