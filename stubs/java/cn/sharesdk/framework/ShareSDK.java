// Stand-in for ShareSDK's entry class: initSDK(Context) and getPlatform(Context, NAME) hand out the
// share platform named by one of the platform classes' NAME constants.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty here, whereas ShareSDK's initSDK sets the SDK up.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
