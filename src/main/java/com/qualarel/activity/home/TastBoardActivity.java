/*
 * Shows a swipeable task board of seven pages. Each page is inflated from the same layout, its
 * views are kept in per-page fields, and one GET request then fills every page from a single
 * response. onCreate builds the pages through initUI and setView before getTask runs, so the view
 * fields exist by the time onSuccess writes to them. Page i reads entry i of four parallel lists
 * in the TaskEntity. The image-text entry for that page also feeds the detail screen that the
 * page's onclickN listener opens. The image-text row stays unclickable until the response shows a
 * non-empty title for that day.
 */
package com.qualarel.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.activity.funs.FunsHomeActivity;
import com.qualarel.activity.phototxt.PhotoTxtDetail;
import com.qualarel.entity.CustomEntity;
import com.qualarel.entity.FollowerEntity;
import com.qualarel.entity.ImageTextEntity;
import com.qualarel.entity.ReceptionEntity;
import com.qualarel.entity.TaskEntity;
import com.qualarel.utils.QualaRelUtils;
import com.qualarel.utils.JsonUtil;
import com.qualarel.view.DefinedScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 任务板
 * 
 */
public class TastBoardActivity extends BaseActivity {
	/**
	 * Scroll container that setView fills with one LinearLayout per page, in page order; it also
	 * receives the page listener.
	 */
	private DefinedScrollView scrollView;

	private LinearLayout mLinearLayout;
	/**
	 * These three are scratch fields reused on every pass of the setView loop, so after the loop
	 * they refer to the last page built.
	 */
	private LinearLayout.LayoutParams param;
	private LayoutInflater inflater;
	private View addview;
	/**
	 * Set to 7 in setView. Page index i also indexes every list in the response, so the server
	 * lists must hold at least this many entries.
	 */
	private int pageCount = 0;
	/**
	 * setView sets each flag to 1 when it binds that page's views. onSuccess writes to a page only
	 * when its flag is 1, so no page is filled before its TextView fields are assigned.
	 */
	private int page0Present, page1Present, page2Present, page3Present,page4Present,page5Present,page6Present;// =1表示该页视图已创建

	/**
	 * Stays null until onSuccess assigns it. The onclickN listeners read entry N, and a row is
	 * made clickable only after this list has been assigned.
	 */
	private List<ImageTextEntity> imgList;
	/**
	 * onSuccess reads these three lists only by index. follower gives the new-fan count,
	 * customService's type gives the message count, and reception (the response's cutover list)
	 * gives the reception count.
	 */
	private List<FollowerEntity> follower;
	private List<CustomEntity> customService;
	private List<ReceptionEntity> reception;
	
	/**
	 * A suffix n (page 0 has none) marks the view found in page n's inflated layout. All seven
	 * pages share the same view ids, so each page needs its own set of fields.
	 */
	private TextView time_text,time_text1,time_text2,time_text3,time_text4,time_text5,time_text6;// 时间
	private TextView date_text,date_text1,date_text2,date_text3,date_text4,date_text5,date_text6;// 日期
	private TextView imgText_text,imgText_text1,imgText_text2,imgText_text3,imgText_text4,imgText_text5,imgText_text6;// 图文询问
	private TextView newFanstext,newFanstext1,newFanstext2,newFanstext3,newFanstext4,newFanstext5,newFanstext6;// 新增粉丝
	private TextView message_text,message_text1,message_text2,message_text3,message_text4,message_text5,message_text6;// 留言
	private TextView reception_text,reception_text1,reception_text2,reception_text3,reception_text4,reception_text5,reception_text6;// 接待
	
	/**
	 * One image-text row per page; onSuccess toggles each row's clickability depending on whether
	 * that day has a title.
	 */
	private RelativeLayout imageTextClick,imageTextClick1,imageTextClick2,imageTextClick3,imageTextClick4,imageTextClick5,imageTextClick6;// 图文询问点击
	private RelativeLayout newFansClick;// 新增粉丝点击
	private RelativeLayout messageClick;// 留言
	private RelativeLayout receptionClick;// 接待

	/**
	 * Log tag for the raw response that onSuccess prints.
	 */
	private String TAG = "TastBoardActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_board_main);
		// The views must exist before getTask is called, because the response callback writes into
		// the fields that setView assigns.
		initUI();
		// The token from QualaRelUtils is the only parameter of the request.
		getTask(QualaRelUtils.getToken(this));// 获取任务板
	}

	/**
	 * Sets the title text, sends back-button clicks to this activity's onClick, and finds the
	 * scroll container before setView fills it.
	 */
	private void initUI() {
		title_center = (TextView)findViewById(R.id.title_center);
		title_center.setText("任务板");
		findViewById(R.id.title_left).setOnClickListener(this);
		scrollView = (DefinedScrollView) findViewById(R.id.definedview);

		setView();

	}

	/**
	 * Inflates seven copies of task_board, wraps each in its own LinearLayout sized MATCH_PARENT
	 * in both directions, and appends them in order, so page i becomes the container's i-th child.
	 * For each page the if-chain binds the per-page fields, sets the page flag, attaches the
	 * matching onclickN to the image-text row, and attaches this activity to the new-fans row.
	 */
	private void setView() {
		pageCount = 7;
		for (int i = 0; i < pageCount; i++) {
			param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			inflater = getLayoutInflater();
			// Inflated with a null parent, so the size comes from param when the view is added to
			// its wrapper on the next lines.
			addview = inflater.inflate(R.layout.task_board, null);

			mLinearLayout = new LinearLayout(TastBoardActivity.this);
			mLinearLayout.addView(addview, param);
			scrollView.addView(mLinearLayout);

			// The branches differ only in which field set, flag and listener class they use.
			// Adding a page means adding all three, plus a matching block in onSuccess.
			if (i == 0) {
				page0Present = 1;
				date_text = (TextView)addview.findViewById(R.id.date_text);
				time_text = (TextView)addview.findViewById(R.id.time_text);
				imgText_text = (TextView)addview.findViewById(R.id.imgText_text);
				newFanstext = (TextView)addview.findViewById(R.id.newFanstext);
				message_text = (TextView)addview.findViewById(R.id.message_text);
				reception_text = (TextView)addview.findViewById(R.id.reception_text);
				imageTextClick = (RelativeLayout)addview.findViewById(R.id.imageTextClick);
				// onclick reads imgList entry 0; each later branch uses the listener whose index
				// matches i.
				addview.findViewById(R.id.imageTextClick).setOnClickListener(new onclick());
				// The new-fans rows on every page share this activity's onClick, which opens
				// FunsHomeActivity whichever page was tapped.
				addview.findViewById(R.id.newFansClick).setOnClickListener(this);
			} else if (i == 1) {
				page1Present = 1;
				date_text1 = (TextView)addview.findViewById(R.id.date_text);
				time_text1 = (TextView)addview.findViewById(R.id.time_text);
				imgText_text1 = (TextView)addview.findViewById(R.id.imgText_text);
				newFanstext1 = (TextView)addview.findViewById(R.id.newFanstext);
				message_text1 = (TextView)addview.findViewById(R.id.message_text);
				reception_text1 = (TextView)addview.findViewById(R.id.reception_text);
				imageTextClick1 = (RelativeLayout)addview.findViewById(R.id.imageTextClick);
				addview.findViewById(R.id.imageTextClick).setOnClickListener(new onclick1());
				addview.findViewById(R.id.newFansClick).setOnClickListener(this);
			} else if (i == 2) {
				page2Present = 1;
				date_text2 = (TextView)addview.findViewById(R.id.date_text);
				time_text2 = (TextView)addview.findViewById(R.id.time_text);
				imgText_text2 = (TextView)addview.findViewById(R.id.imgText_text);
				newFanstext2 = (TextView)addview.findViewById(R.id.newFanstext);
				message_text2 = (TextView)addview.findViewById(R.id.message_text);
				reception_text2 = (TextView)addview.findViewById(R.id.reception_text);
				imageTextClick2 = (RelativeLayout)addview.findViewById(R.id.imageTextClick);
				addview.findViewById(R.id.imageTextClick).setOnClickListener(new onclick2());
				addview.findViewById(R.id.newFansClick).setOnClickListener(this);
			} else if (i == 3) {
				page3Present = 1;
				date_text3 = (TextView)addview.findViewById(R.id.date_text);
				time_text3 = (TextView)addview.findViewById(R.id.time_text);
				imgText_text3 = (TextView)addview.findViewById(R.id.imgText_text);
				newFanstext3 = (TextView)addview.findViewById(R.id.newFanstext);
				message_text3 = (TextView)addview.findViewById(R.id.message_text);
				reception_text3 = (TextView)addview.findViewById(R.id.reception_text);
				imageTextClick3 = (RelativeLayout)addview.findViewById(R.id.imageTextClick);
				addview.findViewById(R.id.imageTextClick).setOnClickListener(new onclick3());
				addview.findViewById(R.id.newFansClick).setOnClickListener(this);
			} else if (i == 4) {
				page4Present = 1;
				date_text4 = (TextView)addview.findViewById(R.id.date_text);
				time_text4 = (TextView)addview.findViewById(R.id.time_text);
				imgText_text4 = (TextView)addview.findViewById(R.id.imgText_text);
				newFanstext4 = (TextView)addview.findViewById(R.id.newFanstext);
				message_text4 = (TextView)addview.findViewById(R.id.message_text);
				reception_text4 = (TextView)addview.findViewById(R.id.reception_text);
				imageTextClick4 = (RelativeLayout)addview.findViewById(R.id.imageTextClick);
				addview.findViewById(R.id.imageTextClick).setOnClickListener(new onclick4());
				addview.findViewById(R.id.newFansClick).setOnClickListener(this);
			} else if (i == 5) {
				page5Present = 1;
				date_text5 = (TextView)addview.findViewById(R.id.date_text);
				time_text5 = (TextView)addview.findViewById(R.id.time_text);
				imgText_text5 = (TextView)addview.findViewById(R.id.imgText_text);
				newFanstext5 = (TextView)addview.findViewById(R.id.newFanstext);
				message_text5 = (TextView)addview.findViewById(R.id.message_text);
				reception_text5 = (TextView)addview.findViewById(R.id.reception_text);
				imageTextClick5 = (RelativeLayout)addview.findViewById(R.id.imageTextClick);
				addview.findViewById(R.id.imageTextClick).setOnClickListener(new onclick5());
				addview.findViewById(R.id.newFansClick).setOnClickListener(this);
			} else if (i == 6) {
				page6Present = 1;
				date_text6 = (TextView)addview.findViewById(R.id.date_text);
				time_text6 = (TextView)addview.findViewById(R.id.time_text);
				imgText_text6 = (TextView)addview.findViewById(R.id.imgText_text);
				newFanstext6 = (TextView)addview.findViewById(R.id.newFanstext);
				message_text6 = (TextView)addview.findViewById(R.id.message_text);
				reception_text6 = (TextView)addview.findViewById(R.id.reception_text);
				imageTextClick6 = (RelativeLayout)addview.findViewById(R.id.imageTextClick);
				addview.findViewById(R.id.imageTextClick).setOnClickListener(new onclick6());
				addview.findViewById(R.id.newFansClick).setOnClickListener(this);
				addview.findViewById(R.id.messageClick).setOnClickListener(this);
			}
			// This must come after setOnClickListener, because setting a click listener makes a
			// view clickable. The line turns the row off again until onSuccess finds a title for
			// that day.
			addview.findViewById(R.id.imageTextClick).setClickable(false);// 任务返回后有图文的那天才可点击
		}

		scrollView.setPageListener(new DefinedScrollView.PageListener() {
			@Override
			public void page(int page) {
				int i = pageCount;
			}
		});
	}


	@Override
	public void onClick(View v) {
		// BaseActivity's handler runs first for every click; only then are the ids below matched.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.newFansClick:// 新增粉丝
			Intent intent = new Intent(TastBoardActivity.this,FunsHomeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	

	/**
	 * 获取任务
	 */
	private void getTask(String token) {
		// Sends the token as a query parameter. onStart shows the progress dialog, and both
		// onSuccess and onFailure close it.
		AjaxParams params = new AjaxParams();
		params.put("token", token);
		final FinalHttp fh = new FinalHttp();
		fh.get("https://api.company.example/Api/Users/getAssignment/", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure only the dialog is closed. The pages keep their layout's default
				// text, and the image-text rows stay unclickable.
				closeProgressDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(null, "加载中···");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				closeProgressDialog();
				Log.d(TAG, "t===" + t.toString());
				// The response body is parsed as text into a TaskEntity; every later read goes
				// through this object.
				TaskEntity taEntity = JsonUtil.json2Bean(t.toString(), TaskEntity.class);
				// Any status code string that contains 200 counts as success. Otherwise nothing on
				// the board changes, though the dialog has already been closed.
				if (taEntity.getStatusCode().contains("200")) {
					// The lists are assigned before any page is filled, so the row listeners can
					// find them once a row turns clickable.
					imgList = taEntity.getImgText();
					follower = taEntity.getFollower();
					customService = taEntity.getCustomService();
					reception = taEntity.getCutover();
					
					// Each page block below reads index n of all four lists, so every list needs
					// at least seven entries. If one is shorter, get throws at the first missing
					// index and later pages are left unfilled.
					if(page0Present==1){
						// The first five characters of today go to time_text and the rest to
						// date_text. A 10-character value gives five characters to each, and a
						// value shorter than five characters makes substring throw.
						String year = imgList.get(0).getToday().substring(0, 5);
						String date = imgList.get(0).getToday().substring(5, imgList.get(0).getToday().length());
						date_text.setText(date);
						time_text.setText(year);
						// A null or empty title means nothing was sent that day, so the row stays
						// unclickable and shows the fallback sentence.
						if(imgList.get(0).getTitle()!=null && !"".equals(imgList.get(0).getTitle())){
							imageTextClick.setClickable(true);
							// Titles longer than 20 characters are cut to their first 15. A
							// 25-character title shows 15 characters, while an 18-character title
							// is shown whole.
							if(imgList.get(0).getTitle().length()>20){
								String title = imgList.get(0).getTitle().substring(0, 15);
								imgText_text.setText("您发送了" + title + "给您的粉丝");
							}else{
								imgText_text.setText("您发送了" + imgList.get(0).getTitle() + "给您的粉丝");
							}
						}else{
							imageTextClick.setClickable(false);
							imgText_text.setText("当天没有内容群发给您的粉丝哦！");
						}
						// The counts are inserted into fixed sentences exactly as returned, with
						// no number formatting.
						newFanstext.setText("新增了" + follower.get(0).getFollowerSize() + "个粉丝");
						message_text.setText("您有" + customService.get(0).getType() + "条留言");
						reception_text.setText("您的客服当天接待了" + reception.get(0).getType() + "个粉丝");
					}
					// Same steps as page 0, using index 1. Here the fallback text is set before
					// the row is made unclickable, which leaves the same end state.
					if(page1Present==1){
						String year1 = imgList.get(1).getToday().substring(0, 5);
						String date1 = imgList.get(1).getToday().substring(5, imgList.get(1).getToday().length());
						date_text1.setText(date1);
						time_text1.setText(year1);
						if(imgList.get(1).getTitle()!=null && !"".equals(imgList.get(1).getTitle())){
							imageTextClick1.setClickable(true);
							if(imgList.get(1).getTitle().length()>20){
								String title = imgList.get(1).getTitle().substring(0, 15);
								imgText_text1.setText("您发送了" + title + "给您的粉丝");
							}else{
								imgText_text1.setText("您发送了" + imgList.get(1).getTitle() + "给您的粉丝");
							}
						}else{
							imgText_text1.setText("当天没有内容群发给您的粉丝哦！");
							imageTextClick1.setClickable(false);
						}
						newFanstext1.setText("新增了" + follower.get(1).getFollowerSize() + "个粉丝");
						message_text1.setText("您有" + customService.get(1).getType() + "条留言");
						reception_text1.setText("您的客服当天接待了" + reception.get(1).getType() + "个粉丝");
					}
					// Page 2, index 2; every read below must stay on the same index as the page's
					// fields.
					if(page2Present==1){
						String year2 = imgList.get(2).getToday().substring(0, 5);
						String date2 = imgList.get(2).getToday().substring(5, imgList.get(2).getToday().length());
						date_text2.setText(date2);
						time_text2.setText(year2);
						if(imgList.get(2).getTitle()!=null && !"".equals(imgList.get(2).getTitle())){
							imageTextClick2.setClickable(true);
							if(imgList.get(2).getTitle().length()>20){
								String title = imgList.get(2).getTitle().substring(0, 15);
								imgText_text2.setText("您发送了" + title + "给您的粉丝");
							}else{
								imgText_text2.setText("您发送了" + imgList.get(2).getTitle() + "给您的粉丝");
							}
						}else{
							imgText_text2.setText("当天没有内容群发给您的粉丝哦！");
							imageTextClick2.setClickable(false);
						}
						newFanstext2.setText("新增了" + follower.get(2).getFollowerSize() + "个粉丝");
						message_text2.setText("您有" + customService.get(2).getType() + "条留言");
						reception_text2.setText("您的客服当天接待了" + reception.get(2).getType() + "个粉丝");
					}
					// Page 3, index 3, filled the same way as the earlier pages.
					if(page3Present==1){
						String year3 = imgList.get(3).getToday().substring(0, 5);
						String date3 = imgList.get(3).getToday().substring(5, imgList.get(3).getToday().length());
						date_text3.setText(date3);
						time_text3.setText(year3);
						if(imgList.get(3).getTitle()!=null && !"".equals(imgList.get(3).getTitle())){
							imageTextClick3.setClickable(true);
							if(imgList.get(3).getTitle().length()>20){
								String title = imgList.get(3).getTitle().substring(0, 15);
								imgText_text3.setText("您发送了" + title + "给您的粉丝");
							}else{
								imgText_text3.setText("您发送了" + imgList.get(3).getTitle() + "给您的粉丝");
							}
						}else{
							imgText_text3.setText("当天没有内容群发给您的粉丝哦！");
							imageTextClick3.setClickable(false);
						}
						newFanstext3.setText("新增了" + follower.get(3).getFollowerSize() + "个粉丝");
						message_text3.setText("您有" + customService.get(3).getType() + "条留言");
						reception_text3.setText("您的客服当天接待了" + reception.get(3).getType() + "个粉丝");
					}
					// Page 4, index 4; its row becomes clickable only if entry 4 has a title.
					if(page4Present==1){
						String year4 = imgList.get(4).getToday().substring(0, 5);
						String date4 = imgList.get(4).getToday().substring(5, imgList.get(4).getToday().length());
						date_text4.setText(date4);
						time_text4.setText(year4);
						if(imgList.get(4).getTitle()!=null && !"".equals(imgList.get(4).getTitle())){
							imageTextClick4.setClickable(true);
							if(imgList.get(4).getTitle().length()>20){
								String title = imgList.get(4).getTitle().substring(0, 15);
								imgText_text4.setText("您发送了" + title + "给您的粉丝");
							}else{
								imgText_text4.setText("您发送了" + imgList.get(4).getTitle() + "给您的粉丝");
							}
						}else{
							imgText_text4.setText("当天没有内容群发给您的粉丝哦！");
							imageTextClick4.setClickable(false);
						}
						newFanstext4.setText("新增了" + follower.get(4).getFollowerSize() + "个粉丝");
						message_text4.setText("您有" + customService.get(4).getType() + "条留言");
						reception_text4.setText("您的客服当天接待了" + reception.get(4).getType() + "个粉丝");
					}
					// Page 5, index 5, filled the same way as the earlier pages.
					if(page5Present==1){
						String year5 = imgList.get(5).getToday().substring(0, 5);
						String date5 = imgList.get(5).getToday().substring(5, imgList.get(5).getToday().length());
						date_text5.setText(date5);
						time_text5.setText(year5);
						if(imgList.get(5).getTitle()!=null && !"".equals(imgList.get(5).getTitle())){
							imageTextClick5.setClickable(true);
							if(imgList.get(5).getTitle().length()>20){
								String title = imgList.get(5).getTitle().substring(0, 15);
								imgText_text5.setText("您发送了" + title + "给您的粉丝");
							}else{
								imgText_text5.setText("您发送了" + imgList.get(5).getTitle() + "给您的粉丝");
							}
						}else{
							imgText_text5.setText("当天没有内容群发给您的粉丝哦！");
							imageTextClick5.setClickable(false);
						}
						newFanstext5.setText("新增了" + follower.get(5).getFollowerSize() + "个粉丝");
						message_text5.setText("您有" + customService.get(5).getType() + "条留言");
						reception_text5.setText("您的客服当天接待了" + reception.get(5).getType() + "个粉丝");
					}
					// Last page, index 6, which is the highest index read from each list.
					if(page6Present==1){
						String year6 = imgList.get(6).getToday().substring(0, 5);
						String date6 = imgList.get(6).getToday().substring(5, imgList.get(6).getToday().length());
						date_text6.setText(date6);
						time_text6.setText(year6);
						if(imgList.get(6).getTitle()!=null && !"".equals(imgList.get(6).getTitle())){
							imageTextClick6.setClickable(true);
							if(imgList.get(6).getTitle().length()>20){
								String title = imgList.get(6).getTitle().substring(0, 15);
								imgText_text6.setText("您发送了" + title + "给您的粉丝");
							}else{
								imgText_text6.setText("您发送了" + imgList.get(6).getTitle() + "给您的粉丝");
							}
						}else{
							imgText_text6.setText("当天没有内容群发给您的粉丝哦！");
							imageTextClick6.setClickable(false);
						}
						newFanstext6.setText("新增了" + follower.get(6).getFollowerSize() + "个粉丝");
						message_text6.setText("您有" + customService.get(6).getType() + "条留言");
						reception_text6.setText("您的客服当天接待了" + reception.get(6).getType() + "个粉丝");
					}
				}
			}
		});
	}

	@Override
	protected void onStop() {
		// Closes any dialog still showing when the screen stops, for example when the user leaves
		// before the request finishes.
		closeProgressDialog();
		super.onStop();
	}
	@Override
	protected void onResume() {// umeng统计页面跳转
		super.onResume();
		// MobclickAgent page tracking comes in pairs: onPageStart here and onPageEnd in onPause,
		// under the same page name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("任务板"); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("任务板"); // onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}
	/**
	 * Listener for page 0's image-text row. It opens PhotoTxtDetail with flag 1 and the media
	 * source, time and message id of imgList entry 0. The row becomes clickable only after
	 * onSuccess has assigned imgList.
	 */
	class onclick implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the image-text id is handled; the listener does nothing if attached to any
			// other view.
			switch (v.getId()) {
			case R.id.imageTextClick:
				Intent inte = new Intent(TastBoardActivity.this,PhotoTxtDetail.class);
				inte.putExtra("flag", "1");
				inte.putExtra("mediasrc", imgList.get(0).getMediasrc());
				inte.putExtra("time", imgList.get(0).getTime());
				inte.putExtra("imgTextId", imgList.get(0).getMesId());
				startActivity(inte);
				break;

			default:
				break;
			}
		}

	}
	/**
	 * Same as onclick but for page 1, reading imgList entry 1. The classes that follow repeat this
	 * for entries 2 through 6.
	 */
	class onclick1 implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageTextClick:
				Intent inte = new Intent(TastBoardActivity.this,PhotoTxtDetail.class);
				inte.putExtra("flag", "1");
				inte.putExtra("mediasrc", imgList.get(1).getMediasrc());
				inte.putExtra("time", imgList.get(1).getTime());
				inte.putExtra("imgTextId", imgList.get(1).getMesId());
				startActivity(inte);
				break;
			default:
				break;
			}
		}
	  
	 }
	/**
	 * Listener for page 2's row; it reads imgList entry 2.
	 */
	class onclick2 implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageTextClick:
				Intent inte = new Intent(TastBoardActivity.this,PhotoTxtDetail.class);
				inte.putExtra("flag", "1");
				inte.putExtra("mediasrc", imgList.get(2).getMediasrc());
				inte.putExtra("time", imgList.get(2).getTime());
				inte.putExtra("imgTextId", imgList.get(2).getMesId());
				startActivity(inte);
				break;
			default:
				break;
			}
		}
	  
	 }
	/**
	 * Listener for page 3's row; it reads imgList entry 3.
	 */
	class onclick3 implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageTextClick:
				Intent inte = new Intent(TastBoardActivity.this,PhotoTxtDetail.class);
				inte.putExtra("flag", "1");
				inte.putExtra("mediasrc", imgList.get(3).getMediasrc());
				inte.putExtra("time", imgList.get(3).getTime());
				inte.putExtra("imgTextId", imgList.get(3).getMesId());
				startActivity(inte);
				break;
			default:
				break;
			}
		}
	  
	 }
	/**
	 * Listener for page 4's row; it reads imgList entry 4.
	 */
	class onclick4 implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageTextClick:
				Intent inte = new Intent(TastBoardActivity.this,PhotoTxtDetail.class);
				inte.putExtra("flag", "1");
				inte.putExtra("mediasrc", imgList.get(4).getMediasrc());
				inte.putExtra("time", imgList.get(4).getTime());
				inte.putExtra("imgTextId", imgList.get(4).getMesId());
				startActivity(inte);
				break;
			default:
				break;
			}
		}
	  
	 }
	/**
	 * Listener for page 5's row; it reads imgList entry 5.
	 */
	class onclick5 implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageTextClick:
				Intent inte = new Intent(TastBoardActivity.this,PhotoTxtDetail.class);
				inte.putExtra("flag", "1");
				inte.putExtra("mediasrc", imgList.get(5).getMediasrc());
				inte.putExtra("time", imgList.get(5).getTime());
				inte.putExtra("imgTextId", imgList.get(5).getMesId());
				startActivity(inte);
				break;
			default:
				break;
			}
		}
	  
	 }
	/**
	 * Listener for page 6's row. Entry 6 matches the last page built in setView.
	 */
	class onclick6 implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageTextClick:
				Intent inte = new Intent(TastBoardActivity.this,PhotoTxtDetail.class);
				inte.putExtra("flag", "1");
				// The extra keys must match the ones PhotoTxtDetail reads; every listener passes
				// the same four keys.
				inte.putExtra("mediasrc", imgList.get(6).getMediasrc());
				inte.putExtra("time", imgList.get(6).getTime());
				inte.putExtra("imgTextId", imgList.get(6).getMesId());
				startActivity(inte);
				break;
			default:
				break;
			}
		}
	  
	 }
}
