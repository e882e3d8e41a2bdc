/*
 * Shows a paged, searchable list of followers with sliding-delete rows and a group filter menu.
 * onCreate first requests the groups through initgroup, and only when that request succeeds or
 * fails does init build the views and adapter and request page 1 through initdata. Every list
 * request goes through initdata, whose success callback replaces funslist, stores the total page
 * count and lets geneItems rebuild or extend mMessageItems before the adapter is notified.
 * IS_CLEAR, CURRENT_PAGE and the two search records are shared state that refresh, load-more, the
 * search button and the group menu set before calling initdata.
 */
package com.qualarel.activity.funs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.SlideAdapter;
import com.qualarel.entity.FunsGroupBody;
import com.qualarel.entity.FunsGroupItem;
import com.qualarel.entity.FunsItem;
import com.qualarel.entity.FunsListBody;
import com.qualarel.entity.MessageItem;
import com.qualarel.entity.UserEntity;
import com.qualarel.utils.Contents;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.utils.JsonUtil;
import com.qualarel.view.xlistview.SlidingDeleteListView;
import com.qualarel.view.xlistview.SlidingDeleteSlideView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝窝
 */
public class FunsHomeActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private String TAG = "XListViewActivity";
    private Handler mHandler;
    private TextView title_center;
    private ImageButton title_right;
    private LinearLayout title_right_lay;
    private LayoutInflater mInflater;
    private SlideAdapter slideAdapter;
    /**
     * Parsed from the "USER" preferences JSON in init; its user name is passed to the adapter.
     */
    private UserEntity user;
    /**
     * Backing list of SlideAdapter, changed in place by geneItems and onSuccess so the adapter
     * keeps the same reference.
     */
    private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
    private SlidingDeleteListView mListView;
    /**
     * The single row currently slid open, remembered so that opening another row can close it.
     */
    private SlidingDeleteSlideView mLastSlideViewWithStatusOn;
    private HashMap<Integer, Boolean> checkedItemMap = new HashMap<Integer, Boolean>();
    private ImageButton btnSearch;
    private List<FunsItem> funslist = new ArrayList<FunsItem>();
    private List<FunsGroupItem> grouplist = new ArrayList<FunsGroupItem>();
    private EditText etSearch;
    private int PAGE_SIZE = 10;// 每页数量
    /**
     * Page last requested; refresh, search and group choice reset it to 1, and load-more
     * pre-increments it.
     */
    private int CURRENT_PAGE = 1;// 当前页
    /**
     * Total page count from the last successful response; load-more stops once CURRENT_PAGE
     * reaches it.
     */
    private int PAGE_COUNT = 1; // 全部页
    /**
     * When true, geneItems replaces the list with the fetched page; when false, it appends.
     * Load-more is the only path that sets it false.
     */
    private boolean IS_CLEAR = true; // 清除
    /**
     * The current keyword and group filter are kept so that refresh and load-more repeat the same
     * query.
     */
    private String LISTSEARCH_RECORD = "";
    private String GROUPSEARCH_RECORD = "";
    private PopupWindow popupwindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funs_home);
        // View setup in init waits for the group request to finish, so the adapter is created with
        // the loaded grouplist rather than the empty initial one.
        initgroup();
        // uiHandler is used only by onLoadMore, to post the "no more data" toast.
        uiHandler = new UIHandler();
    }

    private void init() {
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (ImageButton) findViewById(R.id.title_right);
        title_right_lay = (LinearLayout) findViewById(R.id.title_right_lay);
        title_right.setBackgroundResource(R.drawable.fsw_lm_icon);
        // 返回按钮
        View left_btn = findViewById(R.id.title_left);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunsHomeActivity.this.finish();
            }
        });

        mHandler = new Handler();

        mListView = (SlidingDeleteListView) findViewById(R.id.funs_xListView);

        mInflater = getLayoutInflater();
        // Falls back to "{}" when no user is saved, so json2Bean receives an empty JSON object
        // rather than null.
        SharedPreferences preference = getSharedPreferences("USER", Context.MODE_PRIVATE);// 实例化SharedPreferences对象
        String userInfor = preference.getString("USER", "{}");
        user = JsonUtil.json2Bean(userInfor, UserEntity.class);

        slideAdapter = new SlideAdapter(this, user.getUserName(), mMessageItems, mInflater,
                new onSlideListener(), new onDeleteListen(), grouplist);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setEnableSlidingDelete(true);

        mListView.setAdapter(slideAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setXListViewListener(this);

        // The search bar is added inside the list as a header view, so it scrolls with the rows.
        View search_bar = LayoutInflater.from(FunsHomeActivity.this).inflate(R.layout.top_search,
                null);
        mListView.addHeaderView(search_bar);
        mListView.smoothScrollToPosition(1);
        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        etSearch = (EditText) findViewById(R.id.etSearch);
        title_center.setText("粉丝窝");
        title_right_lay.setVisibility(View.VISIBLE);
        title_right_lay.setOnClickListener(this);

        // Initial load: page 1, with no keyword and no group.
        initdata(true, this.PAGE_SIZE, 1, "", "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1) {
            showToast("11111", 2000);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 with clearing on and reuses the keyword and group currently
        // recorded.
        this.IS_CLEAR = true;
        this.CURRENT_PAGE = 1;
        initdata(true, this.PAGE_SIZE, this.CURRENT_PAGE, this.LISTSEARCH_RECORD,
                this.GROUPSEARCH_RECORD);
        slideAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        this.IS_CLEAR = false;
        // Example: with PAGE_COUNT 3 and CURRENT_PAGE 1, two load-more gestures fetch pages 2 and
        // 3; a third posts message 2 to uiHandler and only stops the indicators.
        if (this.CURRENT_PAGE < this.PAGE_COUNT) {
            // The request is posted with a 2000 ms delay, and CURRENT_PAGE is incremented only
            // when the Runnable runs.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    initdata(true, PAGE_SIZE, ++CURRENT_PAGE, LISTSEARCH_RECORD,
                            GROUPSEARCH_RECORD);
                    slideAdapter.notifyDataSetChanged();
                    onLoad();
                }
            }, 2000);
        } else {
            uiHandler.sendEmptyMessage(2);
            onLoad();
        }
    }

    private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener {
        @Override
        public void onSlide(View view, int status) {
            // Keeps at most one row open: sliding a different row shrinks the one opened before
            // it.
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }

            // 2: 滑开状态
            if (status == SlidingDeleteSlideView.SLIDE_STATUS_ON) {
                mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
            }
        }
    }

    private class onDeleteListen implements SlideAdapter.OnDeleteListener {
        @Override
        public void onDelete(View view, int position) {
        }
    }

    /**
     * Stops both pull indicators whichever one is running; it is called after every list response,
     * success or failure.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("");
    }

    @Override
    public void onScrollListener(int position) {
    }

    @Override
    public void onScrollListenerBottom() {
    }

    /**
     * 按钮事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_btn:
                finish();
                break;
            // The group menu needs loaded groups: with none it only shows a toast; otherwise the
            // button toggles the popup, building a fresh one on each open.
            case R.id.title_right_lay:
                if (grouplist != null) {
                    if (grouplist.size() == 0) {
                        Toast.makeText(FunsHomeActivity.this, "目前暂无分组", Toast.LENGTH_SHORT).show();
                    } else {
                        // 打开分类菜单
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        } else {
                            initmPopupWindowView();
                            popupwindow.showAsDropDown(v, 0, 5);
                        }
                    }
                }
                break;
            case R.id.btnSearch: {
                // Searching resets to page 1 with clearing on and passes searchflag false, so
                // initdata sends the keyword together with the current group filter.
                this.IS_CLEAR = true;
                this.CURRENT_PAGE = 1;
                this.LISTSEARCH_RECORD = etSearch.getText().toString().trim();
                initdata(false, this.PAGE_SIZE, 1, this.LISTSEARCH_RECORD, this.GROUPSEARCH_RECORD);
                break;
            }
        }
    }

    private UIHandler uiHandler;

    /**
     * 消息处理类，更新UI
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(FunsHomeActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(FunsHomeActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 初始化筛选菜单
     */
    public void initmPopupWindowView() {
        // 自定义布局
        View customView = getLayoutInflater().inflate(R.layout.funs_type_sel, null, false);
        // 创建pop
        popupwindow = new PopupWindow(customView, 230, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 动画效果
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        // The popup is 230 pixels wide and focusable while shown.
        popupwindow.setFocusable(true);
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger release above, below or to the left of funs_type_sel_layout dismisses
                // the menu; every touch is consumed because the listener returns true.
                int top = customView.findViewById(R.id.funs_type_sel_layout).getTop();
                int bottom = customView.findViewById(R.id.funs_type_sel_layout).getBottom();
                int left = customView.findViewById(R.id.funs_type_sel_layout).getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                // 点在菜单区域外时关闭
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left) {
                        popupwindow.dismiss();
                    }
                }
                return true;
            }
        });
        // 在布局中初始化控件
        ListView grouplistview = (ListView) customView.findViewById(R.id.grouplv);
        // A new FunsGroupAdapter over the current grouplist is made each time the popup is built.
        grouplistview.setAdapter(new FunsGroupAdapter(FunsHomeActivity.this, grouplist));
        grouplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a group records its name and the current keyword and restarts at page
                // 1. initdata is called with searchflag true, so this request drops the keyword
                // and applies only the group filter.
                GROUPSEARCH_RECORD = grouplist.get(position).getName();
                LISTSEARCH_RECORD = etSearch.getText().toString().trim();
                IS_CLEAR = true;
                CURRENT_PAGE = 1;
                initdata(true, PAGE_SIZE, 1, LISTSEARCH_RECORD, GROUPSEARCH_RECORD);
                popupwindow.dismiss();
            }
        });
    }

    /**
     * 异步获取数据
     *
     * @param searchflag   是否搜索
     * @param page_size    每页数量
     * @param current_page 当前页
     * @param listSearch   搜索关键字
     * @param groupSearch  分组名
     */
    public void initdata(boolean searchflag, int page_size, int current_page, String listSearch,
                         String groupSearch) {
        String searchtext = listSearch;
        // Worked case: with group "A" and keyword "x", listSearch is sent as "" when searchflag is
        // true (group menu, refresh, load-more) and as "x" when it is false (search button). With
        // no group, the keyword is always sent.
        if (searchflag && !groupSearch.equals("")) {
            searchtext = "";
        }
        AjaxParams params = new AjaxParams();
        // Every request carries the token from QualaRelUtils, plus the paging values as strings,
        // e.g. page_size "10" and current_page "2".
        params.put("token", QualaRelUtils.getToken(this));
        params.put("page_size", String.valueOf(page_size));
        params.put("current_page", String.valueOf(current_page));
        params.put("listSearch", searchtext);
        params.put("groupSearch", groupSearch);
        FinalHttp fh = new FinalHttp();
        fh.get("https://api.service.example/Api/Users/getFollowerNest", params, new AjaxCallBack<Object>() {
            // 访问网络出现错误
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                closeProgressDialog();
                onLoad();
                Toast.makeText(FunsHomeActivity.this, "服务器异常", Contents.SHORT_SHOW).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog(null, "获取数据中……");
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                String data = t.toString();
                try {
                    // A "data" field equal to the empty string means no followers: the list is
                    // cleared whether or not IS_CLEAR is set, while funslist and PAGE_COUNT stay
                    // unchanged.
                    if (!new JSONObject(data).get("data").equals("")) {
                        FunsListBody funsListBody = JsonUtil.json2Bean(t.toString(),
                                FunsListBody.class);
                        // Only status code "200" replaces funslist and PAGE_COUNT; other codes
                        // leave the list as it was, and the dialog and indicators are still closed
                        // below.
                        if (funsListBody.getStatusCode().equals("200")) {
                            funslist = funsListBody.getData();
                            PAGE_COUNT = Integer.valueOf(funsListBody.getTotalPage());
                            geneItems();
                        }
                    } else {
                        mMessageItems.clear();
                    }
                } catch (JSONException e) {
                }
                closeProgressDialog();
                onLoad();
                slideAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Turns funslist into adapter rows, clearing first when IS_CLEAR is set; each row's time text
     * is the follow date with a "follow time" label in front.
     */
    private void geneItems() {
        if (IS_CLEAR) {
            mMessageItems.clear();
        }
        for (int i = 0; i < funslist.size(); i++) {
            MessageItem item = new MessageItem();
            item.iconRes = funslist.get(i).getFollowerLogo();
            item.title = funslist.get(i).getFollowerName();
            item.msg = funslist.get(i).getAs();
            item.group = funslist.get(i).getGroupName();
            item.time = "关注时间" + funslist.get(i).getFollowDate();
            item.followerId = funslist.get(i).getFollowerId();
            mMessageItems.add(item);
        }
    }

    /**
     * 异步获取分组
     */
    public void initgroup() {
        AjaxParams params = new AjaxParams();
        params.put("token", QualaRelUtils.getToken(this));
        FinalHttp fh = new FinalHttp();
        fh.get("https://api.service.example/Api/Users/getGroup", params, new AjaxCallBack<Object>() {
            // 访问网络出现错误
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                closeProgressDialog();
                // On failure the screen is still built without groups, so the follower list loads
                // anyway.
                init();
                Toast.makeText(FunsHomeActivity.this, "服务器异常", Contents.SHORT_SHOW).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog(null, "获取数据中……");
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                String data = t.toString();
                try {
                    // Groups are parsed only when "data" is not the text "null"; any other outcome
                    // keeps the current grouplist.
                    if (!new JSONObject(data).get("data").equals("null")) {
                        FunsGroupBody funsGroupBody = JsonUtil.json2Bean(t.toString(),
                                FunsGroupBody.class);
                        if (funsGroupBody.getStatusCode().equals("200")) {
                            grouplist = funsGroupBody.getData();
                        }
                    }
                } catch (JSONException e) {
                    // The return still runs the finally block, so init is called once for every
                    // group response, including malformed ones.
                    return;
                } finally {
                    init();
                }
            }
        });
    }

    /**
     * 生命周期停止
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Calls closeProgressDialog so that a dialog shown by a request's onStart is not left open
        // after the activity stops.
        closeProgressDialog();
    }

    /**
     * 统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end use the same name so the analytics can pair them into one visit.
        MobclickAgent.onPageStart("粉丝窝页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("粉丝窝页面");
        MobclickAgent.onPause(this);
    }
}
