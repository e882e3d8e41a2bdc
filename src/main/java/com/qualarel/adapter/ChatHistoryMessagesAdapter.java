/*
 * Shows one row per chat history entry, with the sender name, a preview of the last message with
 * its expressions converted, the send time and an avatar. The list and the
 * ChatSlidingDeleteListView are fixed at construction. The list view is used only to find an
 * avatar view by its URL tag when a download is started. Each row's child views are cached in a
 * ViewHodelHistory that is stored as the row's tag. Avatars come from the ImageDownLoader cache
 * when present; otherwise a placeholder is shown and showImage starts a download.
 */
package com.qualarel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualarel.activity.R;
import com.qualarel.activity.chat.FaceConversionUtil;
import com.qualarel.activity.chat.cache.ImageDownLoader;
import com.qualarel.entity.HistoryListDatas;
import com.qualarel.utils.DateUtils;
import com.qualarel.utils.WeiXinExpressionUtil;
import com.qualarel.view.chat.CircleImageView;
import com.qualarel.view.xlistview.ChatSlidingDeleteListView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatHistoryMessagesAdapter extends BaseAdapter {

	private Context context;
	private List<HistoryListDatas> list;
	private ImageDownLoader mImageDownLoader;
	private ChatSlidingDeleteListView mListView;
	private LayoutInflater mInflater;

	public ChatHistoryMessagesAdapter(Context context,
			ChatSlidingDeleteListView mListView, List<HistoryListDatas> list) {
		this.context = context;
		this.list = list;
		this.mListView = mListView;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mImageDownLoader = new ImageDownLoader(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryListDatas model = list.get(position);

		ViewHodelHistory viewHodel;
		if (convertView == null) {
			viewHodel = new ViewHodelHistory();
			convertView = mInflater
					.inflate(R.layout.chat_messagehistory_item, null);
			viewHodel.userName = (TextView) convertView
					.findViewById(R.id.tv_username);
			viewHodel.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHodel.enddate = (TextView) convertView
					.findViewById(R.id.tv_enddate);
			viewHodel.userPhoto = (CircleImageView) convertView
					.findViewById(R.id.iv_user_photo);

			convertView.setTag(viewHodel);
		} else {
			viewHodel = (ViewHodelHistory) convertView.getTag();
		}

		// A null sender name shows the fixed fallback text instead.
		viewHodel.userName.setText((model.getFsname() == null) ? "未命名" : model
				.getFsname());

		SimpleDateFormat sdf;
		// When deteYearCompare2 returns true the shown time leaves out the year; otherwise the
		// full year is shown.
		if (DateUtils.deteYearCompare2(model.getFsendMsgtime())) {
			sdf = new SimpleDateFormat("MM-dd HH:mm");
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
		Date date = DateUtils.parse(model.getFsendMsgtime());
		viewHodel.enddate.setText(sdf.format(date));

		// str stays "" if toQqFace throws, so the row then shows an empty preview. Previews over
		// 28 characters are cut to 28 plus "...". For example, 40 characters become 31.
		String str = "";
		try {
			str = WeiXinExpressionUtil.toQqFace(model.getFsendMsg());
			if (str.length() > 28) {
				str = new StringBuilder(str.substring(0, 28)).append("...")
						.toString();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The preview, already cut if it was long, is turned into a spannable with expression
		// images before it is shown.
		SpannableString spannableString = new FaceConversionUtil(context)
				.getExpressionString(context, str, 100);
		viewHodel.content.setText(spannableString);

		String imageUrl = model.getFslogo();
		if (imageUrl != null) {
			// The URL tag must be set before showImage, which finds the view by this tag. The
			// download callback also checks the tag, so it skips a view that was recycled for
			// another row.
			viewHodel.userPhoto.setTag(imageUrl);
			Bitmap bitmap = mImageDownLoader.showCacheBitmap(imageUrl
					.replaceAll("[^\\w]", ""));
			if (bitmap != null)
				viewHodel.userPhoto.setImageBitmap(bitmap);
			else {
				showImage(imageUrl);
				viewHodel.userPhoto.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.mini_avatar_shadow));
			}
		} else {
			// A recycled view may still hold another sender's avatar and URL tag.
			viewHodel.userPhoto.setTag(null);
			viewHodel.userPhoto.setImageDrawable(null);
		}
		// Both branches are needed because a recycled view may come from the last row or from any
		// other row. Only the last row hides its divider.
		if (position == list.size() - 1) {
			convertView.findViewById(R.id.v_line).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * The ImageView is looked up once, when the call is made. The callback sets the bitmap only if
	 * that view was found, still carries this URL (it is not recycled for another row) and the
	 * bitmap is non-null. A null URL does nothing.
	 */
	public void showImage(final String mImageUrl) {

		if (mImageUrl != null) {
			final CircleImageView mImageView = (CircleImageView) mListView
					.findViewWithTag(mImageUrl);
			mImageDownLoader.downloadImage(mImageUrl,
					new ImageDownLoader.onImageLoaderListener() {

						@Override
						public void onImageLoader(Bitmap bitmap, String url) {

							if (mImageView != null && bitmap != null && mImageUrl.equals(mImageView.getTag())) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					});
		}
	}

}
