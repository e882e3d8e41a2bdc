/*
 * Base for the app's Robolectric tests: StubServer starts once per class, its data is reset before
 * each test, and after each test every recorded request under /Api/ must have been secure. The
 * helpers drive the main looper by hand so that work posted from background threads runs, wait on
 * a condition or for the next started screen, launch the activity an intent names, and seed a
 * saved owner login.
 */
package com.qualarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qualarel.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the stand-in server runs, its data is fresh, and the main looper is driven by hand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void resetServer() {
		StubServer.reset();
	}

	/** The backend's API carries tokens and passwords: every call goes over https. */
	@After
	public void apiWentOverHttps() {
		for (StubServer.Request r : StubServer.requests()) {
			// A request passes when it is secure or its path lies outside /Api/; the failure
			// message names the path.
			assertTrue(r.path() + " went over plain http", r.secure() || !r.path().startsWith("/Api/"));
		}
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what background work posted to the main thread until the condition holds (10 s at most). */
	protected static boolean waitFor(BooleanSupplier condition) {
		// 400 rounds with a 25 ms sleep bound the wait near 10 s, not counting the time spent
		// idling.
		for (int i = 0; i < 400; i++) {
			// Idling runs tasks already posted to the main looper, such as callbacks from network
			// threads, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure instead of rethrowing.
				return false;
			}
		}
		return false;
	}

	/** Waits for the next screen the activity starts; null when it starts none. */
	protected static Intent nextStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand out the intent it pulled; each poll consumes
		// a started intent, and null stays when none comes within the wait.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity of the intent as Android would, through onResume. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			// The class comes from the intent's component, so the intent must be explicit; setup
			// runs the activity through create, start and resume.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Saves an owner login as LoginActivity does after a successful main login. */
	protected static void saveOwner(String userName, String passWord, String memberId) {
		// commit writes at once, so an activity started next reads the login; the values are put
		// into the JSON text as given, so they must hold no quote characters.
		context().getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
				.putString("USER", "{\"statusCode\":\"200\",\"userName\":\"" + userName + "\",\"passWord\":\""
						+ passWord + "\",\"member_id\":\"" + memberId + "\"}").commit();
	}
}
