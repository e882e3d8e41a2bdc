// Stand-in for ShareSDK's WeChat Moments platform class: NAME is its key for ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
