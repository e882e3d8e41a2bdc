/*
 * Shared setup for the owner-home tests. Before each test, the default time zone is replaced with
 * one whose offset puts the local clock at 12:00, and the original zone is restored after.
 * openHome saves the owner's login and picked account, runs the launcher, and builds Home from the
 * intent it starts. It returns Home's controller once the first figures are on screen.
 */
package com.qualarel.activity.home;

import android.content.Intent;
import android.view.View;

import com.qualarel.AppTestCase;
import com.qualarel.activity.DefaultQualarel;
import com.qualarel.stub.StubData;
import com.qualarel.stub.StubServer;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Base of the owner-home tests: the local clock reads 12:00 at the start of each test, and Home opens from the launcher. */
public abstract class HomeTestCase extends AppTestCase {
	/**
	 * Holds the zone found before the test, so restoreZone can put it back.
	 */
	private TimeZone zone;

	@Before
	public void noon() {
		zone = TimeZone.getDefault();
		long day = 24 * 3600_000L;
		// The offset is noon minus the time since UTC midnight. For example, at 03:30 UTC, 12:00
		// minus 3.5 h gives +8.5 h, and local time reads 12:00. The result always lies within half
		// a day either way, so it fits the int cast.
		TimeZone.setDefault(new SimpleTimeZone((int) (day / 2 - System.currentTimeMillis() % day), "noon"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Starts the app with owner's saved login and picked account (as LoginActivity leaves them) and opens the Home it leads to. */
	protected static ActivityController<HomeActivity> openHome(String owner) {
		saveOwner(owner, "pass1234", "0");
		// Only these fields of the owner's account record are kept, in the shape the login leaves
		// in the WEIXIN preference.
		context().getSharedPreferences("WEIXIN", 0).edit().putString("WEIXIN", StubData.pick(StubData.first(StubServer.data().accounts, "owner", owner),
				"wxname", "token", "headerpic", "createtime", "companyName", "weixinMarking").toString()).commit();
		// The launcher runs first, so Home gets the same intent and extras it would in the app.
		Intent home = nextStarted(Robolectric.buildActivity(DefaultQualarel.class).setup().get());
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, home).setup();
		// The waitFor result is ignored here; tests that need the figures assert on them
		// themselves.
		waitFor(() -> !text(c.get(), com.qualarel.activity.R.id.funs_content_text).isEmpty() && !text(c.get(), com.qualarel.activity.R.id.day_count_text).isEmpty());
		return c;
	}

	protected static String text(android.app.Activity a, int id) {
		return text(a.findViewById(id));
	}

	protected static String text(View v) {
		return ((android.widget.TextView) v).getText().toString();
	}
}
