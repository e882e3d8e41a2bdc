package com.qualarel.utils;

import android.content.Context;

import com.qualarel.entity.NumberListEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 公用工具类
 * 
 */
public class QualaRelUtils {

	/**
	 * 当前选中的公众号(保存在"WEIXIN"里)，没有时为null
	 */
	private static NumberListEntity getNumber(Context context) {
		String json = context.getSharedPreferences("WEIXIN", Context.MODE_PRIVATE)
				.getString("WEIXIN", null);
		return JsonUtil.json2Bean(json, NumberListEntity.class);
	}

	/** 当前公众号的token **/
	public static String getToken(Context context) {
		NumberListEntity number = getNumber(context);
		return number == null ? null : number.getToken();
	}

	/** 当前公众号的头像 **/
	public static String getHeaderPic(Context context) {
		NumberListEntity number = getNumber(context);
		return number == null ? null : number.getHeaderpic();
	}

	/** 当前公众号的名称 **/
	public static String getNumberName(Context context) {
		NumberListEntity number = getNumber(context);
		return number == null ? null : number.getWxname();
	}

	/** 当前公众号的公司名称 **/
	public static String getCompanyName(Context context) {
		NumberListEntity number = getNumber(context);
		return number == null ? null : number.getCompanyName();
	}

	/**
	 * 当天的毫秒数转为"HH:mm:ss"，与时区无关
	 */
	public static String getTime(long ms) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date(ms));
	}

	/**
	 * 当前时间"HH:mm"
	 */
	public static String getSystemTime() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/** 用户名：字母、数字、下划线 **/
	public static boolean isUserName(String str) {
		return str.matches("[A-Za-z0-9_]+");
	}

	/** 邮箱 **/
	public static boolean isEmail(String str) {
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 只有字母或数字 **/
	public static boolean isLetterOrNumber(String str) {
		return str.matches("[A-Za-z0-9]+");
	}

	/** 含有符号 **/
	public static boolean isHaveSymbol(String str) {
		return str.matches(".*\\p{Punct}.*");
	}

	/** 手机号 **/
	public static boolean isPhone(String str) {
		return str.matches("1[3-9]\\d{9}");
	}

	/**
	 * 密码格式是否正确(不含空格)
	 */
	public static boolean formalRegex(String password) {
		return !password.matches("(?s).*\\s.*");
	}
}
