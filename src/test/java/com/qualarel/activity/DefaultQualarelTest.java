/*
 * Starts the launcher activity against StubServer and checks which screen it opens next: login
 * when nothing is saved or the saved password is refused, home for an owner with one verified
 * account, the account choice for several, and only an alert with no screen when there is no
 * network. The number extra carries the account count the launcher passes on.
 */
package com.qualarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qualarel.AppTestCase;
import com.qualarel.activity.account.LoginActivity;
import com.qualarel.activity.home.CheckNumberActivity;
import com.qualarel.activity.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher: where a start leads with nothing saved, with a saved owner login, and offline. */
public class DefaultQualarelTest extends AppTestCase {

	private DefaultQualarel start() {
		// setup runs the launcher through onResume, where it picks its next screen.
		return Robolectric.buildActivity(DefaultQualarel.class).setup().get();
	}

	@Test
	public void nothingSavedOpensLogin() {
		DefaultQualarel launcher = start();
		Intent next = nextStarted(launcher);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The launcher finishes itself once it has handed over to login.
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void savedOwnerWithOneVerifiedAccountOpensHome() {
		saveOwner("oneacct", "pass1234", "0");
		Intent next = nextStarted(start());
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("number", -1));
	}

	@Test
	public void savedOwnerWithSeveralAccountsOpensTheChoice() {
		saveOwner("manyacct", "pass1234", "0");
		Intent next = nextStarted(start());
		assertEquals(CheckNumberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("number", -1));
	}

	@Test
	public void rejectedPasswordOpensLogin() {
		saveOwner("oneacct", "wrongpass", "0");
		Intent next = nextStarted(start());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void offlineShowsTheNetworkDialog() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the launcher see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		DefaultQualarel launcher = start();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Reads the shadow directly instead of waiting, since this path must start no screen at
		// all.
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());
	}
}
