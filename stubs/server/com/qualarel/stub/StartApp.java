package com.qualarel.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.activity.R;
import com.qualarel.activity.account.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for a device: hosts the app under Robolectric against the stand-in server. Runs the manifest's launcher
 * activity, follows each activity it starts, prints each screen's visible texts and writes a PNG of it to
 * target/screens/. With -Dstart.user and -Dstart.password it logs in as that owner on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		String user = System.getProperty("start.user");
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int n = 1; intent != null && n <= 10; n++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			if (user != null && activity instanceof LoginActivity) {
				((EditText) activity.findViewById(R.id.user_name_edit)).setText(user);
				((EditText) activity.findViewById(R.id.password_edit)).setText(System.getProperty("start.password"));
				activity.findViewById(R.id.login_button).performClick();
			}
			Intent next = null;
			for (int i = 0; i < 120 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
				Thread.sleep(25);
			}
			String name = String.format("%02d-%s", n, activity.getClass().getSimpleName());
			System.out.println("== " + name);
			View root = activity.getWindow().getDecorView();
			print(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			intent = next;
		}
	}

	private static void print(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
