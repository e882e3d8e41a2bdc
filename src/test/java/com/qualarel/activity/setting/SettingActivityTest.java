/*
 * Each test opens SettingActivity through settings(), which stores a login for owner oneacct
 * first. The test then drives the screen by clicking rows, dialogs and popups. It checks the
 * results in toasts, started intents, preferences, and the stub server's data and request log.
 * open() chains a row click to launching whatever activity the click started. press() clicks a
 * dialog button and then calls waitFor once. dialog() searches Robolectric's list of shown
 * dialogs, so it can pick up dialogs raised by background work once they appear.
 */
package com.qualarel.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualarel.AppTestCase;
import com.qualarel.activity.DefaultQualarel;
import com.qualarel.activity.R;
import com.qualarel.activity.account.LoginActivity;
import com.qualarel.stub.StubData;
import com.qualarel.stub.StubServer;
import com.qualarel.utils.PreferencesUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: feedback, about and contact, share, update check and download, log out. */
public class SettingActivityTest extends AppTestCase {

	/** The settings screen of a saved owner login, as Home's side menu opens it. */
	private SettingActivity settings() {
		// The settings screen reads the saved login, so the owner must be stored before launch;
		// oneacct is the name later checked on screen and in the stub server's owners.
		saveOwner("oneacct", "pass1234", "0");
		return launch(new Intent(context(), SettingActivity.class));
	}

	/** Clicks a row of the screen and opens the screen it starts. */
	private <T extends Activity> T open(Activity from, int row) {
		// The click only starts an intent; nextStarted reads it from the source screen and launch
		// brings the target up, so T must match the class the row starts or the caller's cast
		// fails.
		from.findViewById(row).performClick();
		return launch(nextStarted(from));
	}

	private static boolean toast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text stops counting
		// once another one is shown.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The shown alert dialog with that title or message, once it is there. */
	private static AlertDialog dialog(String text) {
		// A one-slot array lets the lambda hand its find back out, since a captured local must
		// stay effectively final.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing()) {
					ShadowAlertDialog s = shadowOf((AlertDialog) d);
					// String.valueOf turns a missing title or message into the text null, so such
					// a dialog can only match by its other part; when several shown dialogs match,
					// the last one in the list wins.
					if (text.equals(String.valueOf(s.getTitle())) || text.equals(String.valueOf(s.getMessage()))) {
						found[0] = (AlertDialog) d;
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The condition holds at once, so this call is made only for whatever waitFor does around
		// its check, giving the button's effects a turn before the test reads them.
		waitFor(() -> true);
	}

	@Test
	public void settingsShowTheOwner() {
		SettingActivity s = settings();
		assertEquals("设置", ((TextView) s.findViewById(R.id.title_center)).getText().toString());
		assertEquals("oneacct", ((TextView) s.findViewById(R.id.personaltv)).getText().toString());
	}

	@Test
	public void feedbackIsStored() {
		FeedbackActivity f = open(settings(), R.id.lay_feedback);
		assertEquals("oneacct", ((TextView) f.findViewById(R.id.personaltv)).getText().toString());
		((EditText) f.findViewById(R.id.edopinion)).setText("希望增加按城市筛选粉丝的功能");
		// The submitted text has 14 characters, above the ten-character minimum that the next test
		// checks.
		f.findViewById(R.id.title_right).performClick();
		// The toast follows the stub server's answer, so the test waits for it before checking
		// that the screen closed.
		assertTrue(waitFor(() -> toast("提交成功")));
		assertTrue(f.isFinishing());
		// The submitted text ends up first in the owner's suggestions array on the stub server.
		JsonObject owner = StubData.first(StubServer.data().owners, "userName", "oneacct");
		assertEquals("希望增加按城市筛选粉丝的功能", owner.getAsJsonArray("suggestions").get(0).getAsString());
	}

	@Test
	public void emptyOrShortFeedbackIsRefused() {
		FeedbackActivity f = open(settings(), R.id.lay_feedback);
		EditText text = f.findViewById(R.id.edopinion);
		// Spaces alone count as empty, so the empty message is given before any length check.
		text.setText("   ");
		f.findViewById(R.id.title_right).performClick();
		assertTrue(toast("对不起，建议内容不能为空"));
		// Eleven characters with the spaces but nine without, so the length rule is applied to the
		// trimmed text: 9 is under 10.
		text.setText(" 123456789 ");
		f.findViewById(R.id.title_right).performClick();
		assertTrue(toast("对不起，建议内容不能少于10个字符"));
		// No dialog of any kind was shown, which the test takes as proof that no submission began.
		assertNull("nothing was sent", ShadowDialog.getLatestDialog());
		assertFalse(f.isFinishing());
	}

	@Test
	public void aboutAndContactShowTheirPages() throws Exception {
		SettingActivity s = settings();
		int[] rows = {R.id.lay_about, R.id.contact_us};
		String[] titles = {"关于我们", "联系我们"};
		for (int i = 0; i < 2; i++) {
			AboutusActivity a = open(s, rows[i]);
			assertEquals(titles[i], ((TextView) a.findViewById(R.id.title_center)).getText().toString());
			// The page URL the WebView last loaded is fetched directly, and its h2 heading must
			// equal the screen title.
			String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>" + titles[i] + "</h2>"));
			}
		}
	}

	@Test
	public void shareToWeiboShowsSuccess() {
		SettingActivity s = settings();
		s.findViewById(R.id.lay_share).performClick();
		// The share row shows a popup rather than a new screen, so the popup is found as the
		// application shadow's latest popup window.
		PopupWindow popup = shadowOf((Application) context()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.sinaweibo_click).performClick();
		// The popup closes at once on the click; the success toast comes later, after the share
		// listener has been called on the main thread.
		assertFalse(popup.isShowing());
		assertTrue(waitFor(() -> toast("分享成功")));
	}

	@Test
	public void newVersionIsDownloadedAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity s = settings();
		s.findViewById(R.id.lay_checkupdate).performClick();
		// The upgrade dialog appears once the stub server reports a newer version; its positive
		// button starts the download.
		press(dialog("软件升级"), DialogInterface.BUTTON_POSITIVE);
		Intent install = nextStarted(s);
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file is saved as bongv.apk at the root of external storage, and the install intent
		// points at it.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "bongv.apk"), apk);
		byte[] bytes = Files.readAllBytes(apk.toPath());
		// The file has 3000 bytes and its text starts with bongv-1.1.apk, which is what the stub
		// server serves for the offered version.
		assertEquals(3000, bytes.length);
		assertTrue(new String(bytes, StandardCharsets.UTF_8).startsWith("bongv-1.1.apk"));
		// The app sends its own versionName, 1.0 here, as systemVersion; with 1.1 offered the
		// dialog shows, while sameVersionIsTheNewest sets 1.1 and gets no dialog.
		assertEquals("1.0", StubServer.requests().stream().filter(r -> r.path().equals("/Api/Users/getUpgrade"))
				.findFirst().get().params().get("systemVersion"));
	}

	@Test
	public void sameVersionIsTheNewest() {
		// Raising the installed versionName to 1.1 before launch makes the app report 1.1, the
		// same version the server offers.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "1.1";
		SettingActivity s = settings();
		s.findViewById(R.id.lay_checkupdate).performClick();
		assertTrue(waitFor(() -> toast("当前是最新版本")));
		TextView version = s.findViewById(R.id.versionTv);
		assertEquals(View.VISIBLE, version.getVisibility());
		assertEquals("最新版本:v1.1", version.getText().toString());
		// No upgrade dialog may have been shown at any point, not only at the end.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof AlertDialog && "软件升级".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())));
		}
	}

	@Test
	public void downloadWithoutStorageClosesSettings() {
		// With removed storage, confirming the download leads to a toast and the settings screen
		// closing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SettingActivity s = settings();
		s.findViewById(R.id.lay_checkupdate).performClick();
		press(dialog("软件升级"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> toast("您的sd卡不可用，请检查sd卡是否正常")));
		assertTrue(s.isFinishing());
	}

	@Test
	public void logoutClearsTheLoginAndOpensLogin() {
		SettingActivity s = settings();
		// A chosen account and a customer login are stored as well, so the test can check that
		// logout clears them along with the owner login.
		context().getSharedPreferences("WEIXIN", Context.MODE_PRIVATE).edit().putString("WEIXIN", "{\"token\":\"wx01\"}").commit();
		PreferencesUtils.putString(context(), "cUserName", "kefu01");
		PreferencesUtils.putBoolean(context(), "isCustomerLogin", true);
		// A second open screen, which logout must finish along with settings.
		AboutusActivity about = open(s, R.id.lay_about);
		s.findViewById(R.id.lay_logout).performClick();
		press(dialog("确认退出吗？"), DialogInterface.BUTTON_POSITIVE);
		// The owner login under USER, the chosen account under WEIXIN and both customer keys must
		// all be gone.
		assertNull(context().getSharedPreferences("USER", Context.MODE_PRIVATE).getString("USER", null));
		assertNull(context().getSharedPreferences("WEIXIN", Context.MODE_PRIVATE).getString("WEIXIN", null));
		assertNull(PreferencesUtils.getString(context(), "cUserName"));
		assertFalse(PreferencesUtils.getBoolean(context(), "isCustomerLogin"));
		assertTrue(s.isFinishing() && about.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(s).getComponent().getClassName());
		// A fresh start of DefaultQualarel now goes to login too, so nothing left behind still
		// counts as a login.
		DefaultQualarel next = Robolectric.buildActivity(DefaultQualarel.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextStarted(next).getComponent().getClassName());
	}
}
