// Stand-in for ShareSDK's Sina Weibo platform class: NAME is its key for ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
