// Stand-in for ShareSDK's Platform: share(ShareParams) to one social platform. No share service is
// reached here: the share is logged and reported to the listener as complete, on the main thread.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Platform {

	private static final int ACTION_SHARE = 9;
	private String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(final ShareParams params) {
		Log.d("ShareSDK", "share to " + name + ": " + params.text + " " + params.url + " " + params.imageUrl);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Every share ends in onComplete with an empty result map, and onError and
				// onCancel never come; ShareSDK's platforms report failures and cancels through
				// those.
				listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	public static class ShareParams {
		public String text;
		private String title;
		private String imageUrl;
		private String url;
		private int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
