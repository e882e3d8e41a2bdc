/*
 * Binds fan records to rows showing an avatar, nickname, keyword text, last time and a selection
 * checkbox. Views are created once per recycled row and kept in a ViewHoderl tag. Avatars come
 * from ImageDownLoader's cache; on a miss, showImage finds the avatar by its URL tag inside the
 * passed SlidingDeleteListView and downloads the image into it. Both the checkbox image and a
 * "true"/"false" tag are driven by each item's isSelect flag.
 */
package com.qualarel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.activity.R;
import com.qualarel.activity.chat.cache.ImageDownLoader;
import com.qualarel.entity.ChatNotServerFunsData;
import com.qualarel.utils.DateUtils;
import com.qualarel.view.chat.CircleImageView;
import com.qualarel.view.xlistview.SlidingDeleteListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天的新消息的详细的页面的Adapter
 * ClassName:ChatNotServiceFunsAdapter 
 */
public class ChatNotServiceFunsAdapter extends BaseAdapter {

	private Context context;
	private List<ChatNotServerFunsData> data;
	private LayoutInflater mInflater;

	//加载网络的图片
	private ImageDownLoader mImageDownLoader;
	
	private SlidingDeleteListView mListView;
	
	public ChatNotServiceFunsAdapter(Context context,
			List<ChatNotServerFunsData> data,SlidingDeleteListView mListView) {
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
		this.mListView = mListView;
		mImageDownLoader = new ImageDownLoader(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatNotServerFunsData model = data.get(position);
		ViewHoderl viewHoderl;
		
		if (convertView == null) {
			viewHoderl = new ViewHoderl();
			convertView = mInflater.inflate(R.layout.chat_notserverfuns_item, null);
			viewHoderl.iv_Logo = (CircleImageView) convertView.findViewById(R.id.iv_user_photo);
			viewHoderl.tv_nickname = (TextView) convertView.findViewById(R.id.tv_username);
			viewHoderl.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHoderl.tv_enddate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHoderl.iv_checkbox_sel = (ImageView) convertView.findViewById(R.id.iv_checkbox);
			convertView.setTag(viewHoderl);
		} else {
			viewHoderl = (ViewHoderl) convertView.getTag();
		}
		
		/**
		 * 加载圆形的用户头像
		 */
		String imageUrl = model.getHeadimgurl();
		if (imageUrl != null) {
			// The URL tag must be set before showImage so findViewWithTag can match this avatar.
			// The cache key drops non-word characters, so "a/b-c.png" gives "abcpng".
			viewHoderl.iv_Logo.setTag(imageUrl);
			Bitmap bitmap = mImageDownLoader.showCacheBitmap(imageUrl.replaceAll("[^\\w]", ""));
			if (bitmap != null) {
				viewHoderl.iv_Logo.setImageBitmap(bitmap);
			} else {
				showImage(imageUrl);
				viewHoderl.iv_Logo.setImageDrawable(context.getResources().getDrawable(R.drawable.mini_avatar_shadow));
			}
		}
		// 昵称
		viewHoderl.tv_nickname.setText(model.getNickname());
		
		// 内容
		viewHoderl.tv_content.setText(model.getKeyword());
		
		// 最近时长
		String endtime = model.getEnddata();
		// getDate is only called for non-empty values, which it reads as seconds.
		if (endtime != null && !"".equals(endtime)) {
			viewHoderl.tv_enddate.setText(getDate(endtime));
		}
		
		//checbox
		if (model.isSelect()) {
			// The string tag mirrors the model flag, so code holding only the ImageView can read
			// the selection state. Both branches set the image, so a recycled row never keeps the
			// old one.
			viewHoderl.iv_checkbox_sel.setTag("true");
			viewHoderl.iv_checkbox_sel.setImageResource(R.drawable.xjdfs_middle_choose);
		} else {
			viewHoderl.iv_checkbox_sel.setTag("false");
			viewHoderl.iv_checkbox_sel.setImageResource(R.drawable.xjdfs_middle_nochoose);
		}
		return convertView;
	}

	private class ViewHoderl {
		private CircleImageView iv_Logo;		//微信头像
		private TextView tv_nickname;			//微信名字
		private TextView tv_content;			//内容
		private TextView tv_enddate;			//时长
		private ImageView iv_checkbox_sel;		//是否选择
	}

	//时间的类型
	private String getDate(String enddata) {
		// Null or empty input is returned unchanged. Otherwise seconds become milliseconds by
		// appending "000", and the year is dropped when DateUtils.deteYearCompare returns true.
		if (enddata == null || enddata.equals("")) {
			return enddata;
		}
		enddata += "000";				//秒转为毫秒
		long lDate = Long.valueOf(enddata);			
		SimpleDateFormat sdf;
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
	 * 显示圆形图片的方法
	 * @param mImageUrl
	 */
	public void showImage(final String mImageUrl) {
		// Both null and empty URLs are skipped. The avatar is looked up in the list at call time;
		// if nothing there carries this tag yet, the bitmap is downloaded but not applied.
		if (mImageUrl != null && !"".equals(mImageUrl)) {
			final CircleImageView mImageView = (CircleImageView) mListView.findViewWithTag(mImageUrl);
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
}
