/*
 * Binds a list of chat conversations to swipe-to-delete rows. Each row shows an avatar, nickname,
 * unread count, last message time and a shortened message preview with its expressions converted.
 * getView wraps each inflated row in a ChatSlidingDeleteSlideView, keeps a ViewHodel in that
 * view's tag, and records the last bound slide view in a field that showImage then searches for
 * the avatar. Tapping a row's delete area calls closeChat, which posts the conversation to the
 * server. Only on a "200" status does it notify the OnDeleteListener, delete the local record and
 * clear the openid from NewMsgListIdsCache.
 */
package com.qualarel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.activity.R;
import com.qualarel.activity.chat.FaceConversionUtil;
import com.qualarel.activity.chat.NewMsgListIdsCache;
import com.qualarel.activity.chat.cache.ImageDownLoader;
import com.qualarel.db.FunsDao;
import com.qualarel.entity.ChatFansView;
import com.qualarel.utils.DateUtils;
import com.qualarel.utils.PreferencesUtils;
import com.qualarel.utils.WeiXinExpressionUtil;
import com.qualarel.view.chat.CircleImageView;
import com.qualarel.view.xlistview.ChatSlidingDeleteSlideView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 聊天的新消息列表的Adapter
 * ClassName:ChatNewMessagesAdapter 
 */
public class ChatNewMessagesAdapter extends BaseAdapter {
	
	private Context context;
	private List<ChatFansView> list;
	private ChatSlidingDeleteSlideView.OnChatSlideListener onSlideListener;
	private OnDeleteListener onDeleteListen;
	private LayoutInflater mInflater;
	/**
	 * Last slide view bound by getView; showImage looks for avatars inside it, so getView must
	 * assign it before calling showImage.
	 */
	ChatSlidingDeleteSlideView slideView;
	private HashMap<Integer, Boolean> checkedItemMap = new HashMap<Integer, Boolean>();
	//是否是长按状态
	private boolean isLongState;
	
	/**
	 * CircleImageView加载图片
	 */
	private ImageDownLoader mImageDownLoader;
	
	/**
	 * One HTTP client, created once with a 5000 timeout, is shared by every closeChat request.
	 */
	private FinalHttp fh;

	/**
	 * The list is held by reference, so callers that change it must call notifyDataSetChanged for
	 * the rows to follow.
	 */
	public ChatNewMessagesAdapter(Context context, LayoutInflater mInflater, 
			List<ChatFansView> list, ChatSlidingDeleteSlideView.OnChatSlideListener onSlideListener, 
				OnDeleteListener onDeleteListen) {
		this.context = context;
		this.list = list;
		this.mInflater = mInflater;
		this.onSlideListener = onSlideListener;
		this.onDeleteListen = onDeleteListen;
		mImageDownLoader = new ImageDownLoader(context);
		fh = new FinalHttp();
		fh.configTimeout(5000);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		//convertView这里是滑动条，并不是item的第一个布局
		slideView = (ChatSlidingDeleteSlideView) convertView;
		// convertView can only be a slide view returned by an earlier call, so the holder is kept
		// on the slide view's tag rather than on the inner item layout.
		ViewHodel viewHodel ;
		//slideView == null 时创建新的item布局
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.chat_message_item, null);
			
			//构造slideView对象，设置布局
			slideView = new ChatSlidingDeleteSlideView(context);
			//相当于setContentView();
			slideView.setContentView(itemView); 
			viewHodel = new ViewHodel(slideView);
			//传入listview的滑动事件
			slideView.setOnSlideListener(onSlideListener);
			//将布局对象的ViewHodel保持给滑动条
			slideView.setTag(viewHodel);
		} else {
			viewHodel = (ViewHodel) slideView.getTag();
		}

		ChatFansView item = list.get(position);
		// Storing the view on the item lets other code reach this row. Collapsing it at once keeps
		// a recycled row from showing the delete button left open for a previous item.
		item.slideView = slideView;
		//收起侧滑的删除按钮
		item.slideView.shrinkByFast();
		
		//加载相当于微信用户头像的东西 ，搞一个圆形的图片
		String imageUrl = item.getHeadimgurl();
		if (imageUrl != null) {
			// The URL tag lets showImage find this avatar through findViewWithTag. The cache key
			// strips every non-word character, so "a/b-c.png" becomes "abcpng".
			viewHodel.userPhoto.setTag(imageUrl);
			Bitmap bitmap = mImageDownLoader.showCacheBitmap(imageUrl.replaceAll("[^\\w]", ""));
			if (bitmap != null) {
				viewHodel.userPhoto.setImageBitmap(bitmap);
			} else {
				// On a cache miss the download starts and the placeholder is shown until the
				// loader's callback sets the bitmap.
				showImage(imageUrl);
				viewHodel.userPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.mini_avatar_shadow));
			}
		}
		
		//用户名
		viewHodel.userName.setText(item.getNickname());
		
		//获取消息的数量或者获取消息的类型
		String num;
		if (item.getMsgNum() == null) {
			num = "";
		} else {
			num = item.getMsgNum();
		}
		// A null count is treated as empty. Both "" and "0" hide the badge, while "3" shows it
		// with the text "3".
		if (num.equals("") || num.equals("0")) {
			//表示用户无聊天记录
			viewHodel.unreadNumber.setVisibility(View.GONE);
		} else {
			viewHodel.unreadNumber.setVisibility(View.VISIBLE);
			viewHodel.unreadNumber.setText(String.valueOf(item.getMsgNum()));
		}
		
		//消息的最近的时间点的东西
		viewHodel.endDate.setText(getDate(item.getEndtime()));
		
		/**
		 * 点击删除布局delete_holder	
		 */
		viewHodel.deleteHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//删除item
				closeChat(convertView, position);
			}
		});
		
		// Only non-empty content is converted; otherwise the text is cleared so a recycled row
		// drops the old preview.
		if (!(item.getContent() == null) && !item.getContent().equals("")) {
			String str = "" ;
			try {
				// The converted text is cut to its first 28 characters plus "...", so a
				// 40-character string becomes 31 characters. If the conversion throws, str stays
				// empty and the row shows no preview.
				str = WeiXinExpressionUtil.toQqFace(item.getContent());
				if (str.length() > 28) {
					str = str.substring(0, 28) + "...";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			/**
			 * 将str的信息转为表情之间的转换
			 */
			SpannableString spannableString = new FaceConversionUtil(context).getExpressionString(context,
					str, 100);
			viewHodel.content.setText(spannableString);
		} else {
			viewHodel.content.setText("");
		}
		
		//最后一个的分割线要去掉
		if (position == list.size()-1) {
			// Only the last row hides its divider. The else branch is needed because recycled rows
			// may come back with the divider hidden.
			slideView.findViewById(R.id.v_line).setVisibility(View.GONE);
		} else {
			slideView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
		}
		
		return slideView;
	}
	
	/**
	 * 显示圆形图片的方法
	 * @param mImageUrl
	 */
	public void showImage(String mImageUrl) {
		if (mImageUrl != null) {
			// The search happens at call time inside the most recently bound slide view. If no
			// view there carries the tag, the download still runs but its bitmap is not applied.
			final CircleImageView mImageView = (CircleImageView) slideView.findViewWithTag(mImageUrl);
			mImageDownLoader.downloadImage(mImageUrl, new ImageDownLoader.onImageLoaderListener() {
				
				@Override
				public void onImageLoader(Bitmap bitmap, String url) {
					if (mImageView != null && bitmap != null) {
						mImageView.setImageBitmap(bitmap);
					}
				}
			});
			
		}
	}
	
	//设置是长按状态
	public void setIsLongState(boolean isLongState) {
		this.isLongState = isLongState;
	}
	
	//被选中的item单独控制
	public void setCheckItemMap(HashMap<Integer, Boolean> checkedItemMap) {
		this.checkedItemMap = checkedItemMap;
	}
	
	/**
	 * 侧滑时删除item的实现接口
	 * @param convertView
	 * @param position
	 */
	public void DeleteViewItem(View convertView,int position) {
		// Forwards straight to the listener with no server call, unlike closeChat.
		onDeleteListen.onDelete(convertView,position);
	}
	
	//时间的类型
	private String getDate(String enddata) {
		// Null or empty input is returned unchanged. Otherwise the value is read as seconds, so
		// appending "000" gives milliseconds (a 10-digit value becomes 13 digits). A non-numeric
		// string makes Long.valueOf throw NumberFormatException.
		if (enddata == null || enddata.equals("")) {
			return enddata;
		}
		enddata += "000";				//秒转为毫秒
		long lDate = Long.valueOf(enddata);
		SimpleDateFormat sdf;
		// When DateUtils.deteYearCompare returns true for the millisecond value, the year is left
		// out; otherwise the full year-month-day pattern is used.
		if (DateUtils.deteYearCompare(String.valueOf(lDate))) {
			sdf = new SimpleDateFormat("MM-dd HH:mm");
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
		Date date = new Date(lDate * 1l);
		enddata = sdf.format(date);
		return enddata;				
	}
	
	/**
	 * 用于存储已加载数据的类，
	 * ViewHodel：
	 */
	class ViewHodel{
		
		//删除按钮的组件的父布局
		public ViewGroup deleteHolder;
		
		//整个内容布局
		public RelativeLayout rl;
		
		//用户名称
		public TextView userName;
		
		//内容
		public TextView content;
		
		//用户头像
		public CircleImageView userPhoto;
		
		//未读消息的数量
		public TextView unreadNumber;
		
		//消息的时间点
		public TextView endDate;
		
		/**
		 * The view passed in is the slide view, which contains the inflated item layout, so these
		 * lookups reach the item's widgets.
		 */
		ViewHodel(View view){
			deleteHolder = (ViewGroup) view.findViewById(R.id.rl_chat_lateral);
			rl = (RelativeLayout) view.findViewById(R.id.rl);
			userName = (TextView) view.findViewById(R.id.tv_username);
			content = (TextView) view.findViewById(R.id.tv_content);
			userPhoto = (CircleImageView) view.findViewById(R.id.iv_user_photo);
			unreadNumber = (TextView) view.findViewById(R.id.unread_msg_number);
			endDate = (TextView) view.findViewById(R.id.tv_date);
		}
	}
	
	
	//点击删除按钮 删除item的回调方法
	public interface OnDeleteListener {
		//删除
		void onDelete(View convertView,int position);
	}
	
	/**
	 * 侧滑的时候删除自己中的数据
	 */
	public void closeChat(final View convertView,final int position) {
		// The request carries the saved token and uid plus the row's openid. A position outside
		// the list throws inside this try, and then nothing is sent.
		try {
			final String openid;
			final AjaxParams ajaxParams = new AjaxParams();
			String token = PreferencesUtils.getString(context, "token");
			openid = list.get(position).getOpenid();
			ajaxParams.put("token", token);
			ajaxParams.put("openid", openid);
			ajaxParams.put("uid", PreferencesUtils.getString(context, "uid"));
			fh.post("https://api.app.example/Api/Chats/closeChat", ajaxParams, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String json = t.toString();
					try {
						JSONObject obj = new JSONObject(json);
						// Any status other than "200" shows a failure toast and returns before
						// anything is removed. This keeps the list, database and cache in step
						// with the server.
						if (!"200".equals(obj.getString("statusCode"))) {
							Toast.makeText(context, "关闭失败", Toast.LENGTH_SHORT).show();
							return;
						}
						//删除消息列表
						onDeleteListen.onDelete(convertView,position);
						//数据库的删除
						FunsDao dao = new FunsDao(context);
						dao.Delete(openid,PreferencesUtils.getString(context, "uid"));
						//map缓存中的删除
						if(NewMsgListIdsCache.mapContent.containsKey(openid)){
							NewMsgListIdsCache.mapContent.remove(openid);
						}
						NewMsgListIdsCache.mNewOpenid.remove(openid);
						Toast.makeText(context, "关闭成功", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			
		}
		
	}
}
