/*
 * Holds one image-text item for display: day and month strings, title, content, read and forward
 * counts, two image URLs, an id, and an optional Bitmap. Only the Bitmap is not text; counts and
 * dates all stay strings that callers must parse themselves.
 */
package com.qualarel.entity;

import android.graphics.Bitmap;

public class PhotoTxt {
	private String txt_day;//几号
	private String txt_month;//几个月
	private String title_txt;//标题
	private String content_txt;//内容
	private String reader_num;//阅读量
	/**
	 * Capitalised field; its setter assigns it directly because the parameter is named
	 * forward_num, so nothing is shadowed.
	 */
	private String Forward_num;//转发量
	/**
	 * Image URL kept separately from the thumbnail URL in mediasrc_url.
	 */
	private String img_url;
	private String mediasrc_url;//缩略图
	private String imgTextId;//图文Id
	/**
	 * Bitmap reference, null until setImgBitmap is called; while this item is reachable it keeps
	 * the bitmap reachable too.
	 */
	private Bitmap imgBitmap;

	public String getTxt_day() {
		return txt_day;
	}
	public void setTxt_day(String txt_day) {
		this.txt_day = txt_day;
	}
	public String getTxt_month() {
		return txt_month;
	}
	public void setTxt_month(String txt_month) {
		this.txt_month = txt_month;
	}
	public String getTitle_txt() {
		return title_txt;
	}
	public void setTitle_txt(String title_txt) {
		this.title_txt = title_txt;
	}
	public String getContent_txt() {
		return content_txt;
	}
	public void setContent_txt(String content_txt) {
		this.content_txt = content_txt;
	}
	public String getReader_num() {
		return reader_num;
	}
	public void setReader_num(String reader_num) {
		this.reader_num = reader_num;
	}
	public String getForward_num() {
		return Forward_num;
	}
	public void setForward_num(String forward_num) {
		Forward_num = forward_num;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getMediasrc_url() {
		return mediasrc_url;
	}
	public void setMediasrc_url(String mediasrc_url) {
		this.mediasrc_url = mediasrc_url;
	}
	public String getImgTextId() {
		return imgTextId;
	}
	public void setImgTextId(String imgTextId) {
		this.imgTextId = imgTextId;
	}
	public Bitmap getImgBitmap() {
		return imgBitmap;
	}
	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}
}
