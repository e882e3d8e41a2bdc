// Stand-in for ShareSDK's Tencent Weibo platform class: NAME is its key for ShareSDK.getPlatform.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

	public static final String NAME = "TencentWeibo";
}
