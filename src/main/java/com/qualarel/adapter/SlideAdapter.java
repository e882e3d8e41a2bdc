/*
 * Binds MessageItem rows into swipeable rows. Each row is a SlidingDeleteSlideView that wraps the
 * inflated list_item layout, and its hidden holder area carries two buttons. The first button
 * opens a GroupPopupWindow that writes the chosen group back into the item. The second opens a
 * RemarksDialog, and initfollowersname posts the new nickname, stores it in the list only on a
 * "200" status, then refreshes. The host toggles long-press mode and hands over the map of checked
 * positions, which getView reads to paint row backgrounds.
 */
package com.qualarel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.activity.R;
import com.qualarel.entity.FunsGroupItem;
import com.qualarel.entity.MessageItem;
import com.qualarel.entity.NothingBody;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.utils.Contents;
import com.qualarel.utils.ImageLoader;
import com.qualarel.utils.JsonUtil;
import com.qualarel.view.GroupPopupWindow;
import com.qualarel.view.RemarksDialog;
import com.qualarel.view.chat.CircleImageView;
import com.qualarel.view.xlistview.SlidingDeleteSlideView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 列表数据适配器
 * 
 */
public class SlideAdapter extends BaseAdapter {

	/**
	 * Items are looked up by position again later, inside click handlers and the network callback,
	 * using the position captured when the row was bound.
	 */
	private List<MessageItem> mMessageItems;
	private LayoutInflater mInflater;
	/**
	 * Attached only when a row view is first created; recycled rows keep the listener they got
	 * then.
	 */
	private SlidingDeleteSlideView.OnSlideListener onSlideListener;
	private OnDeleteListener onDeleteListen;
	private Context context;
	private List<FunsGroupItem> grouplist;
	private GroupPopupWindow groupPopupWindow;
	private ImageLoader imageLoader;
	private String username;
	private Drawable longStateItemNormalBg;
	private Drawable longStateItemCheckedBg;
	private boolean isLongState;
	/**
	 * Only whether a position is a key is tested; the Boolean values are never read.
	 * setCheckItemMap swaps in the caller's map by reference.
	 */
	private HashMap<Integer,Boolean> checkedItemMap = new HashMap<Integer,Boolean>();

	public SlideAdapter(Context _context,String usernames,List<MessageItem> messageItems, LayoutInflater inflater,
			SlidingDeleteSlideView.OnSlideListener onSlideListener, OnDeleteListener onDeleteListen,List<FunsGroupItem> grouplists) {

		context = _context;
		mInflater = inflater;
		mMessageItems = messageItems;
		this.onSlideListener = onSlideListener;
		this.onDeleteListen = onDeleteListen;
		grouplist = grouplists;
		username = usernames;
		imageLoader=new ImageLoader(context);
		// Only the checked background is loaded; unchecked rows in long-press mode are painted
		// plain white instead.
		longStateItemCheckedBg = context.getResources().getDrawable(R.drawable.xlistview_check_bg);
	}

	@Override
	public int getCount() {

		return mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {

		return mMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so it changes whenever items shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 获取自定义Item
		SlidingDeleteSlideView slideView = (SlidingDeleteSlideView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.list_item, null);
			slideView = new SlidingDeleteSlideView(context);
			slideView.setContentView(itemView);
			// The holder finds its children through the slide view, so the content view must be
			// set before the holder is built.
			holder = new ViewHolder(slideView);

			slideView.setOnSlideListener(onSlideListener);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		// 绑定Item数据
		final MessageItem item = mMessageItems.get(position);
		// Each item keeps the row currently showing it, and shrinkByFast closes any slide left
		// open by the row's previous item.
		item.slideView = slideView;
		item.slideView.shrinkByFast();
		// Backgrounds are only repainted in long-press mode; e.g. with key 3 in the map, row 3
		// gets the checked drawable and every other bound row turns white.
		if(isLongState){
			if(checkedItemMap.containsKey(position)){
				holder.xlist_item_relayout.setBackgroundDrawable(longStateItemCheckedBg);
			}else{
				holder.xlist_item_relayout.setBackgroundColor(Color.WHITE);
			}
		}

		String iconPath=item.iconRes;
		if (iconPath != null) {
			// 防止错位显示
			holder.icon.setTag(iconPath);
			imageLoader.DisplayImage(iconPath, holder.icon);
		}

		holder.title.setText(item.title);

		// An empty nickname hides the line entirely; otherwise the nickname is shown with the
		// "昵称：" prefix.
		if (!item.msg.equals("")) {
			holder.msg.setVisibility(View.VISIBLE);
			holder.msg.setText("昵称："+item.msg);
		} else{
			holder.msg.setVisibility(View.GONE);
		}
		holder.group.setText(item.group);
		holder.time.setText(item.time);
		// A final copy is needed because holder is assigned in two branches and so cannot be
		// captured by the anonymous listener.
		final ViewHolder holder1 = holder;
		// Listeners are reassigned on every bind, replacing the ones from the row's previous item,
		// so a click always acts on the current item and position.
		holder.deleteHolder.findViewById(R.id.funs_group).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With an empty group list, only a toast is shown and no popup is opened.
						if (grouplist.size() != 0) {
							groupPopupWindow = new GroupPopupWindow(context,
									username, item.followerId, grouplist,
									click,
									new GroupPopupWindow.OnBackGroupListener() {
										@Override
										public void back(String group) {
											// Writes the picked group into the item at the
											// captured position; it becomes visible on the next
											// rebind.
											mMessageItems.get(position).group = group;
										}
									}, SlideAdapter.this);
							groupPopupWindow.showAtLocation(
									(View) holder1.deleteHolder
											.findViewById(R.id.funs_group),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							notifyDataSetChanged();
						} else {
							Toast.makeText(context, "目前暂无分组",
									Toast.LENGTH_SHORT).show();
							notifyDataSetChanged();
						}
					}
				});
		holder.deleteHolder.findViewById(R.id.funs_backup).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog opens with the current nickname; a confirmed name goes to
						// initfollowersname with this row's follower id and position.
						RemarksDialog remarksDialog=new RemarksDialog(context,item.msg,R.style.dialog_remarks,new RemarksDialog.OnCustomDialogListener() {
							
							@Override
							public void back(String name) {
								 initfollowersname(item.followerId,name,position,username);
							}
						});
						remarksDialog.show();
						notifyDataSetChanged();
					}
				});
		return slideView;
	}

	/**
	 * Rows only repaint when they are next bound, so notifyDataSetChanged is needed after
	 * toggling.
	 */
	public  void setIsLongState(boolean isLongState){
		
		this.isLongState  = isLongState;
	}
	public void setCheckItemMap(HashMap<Integer,Boolean> checkItemMap){
		this.checkedItemMap = checkItemMap;
	}
	private static class ViewHolder {
		public RelativeLayout xlist_item_relayout;
		public CircleImageView icon;
		public TextView title;
		public TextView msg;
		public CheckBox res;
		public TextView time;
		public TextView group;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			xlist_item_relayout = (RelativeLayout) view
					.findViewById(R.id.xlist_item_relayout);
			icon = (CircleImageView) view.findViewById(R.id.icon);
			title = (TextView) view.findViewById(R.id.title);
			msg = (TextView) view.findViewById(R.id.msg);
			group = (TextView) view.findViewById(R.id.group);
			res = (CheckBox) view.findViewById(R.id.res);
			time = (TextView) view.findViewById(R.id.time);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	/**
	 * Lets a caller receive a row view together with its position.
	 */
	public interface OnDeleteListener {
		void onDelete(View view, int position);
	}



	private View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	/**
	 * Posts the token, follower id, new name and username. On success the reply is parsed as a
	 * NothingBody. A "200" status stores the name as the item's msg; any other status, or a failed
	 * request, shows a server-error toast.
	 */
	public void initfollowersname(String followerIds,final String name,final int position,String username){
		AjaxParams params=new AjaxParams();
		params.put("token", QualaRelUtils.getToken(context));
		params.put("followerId", followerIds);
		params.put("followerName", name);
		params.put("username", username);
		FinalHttp fh =new FinalHttp();
		fh.post("https://api.service.example/Api/Users/setFollowerName", params,new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context,"服务器异常",Contents.SHORT_SHOW).show();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				NothingBody body =JsonUtil.json2Bean(t.toString(),NothingBody.class );
				if(body.getStatusCode().equals("200")){
					mMessageItems.get(position).msg = name;
				}else{
					Toast.makeText(context,"服务器异常",Contents.SHORT_SHOW).show();
				}
				// Refresh runs in both branches, so the row shows either the new nickname or the
				// unchanged one.
				notifyDataSetChanged();
			}
		});
	}
}
