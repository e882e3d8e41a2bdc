/*
 * Binds image-and-text posts to rows showing a day label, a picture, a title, a reader count and a
 * forward count. Each bind reconfigures a single FinalBitmap loader, sizes the picture to a third
 * of the screen height, and lets the loader fill it from the post's image URL. Row views are
 * cached in a ViewHolder stored on the row tag, and the latest holder is also kept in a field.
 */
package com.qualarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.activity.R;
import com.qualarel.entity.PhotoTxt;
import com.qualarel.view.xlistview.SlidingDeleteSlideView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 图文消息的Adapter
 * 
 * ClassName:PhotoTxtAdapter
 * 
 */
public class PhotoTxtAdapter extends BaseAdapter{

	private Context myContext;
	private LayoutInflater inflater;
	private List<PhotoTxt> list;
	//刷新layout的时候，缓存item中的数据
	private ViewHolder holder;
	private FinalBitmap fb;
	private SlidingDeleteSlideView.OnSlideListener onSlideListener;
	private SlideAdapter.OnDeleteListener onDeleteListen;
	private HashMap<Integer, Boolean> checkedItemMap = new HashMap<Integer, Boolean>();
	
	public PhotoTxtAdapter(Context context,List<PhotoTxt> photoTxts,
			LayoutInflater mInflater, SlidingDeleteSlideView.OnSlideListener onSlideListener,
			SlideAdapter.OnDeleteListener onDeleteListen){
		this.myContext = context;
		this.inflater = mInflater;
		this.list = photoTxts;
		this.onSlideListener = onSlideListener;
		this.onDeleteListen = onDeleteListen;
		// One FinalBitmap instance serves every row; its settings are applied in getView.
		fb = FinalBitmap.create(myContext);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photo_txt_item, null);
			holder = new ViewHolder();
			holder.txt_day = (TextView) convertView.findViewById(R.id.photo_txt_day);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
			holder.reader_num = (TextView) convertView.findViewById(R.id.reader_num);
			holder.Forward_num = (TextView) convertView.findViewById(R.id.Forward_num);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//加载图文的Bitmap
		PhotoTxt pTxt = list.get(position);
		// These settings are reapplied on every bind: one loading thread, a 10 MB disk cache (10 *
		// 1024 * 1024 bytes) under the app's files directory, and the launcher icon shown while
		// loading.
		fb.configBitmapLoadThreadSize(1);
		fb.configDiskCachePath(myContext.getFilesDir().toString());
		fb.configDiskCacheSize(10 * 1024 * 1024);
		fb.configLoadingImage(R.drawable.ic_launcher);
		//动态地对配置imageview的高度
		WindowManager wm = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		// The height comes from the default display, so on a 1920-pixel-high screen the picture is
		// 640 pixels tall whatever its source size.
		int height = wm.getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams ps = holder.photo.getLayoutParams();
		ps.height = height / 3;
		holder.photo.setLayoutParams(ps);
		//加载图片 
		fb.display(holder.photo, pTxt.getImg_url());
		//全面赋值
		holder.txt_day.setText(pTxt.getTxt_day());
		// The post title is written into content_txt.
		holder.content_txt.setText(pTxt.getTitle_txt());
		holder.reader_num.setText(pTxt.getReader_num());
		holder.Forward_num.setText(pTxt.getForward_num());
		System.gc();
		return convertView;
	}

	private static class ViewHolder{
		public TextView txt_day;
		public TextView title_txt;
		public ImageView photo;
		public TextView content_txt;
		public TextView reader_num;
		public TextView Forward_num;
	}
	
	//被选中的item单独控制
	public void setCheckItemMap(HashMap<Integer, Boolean> checkedItemMap) {
		// Replaces the whole map reference rather than copying entries into the current map.
		this.checkedItemMap = checkedItemMap;
	}
}
