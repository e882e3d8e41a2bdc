/*
 * Shows a bottom sheet with a cyclic wheel of group names taken from the given FunsGroupItem list,
 * lets the user pick one, and posts that choice for one follower to the setGroup endpoint. The
 * wheel listener keeps the chosen index and name in step. The submit button turns the index back
 * into the item's id. The request callback reports the name through OnBackGroupListener and
 * refreshes the SlideAdapter. The context must be a BaseActivity, because the request callbacks
 * cast it to show and close the progress dialog.
 */
package com.qualarel.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.adapter.SlideAdapter;
import com.qualarel.entity.FunsGroupItem;
import com.qualarel.entity.NothingBody;
import com.qualarel.utils.Contents;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.utils.JsonUtil;
import com.qualarel.view.wheel.ArrayWheelAdapter;
import com.qualarel.view.wheel.OnWheelChangedListener;
import com.qualarel.view.wheel.WheelView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 设置分组弹窗
 * 
 */
public class GroupPopupWindow extends PopupWindow {
	// 声明变量
	private View mMenuView;
	private Button cancel_share_btn;
	private Context myContext;
	/**
	 * Group names in the same order as grouplist, so a wheel index is also an index into
	 * grouplist.
	 */
	private String[] groups;
	private int groupPosition;
	private String groupName; // 选中的分组名
	private String followerId, username;// 目标id与用户名
	private OnBackGroupListener onBackGroupListener;// 接口函数
	private SlideAdapter slideAdapter;// adapter

	public GroupPopupWindow(Context context, String username, String followerId,
			List<FunsGroupItem> mgrouplist, View.OnClickListener itemsOnClick,
			OnBackGroupListener onBackGroupListener, SlideAdapter slideAdapter) {
		myContext = context;
		this.username = username;
		this.followerId = followerId;
		this.grouplist = mgrouplist;
		this.onBackGroupListener = onBackGroupListener;
		this.slideAdapter = slideAdapter;

		mMenuView = LayoutInflater.from(context).inflate(R.layout.pop_group_set,null);

		WheelView select_group = (WheelView) mMenuView
				.findViewById(R.id.select_group);
		Button group_submit = (Button) mMenuView.findViewById(R.id.group_submit);
		group_submit.setOnClickListener(new SubmitGroupsListener());
		Button group_close = (Button) mMenuView.findViewById(R.id.group_close);
		group_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 取消
				dismiss();
			}
		});
		groups = new String[grouplist.size()];
		for (int i = 0; i < grouplist.size(); i++) {
			groups[i] = grouplist.get(i).getName();
		}
		select_group.setVisibleItems(3);
		select_group.setCurrentItem(0);
		// 默认选中第一个分组
		if (groups.length > 0) {
			groupName = groups[0];
		}
		select_group.setCyclic(true); // 是否可循环滑动

		select_group.setAdapter(new ArrayWheelAdapter<String>(groups));
		setContentView(mMenuView);
		// 设置PopWindow的宽
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置PopWindow的高
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopWindow可点击及动画
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// 实例化半透明背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Top edge of the pop_group_set panel; a release whose y lies above it counts as a
				// tap on the dimmed area and closes the popup.
				int height = mMenuView.findViewById(R.id.pop_group_set)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		select_group.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only indices inside the array update the choice, and empty names are skipped,
				// which keeps the previous pick; with three groups, newValue 2 sets groupName to
				// groups[2] and groupPosition to 2, while 3 changes nothing.
				if (newValue <= groups.length) {
					if (newValue < groups.length) {
						if (!"".equals(groups[newValue])) {
							groupName = groups[newValue];
							groupPosition = newValue;
						}
					}
				}
			}
		});
	}
	private List<FunsGroupItem> grouplist;

	/**
	 * 设置分组接口
	 */
	public void initdata(String followerId, String gId, int newValue, String username) {
		AjaxParams params = new AjaxParams();
		params.put("token", QualaRelUtils.getToken(myContext));
		params.put("followerId", followerId);
		params.put("gId", gId);
		params.put("username", username);
		FinalHttp fh = new FinalHttp();
		fh.post("https://api.service.example/Api/Users/setGroup", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On failure only a toast is shown and the popup stays open, so the user
						// can submit again.
						super.onFailure(t, errorNo, strMsg);
						((BaseActivity) myContext).closeProgressDialog();
						Toast.makeText(myContext, "服务器异常", Contents.SHORT_SHOW).show();
					}

					@Override
					public void onStart() {
						// Shows the activity's progress dialog when the request starts; both
						// onFailure and onSuccess close it.
						super.onStart();
						((BaseActivity) myContext).showProgressDialog(null,
								"获取数据中……");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// Parses the response body as JSON into NothingBody; only a status code of
						// exactly "200" counts as success.
						NothingBody nb = JsonUtil.json2Bean(t.toString(),
								NothingBody.class);
						if (nb.getStatusCode().equals("200")) {
							onBackGroupListener.back(groupName);
							slideAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(myContext, "服务器异常", Contents.SHORT_SHOW).show();
						}
						// Closes the popup after any parsed response, whether the status was 200
						// or not.
						dismiss();
						((BaseActivity) myContext).closeProgressDialog();
						slideAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Resolves the chosen wheel index to its group's id and sends it with the follower id and user
	 * name given to the constructor.
	 */
	class SubmitGroupsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			initdata(followerId, grouplist.get(groupPosition).getId(),
					groupPosition, username);
		}
	}

	// 设置分组回调接口
	public interface OnBackGroupListener {
		public void back(String name);
	}
}
