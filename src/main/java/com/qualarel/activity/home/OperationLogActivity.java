/*
 * Shows the user's operation log, grouped by day, in a list that loads more entries as it is
 * scrolled. The request carries the user name from the "USER" preferences and a date cursor. Each
 * successful response is parsed by hand into day groups of timed entries, which are appended to
 * opLogChildList. The adapter holds that same list, so notifyDataSetChanged is all that is needed
 * to show new rows. The dates field is the paging cursor: each response leaves it at the last day
 * it contained, and onLoadMore sends it back.
 */
package com.qualarel.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.OperationLogAdapter;
import com.qualarel.adapter.SlideAdapter;
import com.qualarel.entity.OpLogChildEntity;
import com.qualarel.entity.OpLogContentEntity;
import com.qualarel.entity.UserEntity;
import com.qualarel.utils.Contents;
import com.qualarel.utils.JsonUtil;
import com.qualarel.view.xlistview.SlidingDeleteListView;
import com.qualarel.view.xlistview.SlidingDeleteSlideView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationLogActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener
{
    private String TAG = "OperationLogActivity";
    private OperationLogAdapter operationLogAdapter;
    private UserEntity user = new UserEntity();
    /**
     * Appended to and never reset in onSuccess, so loaded pages build up in order.
     */
    private List<OpLogChildEntity> opLogChildList = new ArrayList<>();
    private Handler mHandler;
    private TextView title_center;
    private SlidingDeleteListView exListView;
    /**
     * Compared with the server's totalPage to decide whether load-more stays on.
     */
    private int current_page = 1;
    private List<OpLogContentEntity> nextdata;
    private SlidingDeleteSlideView mLastSlideViewWithStatusOn;
    private int total_num;
    /**
     * Empty on the first request; afterwards it holds the mmdd of the last group received.
     */
    private String dates = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operation_log);
        String infor = getSharedPreferences("USER", MODE_PRIVATE).getString("USER", null);
        if (infor != null)
        {
            user = JsonUtil.json2Bean(infor, UserEntity.class);
        }
        initUI();
        showProgressDialog(null, "加载中···");
        getOperationLog(user.getUserName(), dates);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("操作日志"); //统计页面
    }

    private void initUI()
    {
        title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText("操作日志");
        findViewById(R.id.title_left).setOnClickListener(this);
        exListView = (SlidingDeleteListView) findViewById(R.id.operation_log_list);
        mHandler = new Handler();
        // Only load-more is active; pull-to-refresh and the swipe-to-delete gesture are switched
        // off here.
        exListView.setPullLoadEnable(true);
        exListView.setPullRefreshEnable(false);
        exListView.setEnableSlidingDelete(false);
        exListView.setOnItemClickListener(this);
        exListView.setOnItemLongClickListener(this);
        exListView.setXListViewListener(this);

        // The adapter gets the list itself, not a copy, so later appends show after a notify.
        operationLogAdapter = new OperationLogAdapter(this, new onSlideListener(), new onDeleteListen());
        operationLogAdapter.setOpLogChildList(opLogChildList);
        exListView.setAdapter(operationLogAdapter);
    }

    private void getOperationLog(String username, String date)
    {
        AjaxParams params = new AjaxParams();
        params.put("username", username);
        params.put("date", date);
        FinalHttp fh = new FinalHttp();
        fh.get("https://api.appservice.example/Api/Users/getLog/", params, new AjaxCallBack<Object>()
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
            }

            @Override
            public void onSuccess(Object t)
            {
                super.onSuccess(t);
                closeProgressDialog();
                String finStr = t.toString();
                // Success is a substring match on the whole body, checked before "500"; a body
                // containing both strings goes down the success path.
                if (finStr.contains("200"))
                {
                    try
                    {
                        JSONArray jsonA = new JSONObject(finStr).getJSONArray("data");
                        total_num = Integer.parseInt(new JSONObject(finStr).getString("totalPage"));
                        // Load-more is turned off once totalPage equals current_page; for example,
                        // totalPage "1" with current_page 1 hides it after the first load.
                        if (total_num == current_page)
                        {
                            exListView.setPullLoadEnable(false);
                        } else
                        {
                            exListView.setPullLoadEnable(true);
                        }
                        for (int i = 0; i < jsonA.length(); i++)
                        {
                            // Each day group gets a fresh inner list, so nextdata ends up pointing
                            // at the last group's entries.
                            nextdata = new ArrayList<>();
                            JSONObject json3 = jsonA.getJSONObject(i);
                            OpLogChildEntity opLogChildEntity = new OpLogChildEntity();
                            opLogChildEntity.setMmdd(json3.getString("mmdd"));
                            // Overwritten on every group, so after the loop it holds the last day,
                            // which is the cursor for the next page.
                            dates = json3.getString("mmdd");
                            JSONArray jsonB = json3.getJSONArray("nextdata");
                            for (int j = 0; j < jsonB.length(); j++)
                            {
                                OpLogContentEntity opLogContentEntity = new OpLogContentEntity();
                                JSONObject json4 = jsonB.getJSONObject(j);
                                opLogContentEntity.setHhii(json4.getString("hhii"));
                                opLogContentEntity.setInfo(json4.getString("info"));
                                opLogContentEntity.setUsername(json4.getString("username"));
                                nextdata.add(opLogContentEntity);
                            }
                            opLogChildEntity.setNextdata(nextdata);

                            opLogChildList.add(opLogChildEntity);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    } finally
                    {
                        // Runs even when parsing throws, so any groups already added are still
                        // shown and the dialog closes.
                        operationLogAdapter.notifyDataSetChanged();
                        closeProgressDialog();
                    }
                } else if (finStr.contains("500"))
                {
                    Toast.makeText(OperationLogActivity.this, "服务器异常", Contents.SHORT_SHOW).show();
                }
            }
        });
    }

    private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener
    {

        @Override
        public void onSlide(View view, int status)
        {
            // Only one row may stay slid open: when a different row slides, the one opened before
            // is shrunk first.
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view)
            {
                mLastSlideViewWithStatusOn.shrink();
            }

            if (status == SlidingDeleteSlideView.SLIDE_STATUS_ON)
            {
                mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
            }
        }
    }


    private class onDeleteListen implements SlideAdapter.OnDeleteListener
    {
        @Override
        public void onDelete(View view, int position)
        {
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_left:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {

        return false;
    }

    /**
     * Ends both the refresh and load-more indicators in the list footer and header.
     */
    private void onLoad()
    {
        exListView.stopRefresh();
        exListView.stopLoadMore();
        exListView.setRefreshTime("");
    }

    @Override
    public void onRefresh()
    {
        // Clears only the last group's entries, then asks again from an empty date.
        // Pull-to-refresh is disabled in initUI.
        nextdata.clear();
        getOperationLog(user.getUserName(), "");
        operationLogAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore()
    {
        // After a one-second delay the next page is requested with the cursor. Because the request
        // is asynchronous, onLoad stops the indicator before the response arrives.
        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                getOperationLog(user.getUserName(), dates);
                operationLogAdapter.notifyDataSetChanged();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onScrollListener(int currentItem)
    {

    }

    @Override
    public void onScrollListenerBottom()
    {

    }

    @Override
    protected void onStop()
    {
        // Closes any open progress dialog so it does not outlive the visible screen.
        super.onStop();
        closeProgressDialog();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("操作日志"); // 统计页面
        MobclickAgent.onPause(this);
    }
}
