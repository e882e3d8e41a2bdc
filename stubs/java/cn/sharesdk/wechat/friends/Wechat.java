// Stand-in for ShareSDK's WeChat friends platform class: NAME is its key for ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
