/*
 * Opens the details screen for a managed public account and checks its fields, its request, and QR
 * sharing. open writes the account straight into the WEIXIN preference, launches the screen, and
 * waits until the account id is shown. Sharing goes through a popup whose WeChat entry writes the
 * shared text and image to the log, and the test reads that log. An account with no QR code gets
 * no share button.
 */
package com.qualarel.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualarel.AppTestCase;
import com.qualarel.activity.R;
import com.qualarel.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The managed public account's details, and sharing its QR code. */
public class PublicNumberInfoActivityTest extends AppTestCase {

	/** Saves the managed account as the login saves it, and opens the screen as Home's 公众号信息 does. */
	static PublicNumberInfoActivity open(String token, String name) {
		// Only wxname, token and weixinMarking are saved, a smaller record than the one openHome
		// picks from the stub.
		context().getSharedPreferences("WEIXIN", Context.MODE_PRIVATE).edit().putString("WEIXIN", "{\"wxname\":\""
				+ name + "\",\"token\":\"" + token + "\",\"weixinMarking\":\"1\"}").commit();
		PublicNumberInfoActivity screen = launch(new Intent(context(), PublicNumberInfoActivity.class));
		// The details load asynchronously; the filled account id marks them as shown.
		assertTrue(waitFor(() -> text(screen, R.id.number_id).length() > 0));
		return screen;
	}

	static String text(PublicNumberInfoActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsFillTheScreen() {
		PublicNumberInfoActivity screen = open("wx01", "清风茶社");
		// The screen's first request carries the saved token.
		assertEquals("wx01", StubServer.requests().get(0).params().get("token"));
		assertEquals("公众号详情", text(screen, R.id.title_center));
		assertEquals("清风茶社", text(screen, R.id.number_name_text));
		assertEquals("gh_7a1c3e5f9b01 qingfengchashe 服务号 浙江 杭州 service@qingfeng.example",
				String.join(" ", text(screen, R.id.number_id), text(screen, R.id.wechat_name),
						text(screen, R.id.number_type), text(screen, R.id.address), text(screen, R.id.email)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.title_right).getVisibility());
	}

	@Test
	public void shareSendsTheQrCodeAndTheDescription() {
		PublicNumberInfoActivity screen = open("wx01", "清风茶社");
		screen.findViewById(R.id.title_right).performClick();
		// The popup is taken from the application shadow, which keeps the latest shown popup
		// window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Tapping the WeChat entry must also dismiss the popup.
		popup.getContentView().findViewById(R.id.wechat_click).performClick();
		assertFalse(popup.isShowing());
		// Only the start of the shared text and the end of the image path are checked.
		String shared = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
		assertTrue(shared, shared.startsWith("share to Wechat: 清风茶社：好茶、好水、好时光，欢迎关注。"));
		assertTrue(shared, shared.endsWith("/img/qr-wx01.png"));
	}

	@Test
	public void accountWithoutQrCodeHasNoShareButton() {
		// The wx02 account comes with no QR code, so the share button is hidden.
		PublicNumberInfoActivity screen = open("wx02", "晨光书店");
		assertEquals(View.GONE, screen.findViewById(R.id.title_right).getVisibility());
	}
}
