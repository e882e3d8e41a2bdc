/*
 * Lets the user pick which public account to manage from a grid, then saves the choice and opens
 * HomeActivity. The intent extras decide the mode. When obtain is false, the list comes ready-made
 * as JSON in the jsonNumber extra. When it is true, the list is fetched over HTTP for the user
 * stored in the "USER" preferences. Tapping a cell highlights it through the shared
 * CheckNumberAdapter and opens a dialog. Confirming writes the chosen entry as JSON under
 * "WEIXIN", and backing out restores the earlier highlight. The fields number, obtain and
 * weixinMarking are read once in onCreate and steer the back, title and dialog logic afterwards.
 */
package com.qualarel.activity.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.CheckNumberAdapter;
import com.qualarel.entity.NumberEntity;
import com.qualarel.entity.NumberListEntity;
import com.qualarel.entity.UserEntity;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CheckNumberActivity extends BaseActivity
{
    private GridView number_gridView;
    private CheckNumberAdapter checkNumberAdapter;
    /**
     * Replaced wholesale by the intent JSON or by the server response; item clicks index into
     * whichever list is current, so it must match what the adapter shows.
     */
    private List<NumberListEntity> numberList = new ArrayList<NumberListEntity>();
    private boolean obtain = false;
    private String token;
    private RelativeLayout number_title;
    private UserEntity user = new UserEntity();
    private TextView textview1;
    private AlertDialog alertDialog;
    private TextView title_up;
    private Button left_btn;
    private Button right_btn;
    private Button over_btn;
    private int number;
    private String weixinMarking;
    private LinearLayout two_buttons_layout;
    private LinearLayout one_button_layout;
    private TextView title_center;
    private String jsonNumber;
    /**
     * The entry last tapped in the grid; the confirm button and the back key persist it under
     * "WEIXIN".
     */
    private NumberListEntity dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_number);
        // The extras must be read before initUI, because initUI branches on obtain, number and
        // weixinMarking.
        jsonNumber = getIntent().getStringExtra("jsonNumber");
        Log.d("公众账号信息:", "jsonNumber" + jsonNumber);
        obtain = getIntent().getBooleanExtra("obtain", false);
        token = getIntent().getStringExtra("token");
        number = getIntent().getIntExtra("number", 0);
        weixinMarking = getIntent().getStringExtra("weixinMarking");

        title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText("选择公众账号");
        initUI();
    }

    private void initUI()
    {
        number_title = (RelativeLayout) findViewById(R.id.number_title);
        textview1 = (TextView) findViewById(R.id.hint_text);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.left_click).setOnClickListener(this);
        number_gridView = (GridView) findViewById(R.id.number_gridView);
        checkNumberAdapter = new CheckNumberAdapter(this);
        number_gridView.setOnItemClickListener(itemClick);
        // In offline mode the grid is filled at once from the intent JSON. With number == 1 and
        // weixinMarking "0", nothing is preselected; in every other case the first entry's token
        // is highlighted.
        if (!obtain)
        {
            number_title.setVisibility(View.GONE);
            numberList = JsonUtil.json2List(jsonNumber, new TypeToken<List<NumberListEntity>>()
            {
            });
            checkNumberAdapter.setNumberList(numberList);
            number_gridView.setAdapter(checkNumberAdapter);
            if (number == 1)
            {
                if (!weixinMarking.equals("0"))
                {
                    checkNumberAdapter.setSelected(numberList.get(0).getToken());
                }
            } else
            {
                checkNumberAdapter.setSelected(numberList.get(0).getToken());
            }
        } else
        {
            number_title.setVisibility(View.VISIBLE);
            // number == 0 means no bound account, so only the hint text is shown and no request is
            // made.
            if (number == 0)
            {
                textview1.setText("该账号尚未绑定公众号，请到云助手官网进行绑定");
            }else
            {
                // If no user is stored, the default UserEntity is used and its user name is sent
                // as-is.
                String userM = getSharedPreferences("USER", MODE_PRIVATE).getString("USER", null);
                if (userM != null)
                {
                    user = JsonUtil.json2Bean(userM, UserEntity.class);
                }

                getPublicNumber(user.getUserName());
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back behaviour mirrors initUI: with no account (number 0), or a single account
                // marked "0", the activity just closes. Otherwise, in offline mode the current
                // selection is saved, and if nothing was saved yet the first list entry is used.
                // In fetched mode it returns to HomeActivity.
                if(number==0)
                {
                    finish();
                }else if(number==1&&weixinMarking.equals("0"))
                {
                    finish();
                }else
                {
                    if (!obtain)
                    {
                        SharedPreferences pref = getSharedPreferences("WEIXIN", MODE_PRIVATE);
                        SharedPreferences.Editor ed = pref.edit();
                        String infor = pref.getString("WEIXIN", null);
                        if (infor == null)
                        {
                            dataList = numberList.get(0);
                            dataList.setCompanyName(dataList.getCompanyName());
                            dataList.setWxname(dataList.getWxname());
                            dataList.setHeaderpic(dataList.getHeaderpic());
                            dataList.setWeixinMarking(dataList.getWeixinMarking());
                        }
                        // If nothing was tapped and a value is already stored, the stored string
                        // is written back unchanged. commit writes synchronously, so HomeActivity
                        // sees the value on its next read.
                        ed.putString("WEIXIN", dataList == null ? infor : JsonUtil.bean2Json(dataList));
                        ed.commit();
                    } else
                    {
                        Intent intent = new Intent(this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
        }
        // Always reached, so the default back handling still runs after the branches above.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Fetches the user's accounts; the progress dialog opens in onStart and closes on both success
     * and failure.
     */
    private void getPublicNumber(String userName){

        AjaxParams params = new AjaxParams();
        params.put("userName", userName);

        FinalHttp fh = new FinalHttp();
        fh.get("https://api.appservice.example/Api/Users/getWeiXin/", params, new AjaxCallBack<Object>()
        {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                super.onFailure(t, errorNo, strMsg);
                closeProgressDialog();
            }

            @Override
            public void onStart()
            {
                super.onStart();
                showProgressDialog(null, "加载中···");
            }

            @Override
            public void onSuccess(Object t)
            {
                super.onSuccess(t);
                closeProgressDialog();
                Log.d("appdebug", "t===" + t.toString());
                NumberEntity numberEntity = JsonUtil.json2Bean(t.toString(), NumberEntity.class);
                // Any status code containing "200" counts as success; other responses leave the
                // grid as it was, without a message.
                if (numberEntity.getStatusCode().contains("200")) {
                    // weixinList is serialised back to JSON and parsed as NumberListEntity, so the
                    // grid always holds that entity type.
                    String data = JsonUtil.bean2Json(numberEntity.getWeixinList());
                    numberList = JsonUtil.json2List(data,
                            new TypeToken<List<NumberListEntity>>() {
                            });
                    checkNumberAdapter.setNumberList(numberList);
                    // Highlights the account whose token arrived in the intent, not the first
                    // entry as in offline mode.
                    checkNumberAdapter.setSelected(token);
                    number_gridView.setAdapter(checkNumberAdapter);
                }
            }
        });
    }
    /**
     * Each tap rebuilds the dialog and rebinds the title_up and button fields to the new window.
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            dataList = numberList.get(position);
            checkNumberAdapter.setSelected(dataList.getToken());
            alertDialog = new AlertDialog.Builder(CheckNumberActivity.this).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the custom dialog window take input method
            // focus.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setContentView(R.layout.hint_dialog);
            title_up = (TextView) window.findViewById(R.id.title_up);
            left_btn = (Button) window.findViewById(R.id.left_btn);
            right_btn = (Button) window.findViewById(R.id.right_btn);
            over_btn = (Button) window.findViewById(R.id.over_btn);
            two_buttons_layout = (LinearLayout) window.findViewById(R.id.two_buttons_layout);
            one_button_layout = (LinearLayout) window.findViewById(R.id.one_button_layout);
            // The marking picks the dialog variant. "0" and "2" show a message with the single
            // over_btn, which cannot select the account. Any other value asks for confirmation
            // with the two-button pair.
            if (dataList.getWeixinMarking().equals("0"))
            {
                title_up.setText("该公众账号尚未认证，请前往微信公众平台认证");
                two_buttons_layout.setVisibility(View.GONE);
                one_button_layout.setVisibility(View.VISIBLE);
            } else if (dataList.getWeixinMarking().equals("2"))
            {
                title_up.setText("手机端暂时无法支持订阅号登录");
                two_buttons_layout.setVisibility(View.GONE);
                one_button_layout.setVisibility(View.VISIBLE);
            } else
            {
                title_up.setText("是否管理" + dataList.getWxname() + "公众号");
                two_buttons_layout.setVisibility(View.VISIBLE);
                one_button_layout.setVisibility(View.GONE);
            }
            left_btn.setText("确定");
            left_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(CheckNumberActivity.this, HomeActivity.class);
                    intent.putExtra("number", number);
                    startActivity(intent);
                    checkNumberAdapter.setSelected(dataList.getToken());
                    // The new value is put after the remove in the same editor, so the committed
                    // result is the tapped entry's JSON.
                    SharedPreferences pref = getSharedPreferences("WEIXIN", MODE_PRIVATE);
                    SharedPreferences.Editor ed = pref.edit();
                    String infor = pref.getString("WEIXIN", null);
                    if (infor != null)
                    {
                        ed.remove("WEIXIN");
                        dataList.setCompanyName(dataList.getCompanyName());
                        dataList.setWxname(dataList.getWxname());
                        dataList.setHeaderpic(dataList.getHeaderpic());
                        dataList.setWeixinMarking(dataList.getWeixinMarking());
                    }
                    ed.putString("WEIXIN", JsonUtil.bean2Json(dataList));
                    ed.commit();
                    alertDialog.dismiss();
                    finish();

                }
            });
            right_btn.setText("取消");
            right_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancelling puts the highlight back on the default: the first entry in
                    // offline mode, or the token stored through QualaRelUtils in fetched mode.
                    alertDialog.dismiss();
                    if (!obtain)
                    {
                        checkNumberAdapter.setSelected(numberList.get(0).getToken());
                    } else
                    {
                        checkNumberAdapter.setSelected(QualaRelUtils.getToken(CheckNumberActivity.this));
                    }

                }
            });
            over_btn.setText("确定");
            over_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    alertDialog.dismiss();

                    if (!obtain)
                    {
                        // The null-safe comparison treats a missing weixinMarking as not "0", so
                        // the first entry is highlighted; with "0", the fixed literal is passed as
                        // the selection.
                        if (!"0".equals(weixinMarking))
                        {
                            checkNumberAdapter.setSelected(numberList.get(0).getToken());
                        } else
                        {
                            checkNumberAdapter.setSelected("123456789");
                        }
                    } else
                    {
                        checkNumberAdapter.setSelected(QualaRelUtils.getToken(CheckNumberActivity.this));
                    }

                }
            });

        }
    };

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.title_left:
                // The title back button and the left_click area behave the same. They just close
                // when there is no account, and otherwise go to HomeActivity.
                if(number==0)
                {
                    finish();
                }else
                {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.left_click:
                if (number == 0)
                {
                    finish();
                } else
                {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Page tracking is paired by the same page name in onResume and onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("选择公众号"); //统计页面
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择公众号"); // 统计页面
        MobclickAgent.onPause(this);
    }
}
