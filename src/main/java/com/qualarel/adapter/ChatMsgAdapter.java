/*
 * Builds one row per ChatMsgEntity. The layout depends on the send direction and on whether
 * msgType is 1, which gives a text layout, or any other value, which gives an image layout. A new
 * ViewHolder is filled on each call and is never kept as a tag. Rows whose isSendType is true also
 * load an avatar from the URL stored in preferences through Volley. Text goes through expression
 * conversion before it is shown. Image rows show the entity's bitmap and a toast when clicked.
 */
package com.qualarel.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.qualarel.activity.R;
import com.qualarel.activity.chat.FaceConversionUtil;
import com.qualarel.entity.ChatMsgEntity;
import com.qualarel.utils.BitmapCache;
import com.qualarel.utils.DateUtils;
import com.qualarel.utils.PreferencesUtils;
import com.qualarel.utils.WeiXinExpressionUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adapter for chat messages. isSendType chooses the left or right layout, and msgType chooses text
 * or image. All adapters share one Volley request queue; each has its own ImageLoader.
 */
public class ChatMsgAdapter extends BaseAdapter {

	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;// 动态布局映射
	private Context context;

	/**
	 * These are the type codes returned by getItemViewType. They follow isSendType only, not
	 * msgType.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	public ChatMsgAdapter(Context context, List<ChatMsgEntity> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		bitmapCache=new BitmapCache();
		// The queue is static, so only the first adapter creates it and later adapters reuse it.
		// It is built from the application context, so the shared queue does not keep the passed
		// context alive.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		 // Each adapter gets its own BitmapCache and ImageLoader, both tied to the shared queue.
		 imageLoader=new ImageLoader(mQueue,bitmapCache);
	}

	@Override
	public int getCount() {

		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		if (entity.isSendType()) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		boolean isComMsg = entity.isSendType();
		int msgType = entity.getMsgType();
		ViewHolder viewHolder =new ViewHolder();

		// a fresh view is inflated every time, since the layout depends on both direction and message type
		View view;
		if (isComMsg) {
			if(msgType==1){
				view = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
			}else{
				view = mInflater.inflate(
						R.layout.chatting_item_msg_text_left_image, null);
			}
			
		} else {
			if(msgType==1){
				view = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);
			}else{
				view = mInflater.inflate(
						R.layout.chatting_item_msg_text_right_image, null);
			}
		}

		if (isComMsg) {
			viewHolder.ivFunsLogo = (ImageView) view
					.findViewById(R.id.iv_userFunsLogo);
			// When no logo URL is stored, the listener is built but no request is made, so the
			// view keeps whatever the newly inflated layout gives it.
			String url=PreferencesUtils.getString(context, "cLogoUrl");
			if(url!=null){
				listener=ImageLoader.getImageListener(viewHolder.ivFunsLogo, R.drawable.mini_avatar_shadow, R.drawable.mini_avatar_shadow);
				imageLoader.get(url, listener);
			}else{
				listener=ImageLoader.getImageListener(viewHolder.ivFunsLogo, R.drawable.mini_avatar_shadow, R.drawable.mini_avatar_shadow);
			}
		}

		viewHolder.tvSendTime = (TextView) view
				.findViewById(R.id.tv_sendtime);

		viewHolder.isComMsg = isComMsg;
 
		// The text and image layouts have different child views, so only the one that matches
		// msgType is looked up, and the other holder field stays null.
		if(msgType==1){
			viewHolder.tvContent = (TextView) view
					.findViewById(R.id.tv_chatcontent);
		}else{
			viewHolder.iv=(ImageView)view
					.findViewById(R.id.iv);
			viewHolder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "图片点击", 1000).show();
				}
			});

		}

		String sendDate = entity.getDate();
		// Only an empty date hides the time. A null date is not hidden; it goes to the formatting
		// branch, where the string is parsed with the pattern yyyy-MM-dd HH:mm.
		if (sendDate != null && sendDate.equals("")) {
			viewHolder.tvSendTime.setVisibility(View.GONE);
		} else {
			SimpleDateFormat sdf;
			// A true result drops the year from the shown time; otherwise the full year is kept.
			if (DateUtils.deteYearCompare2(sendDate)) {
				sdf = new SimpleDateFormat("MM-dd HH:mm");
			} else {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			}
			String strDate = sdf
					.format(DateUtils.parse(sendDate, "yyyy-MM-dd HH:mm"));
			viewHolder.tvSendTime.setText(strDate);
		}

		// If toQqFace throws, str stays "" and an empty message is shown.
		if(msgType==1){
			String str="";
			try {
				str = WeiXinExpressionUtil.toQqFace(entity.getText());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
				SpannableString spannableString = new FaceConversionUtil(
								context).getExpressionString(context,
								str, 150);
				viewHolder.tvContent.setText(spannableString);
		}else{
			entity.getMsgImage();
			// The image row shows the bitmap the entity already holds; nothing is downloaded here.
			viewHolder.iv.setImageBitmap(entity.getMsgImage());
		}
		
		return view;
	}

	class ViewHolder {
		public ImageView ivFunsLogo;
		public TextView tvContent;
		public TextView tvSendTime;
		public ImageView iv;
		public boolean isComMsg = true;
	}
	
	/**
	 * This field is shared across binds and replaced on each avatar row, so it holds only the
	 * listener created most recently.
	 */
	private ImageLoader.ImageListener listener;
	
	private BitmapCache bitmapCache;
	private static RequestQueue mQueue;
	private ImageLoader imageLoader;

}
