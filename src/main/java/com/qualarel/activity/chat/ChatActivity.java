/*
 * Shows a customer-service chat: it loads message history from a remote endpoint, merges it into
 * mDataArrays (the list behind the list adapter), and adds outgoing text and picked images to that
 * list locally. onCreate wires the views, takes the title from the "chatname" extra, and calls
 * initData, which starts the first history request. Pulling down asks for older records, and each
 * broadcast from the registered receiver asks for newer ones. listDate keeps the timestamps
 * already shown, and setMsg skips any record whose time is already in it. Lifecycle callbacks
 * store an "isChat" preference (2 while resumed, 1 after stop) and report the page to the
 * analytics agent. After a send or a merge, a local conversation row gets the last time and text
 * and an unread count of "0".
 */
package com.qualarel.activity.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.ChatMsgAdapter;
import com.qualarel.db.FunsDao;
import com.qualarel.entity.ChatFansView;
import com.qualarel.entity.ChatMsgEntity;
import com.qualarel.entity.MessageRecord;
import com.qualarel.entity.MessageRecordData;
import com.qualarel.utils.Contents;
import com.qualarel.utils.DateUtils;
import com.qualarel.utils.JsonUtil;
import com.qualarel.utils.PreferencesUtils;
import com.qualarel.utils.SortList;
import com.qualarel.view.xlistview.SlidingDeleteListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ChatActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private static int SELECT_PICTURE;
    private ImageButton btn_face, btn_add, btn_select_namecard;
    private ImageView iv_select_image;
    private Button btn_send, btn_back;
    private TextView tv_title_bar;

    /**
     * view is the emoji panel and viewAdd the attachment panel; onClick closes the other panel
     * when it opens one, so at most one is shown.
     */
    private View view, viewAdd;

    private SlidingDeleteListView mListView;
    private EditText mEditTextContent;

    private LinearLayout rl_bottom;

    private ChatMsgAdapter mAdapter;

    /**
     * Both send paths append to this list, and setMsg merges server records into it and re-sorts
     * it, so the adapter always reads this same instance.
     */
    private List<ChatMsgEntity> mDataArrays = new LinkedList<ChatMsgEntity>();

    private InputMethodManager manager;

    private Handler mHandler = new Handler();

    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private NewMessageBroadcastReceiver receiver;

    // date是否加载完所有数据
    private boolean notChatListMsg = false;
    /**
     * False until the receiver handles its first broadcast. The first broadcast reloads with
     * requestType 1, which builds a new adapter; later ones use requestType 2, which only notifies
     * the adapter.
     */
    private boolean nbrMsgStatus = false;

    /**
     * Times of messages already in the list. setMsg skips server records whose enddate is present,
     * and requestData uses the smallest entry as the anchor for older pages.
     */
    private List<Long> listDate = new ArrayList<Long>();
    /**
     * Set to true once the server answers a send with "200". From then on, setMsg drops incoming
     * records whose msgtype is 2.
     */
    private boolean firstSendMsg = false;
    private String Tag = "ChatActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat);

        initView();
        setTitle();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onResume, which stores 2.
        PreferencesUtils.putInt(ChatActivity.this, "isChat", 1);
        closeProgressDialog();
    }

    public void setTitle() {
        String username = getIntent().getStringExtra("chatname");
        tv_title_bar.setText(username);
    }

    public void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        tv_title_bar = (TextView) findViewById(R.id.tv_title_bar);
        btn_back.setOnClickListener(this);

        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        iv_select_image = (ImageView) findViewById(R.id.iv_select_image);
        iv_select_image.setOnClickListener(this);

        rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);

        btn_face = (ImageButton) findViewById(R.id.btn_face);
        btn_face.setOnClickListener(this);

        btn_add = (ImageButton) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        view = findViewById(R.id.ll_facechoose);

        viewAdd = findViewById(R.id.ll_add);

        btn_select_namecard = (ImageButton) findViewById(R.id.btn_select_namecard);
        btn_select_namecard.setOnClickListener(this);
        mListView = (SlidingDeleteListView) findViewById(R.id.listview);
        // 设置上拉下拉
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setEnableSlidingDelete(false);
        // The adapter starts over the empty list, so sending works before any history arrives.
        // setMsg attaches a new adapter over the same list when requestType is 1.
        mAdapter = new ChatMsgAdapter(this, mDataArrays);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);

        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        receiver = new NewMessageBroadcastReceiver();
        // Only broadcasts with this exact action, from senders holding the named permission, reach
        // the receiver. Priority 5 orders it among receivers of an ordered broadcast.
        IntentFilter intentFilter = new IntentFilter("com.qualarel.activity.chat.ChatActivity");
        intentFilter.setPriority(5);
        registerReceiver(receiver, intentFilter, "com.qualarel.activity.permission.CHAT_MESSAGE", null);

    }

    public void initData() {
        showProgressDialog(null, "加载数据···");
        // Starts with requestType 1 (new adapter) and type 0 (anchored at the current time). Both
        // callbacks close the progress dialog opened here.
        requestData(1, 0, false);
        String lockHistory = getIntent().getAction();
        // The "lockHistory" action hides the input bar, so the screen can only show history.
        if (lockHistory != null && lockHistory.equals("lockHistory")) {
            rl_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferencesUtils.putInt(ChatActivity.this, "isChat", 2);
        MobclickAgent.onPageStart("客服聊天页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("客服聊天页");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_face:
                // Hides the keyboard and the attachment panel first, then toggles the emoji panel.
                hideKeyboard();
                hideFaceViewAdd();
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_add:
                hideKeyboard();
                if (viewAdd.getVisibility() == View.VISIBLE) {
                    viewAdd.setVisibility(View.GONE);
                } else {
                    viewAdd.setVisibility(View.VISIBLE);
                    // Opening the attachment panel also closes the emoji panel.
                    view.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_send:
                send();
                break;
            case R.id.btn_select_namecard:
                Intent i = new Intent(ChatActivity.this,
                        ChatNameCardActivity.class);
                i.putExtra("isjie", true);
                // Request code 100; onActivityResult chooses its branch from the result code or
                // from request code 101, not from 100.
                startActivityForResult(i, 100);
                break;
            case R.id.iv_select_image:
                SetPhoto();
                break;
            default:

                break;
        }
    }

    /**
     * 收起表情
     *
     * @return
     */
    public boolean hideFaceView() {
        // Returns true only when the panel was visible and this call hid it.
        boolean flag = false;
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            flag = true;
        }
        return flag;
    }

    /**
     * 收起附加面板
     *
     * @return
     */
    public boolean hideFaceViewAdd() {
        boolean flag = false;
        if (viewAdd.getVisibility() == View.VISIBLE) {
            viewAdd.setVisibility(View.GONE);
            flag = true;
        }
        return flag;
    }

    private void send() {
        String contString = mEditTextContent.getText().toString();
        if (contString.trim().length() == 0) {
            showToast("请输入内容", 2 * 1000);
        } else {
            // Each bracketed token such as "[smile]" is replaced by "&", so it counts as one
            // character toward the 150 limit. For example, "hi[smile]" becomes "hi&", with length
            // 3.
            String zhengze = "\\[[^\\]]+\\]";
            String content = contString.toString()
                    .replaceAll(zhengze, "&");
            if (content.length() > 150) {
                showToast("内容长度只能输入150字", 2 * 1000);
            } else {
                // The raw text, brackets included, is posted before the local bubble is added. A
                // failed post shows a toast, but the bubble stays.
                sendServiceData(contString);
                if (contString.length() > 0) {
                    ChatMsgEntity entity = new ChatMsgEntity();
                    Date date1 = new Date();
                    String date = getDate(date1);
                    if (!listDate.contains(date1.getTime())) {
                        // Stored in milliseconds, while setMsg stores server enddate values as
                        // they arrive.
                        listDate.add(date1.getTime());
                    }
                    // The same flag that setMsg sets to false for records whose msgtype is not 1.
                    entity.setSendType(false);
                    entity.setText(contString);
                    entity.setMsgType(1);
                    entity.setDate(date);
                    mDataArrays.add(entity);
                    mAdapter.notifyDataSetChanged();
                    mEditTextContent.setText("");
                    // Scrolls to the last row so the new bubble is visible.
                    mListView.setSelection(mListView.getCount() - 1);
                    try {
                        // 更新未读数据及时间
                        String openid = PreferencesUtils.getString(
                                ChatActivity.this, "openid");
                        String endDate = String.valueOf(new Date().getTime());
                        // Dropping the last three digits turns milliseconds into seconds:
                        // 1234567890123 becomes "1234567890".
                        endDate = endDate.substring(0, endDate.length() - 3);
                        ChatFansView modelUpdate = new ChatFansView();
                        modelUpdate.setOpenid(openid);
                        modelUpdate.setEndtime(endDate);
                        modelUpdate.setMsgNum("0");
                        // The conversation row stores the bracket-replaced text, not the raw
                        // input.
                        modelUpdate.setContent(content);
                        FunsDao dao = new FunsDao(ChatActivity.this);
                        // The update is keyed by the stored "uid". Any exception here is
                        // swallowed, so the sent bubble is kept even if the local row is not
                        // updated.
                        dao.UpdateData(modelUpdate,
                                PreferencesUtils.getString(ChatActivity.this,
                                        "uid"));

                    } catch (Exception e) {
                    }
                }
            }

        }

    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(Date date) {
        // Minute precision, while setMsg formats history times down to seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChatMsgEntity entity = new ChatMsgEntity();
        // Tested before any request code, so any result code 20 launches a crop of the fixed
        // screenshot file. The crop is 2:1 at 600x300 output, and return-data makes the cropped
        // bitmap arrive in the "data" extra.
        if (20 == resultCode) {
            File mFile = new File("sdcard/QualarelImage/ScreenShot.png");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(mFile), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 2);// 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 600);// 输出图片大小
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, SELECT_PICTURE);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            // The gallery returns a content Uri, so the file path is read from its DATA column.
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage,
                    filePathColumns, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String picturePath = c.getString(columnIndex);
            c.close();
            File mfile = new File(picturePath);
            if (mfile.exists()) {
                // A camera photo is decoded at the power-of-two reduction whose longer side fits
                // the screen width. The picture is not drawn any larger.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picturePath, options);
                options.inSampleSize = 1;
                // Integer division. With a screen width of 1080 and a 4000x3000 photo: 4000/1 and
                // 4000/2 are both above 1080, and 4000/4 = 1000 is not, so inSampleSize ends at 4.
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize
                        > getResources().getDisplayMetrics().widthPixels) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                // The second pass decodes pixels. A null result means decoding failed, and then
                // nothing is added.
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
                if (bitmap != null) {
                    entity.setDate(getDate(new Date()));
                    entity.setSendType(false);
                    // msgType 2 marks an image row. The bitmap is only added to the list here; it
                    // is not posted.
                    entity.setMsgType(2);
                    entity.setMsgImage(bitmap);
                    entity.setName("图片");
                    mDataArrays.add(entity);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                }
            }
        } else {
            if (data != null) {
                // 取得返回的Uri,基本上选择照片的时候返回的是以Uri形式,但是在拍照中有得机子呢Uri是空的，所以要特别注意
                // 返回的Uri不为空时,那么图片信息数据都会在Uri中获得,如果为空,那么我们就可以取得返回的Bitmap数据。
                // 而这个Bitmap数据是缩略图,这是内部做了处理的,所以要注意Bitmap的大小
                // 所以解释了为什么有些机型所选的图片过大就会出现没反映的情况了
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    entity.setDate(getDate(new Date()));
                    entity.setSendType(false);
                    entity.setMsgType(2);
                    entity.setMsgImage(bitmap);
                    entity.setName("图片");
                    mDataArrays.add(entity);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void SetPhoto() {
        Intent picture = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 101 selects the gallery branch in onActivityResult.
        startActivityForResult(picture, 101);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void onLoad() {
        // Ends both the pull-down and the pull-up states and clears the refresh-time label.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After an answer with null data, no more older pages are requested, but the
                // header is still closed below.
                if (!notChatListMsg) {
                    // requestType 2 keeps the current adapter, and type 1 asks for records older
                    // than the anchor. The records are merged later in setMsg, so the notify below
                    // refreshes only what is already in the list.
                    requestData(2, 1, true);
                    mAdapter.notifyDataSetChanged();
                }
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onScrollListener(int position) {

    }

    @Override
    public void onScrollListenerBottom() {

    }

    // 聊天历史数据
    private void requestData(final int requestType, int type,
            final boolean isBottomRefresh) {
        // The first 10 digits of a 13-digit millisecond time are the seconds. A pull-down (type 1)
        // sends the oldest loaded time, the others the current time. Overlapping records are
        // filtered by listDate in setMsg.
        String firstTime = String.valueOf(type == 1 && !listDate.isEmpty() ? (long) Collections.min(listDate) : new Date().getTime()).substring(0, 10);
        AjaxParams params = new AjaxParams();
        params.put("openid", PreferencesUtils.getString(getApplicationContext(), "openid"));
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        params.put("uid", PreferencesUtils.getString(getApplicationContext(), "uid"));
        params.put("time", firstTime);
        params.put("type", type + "");// 1刷新0加载
        // Five records are asked for per request.
        params.put("length", "5");
        FinalHttp fh = new FinalHttp();
        // A request unanswered after 8 seconds ends in onFailure.
        fh.configTimeout(8 * 1000);
        fh.get("https://api.chatservice.example/Api/Chats/messageRecord", params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Only the dialog is closed here; onRefresh closes the pull-down header itself
                // through onLoad.
                closeProgressDialog();
                showToast("服务器异常", Contents.SHORT_SHOW);
            }

            @Override
            public void onSuccess(final Object t) {
                super.onSuccess(t);
                closeProgressDialog();
                String result = t.toString();
                setMsg(requestType, result, isBottomRefresh);
            }


        });
    }


    /**
     * Status is matched with contains. "200" with data merges records. "200" with null data marks
     * history as exhausted. "500" shows a toast, and anything else is ignored. The caller has
     * closed the progress dialog by then, whatever the answer.
     */
    private void setMsg(int requestType, String json,
                        boolean isBottomRefresh) {
        MessageRecord model = JsonUtil.json2Bean(json, MessageRecord.class);
        // Status codes are matched with contains, as in sendServiceData.
        if (model.getStatusCode().contains("200")) {
            List<MessageRecordData> tempDatas = model
                    .getData();
            if (tempDatas != null) {
                // Stores the server endtime as "chatLastDate", or "" when it is absent.
                PreferencesUtils.putString(ChatActivity.this, "chatLastDate",
                        model.getEndtime() == null ? "" : model.getEndtime());
                for (int i = 0; i < tempDatas.size(); i++) {
                    ChatMsgEntity entity = new ChatMsgEntity();
                    MessageRecordData tempData = tempDatas.get(i);
                    long ldate = tempData.getEnddate();
                    // Records that share an enddate already in listDate, including two records
                    // from the same second, are kept only once.
                    if (!listDate.contains(ldate)) {
                        listDate.add(ldate);
                    } else {
                        continue;
                    }
                    // Appending "000" turns seconds into milliseconds: 1234567890 becomes
                    // 1234567890000.
                    long lDate = Long.valueOf(ldate + "000");
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(lDate);
                    String strDate = sdf.format(date);
                    entity.setDate(strDate);
                    entity.setName(tempData.getFsname());
                    entity.setText(tempData.getKeyword());
                    int msgType = tempData.getMsgtype();

                    // Every history record is shown as text; the server msgtype only decides
                    // sendType below.
                    entity.setMsgType(1);

                    // 判断发送方&接收方
                    if (msgType == 1) {
                        entity.setSendType(true);
                    } else {
                        entity.setSendType(false);
                    }
                    // Before any accepted send, every new record is added. After one, records with
                    // msgtype 2 are skipped.
                    if (firstSendMsg == false) {
                        mDataArrays.add(entity);
                    } else if (firstSendMsg == true && msgType != 2) {
                        mDataArrays.add(entity);
                    }
                }
                // 根据时间重新排序消息
                SortList sortList = new SortList();
                // Re-sorts the whole list with SortList, including bubbles added locally.
                Collections.sort(mDataArrays, sortList);
                if (requestType == 1) {
                    // requestType 1 attaches a new adapter over the same list, and other types
                    // only notify the existing one.
                    mAdapter = new ChatMsgAdapter(this, mDataArrays);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                try {
                    // 更新未读数据及时间
                    String openid = PreferencesUtils.getString(ChatActivity.this, "openid");
                    // Reads the last row after sorting. With an empty list, get throws and the
                    // catch skips the row update.
                    String endDate = mDataArrays.get(mDataArrays.size() - 1).getDate();
                    String content = mDataArrays.get(mDataArrays.size() - 1).getText();
                    // The string date is parsed back to milliseconds, then cut to seconds the same
                    // way send does.
                    endDate = String.valueOf(DateUtils.parse(endDate).getTime());
                    endDate = endDate.substring(0, endDate.length() - 3);
                    if (openid != null && endDate != null) {
                        ChatFansView modelUpdate = new ChatFansView();
                        modelUpdate.setOpenid(openid);
                        modelUpdate.setEndtime(endDate);
                        modelUpdate.setMsgNum("0");
                        modelUpdate.setContent(content);
                        FunsDao dao = new FunsDao(ChatActivity.this);
                        dao.UpdateData(modelUpdate,
                                PreferencesUtils.getString(ChatActivity.this, "uid"));
                    }
                } catch (Exception e) {
                }
                closeProgressDialog();
            } else {
                // Null data counts as history exhausted, which stops later onRefresh requests for
                // the life of the activity.
                notChatListMsg = true;
            }
        } else if (model.getStatusCode().contains("500")) {
            showToast("服务器异常", Contents.SHORT_SHOW);
        }
    }

    private void hideKeyboard() {
        // Skipped when the window asks for a hidden keyboard. A focused view is needed to supply
        // the window token.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    private void sendServiceData(String content) {
        AjaxParams params = new AjaxParams();
        params.put("openid", PreferencesUtils.getString(getApplicationContext(), "openid"));
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        params.put("uid", PreferencesUtils.getString(getApplicationContext(), "uid"));
        params.put("content", content);
        FinalHttp fh = new FinalHttp();
        // No timeout is set here, unlike requestData. The text is posted as typed.
        fh.post("https://api.chatservice.example/Api/Chats/sendMSG", params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                closeProgressDialog();
                showToast("服务器异常", Contents.SHORT_SHOW);
            }

            @Override
            public void onSuccess(final Object t) {
                super.onSuccess(t);
                String result = t.toString();
                MessageRecord model = JsonUtil.json2Bean(result, MessageRecord.class);
                if (model.getStatusCode().contains("200")) {
                    // Only this flag changes on "200". A "401" does nothing, and a "500" shows a
                    // toast.
                    firstSendMsg = true;
                } else if (model.getStatusCode().contains("401")) {

                } else if (model.getStatusCode().contains("500")) {
                    showToast("服务器异常", Contents.SHORT_SHOW);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is ignored.
            unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
        }
    }

    /**
     * 消息广播接收者
     *
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!nbrMsgStatus) {
                nbrMsgStatus = true;
                // 给新加来的数据赋值
                requestData(1, 0, true);
            } else {
                requestData(2, 0, true);
            }
            if (mListView != null)
                mListView.setSelection(mListView.getCount() - 1);
        }
    }
}
