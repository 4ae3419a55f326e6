/*
 * Checks where the launch screen AppMain sends the user: LoginView without a stored account,
 * TripView with one, nowhere once the user backs out, and to LoginView only after a notice when
 * the WebServiceStandIn server reports the service unusable.
 */
package com.melrelio.bike_mate_gps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melrelio.bike_mate_gps.AppTestCase;
import com.melrelio.bike_mate_gps.ui.LoginView;
import com.melrelio.bike_mate_gps.ui.TripView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class AppMainTest extends AppTestCase {

	/**
	 * Starts AppMain, lets three seconds of main-looper time pass so any delayed start has run,
	 * and returns the class name of the screen it started, or null if none.
	 */
	private String splash() {
		AppMain appMain = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		android.content.Intent next = shadowOf(appMain).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void opensLoginWithoutAccountAndTripViewWithOne() throws Exception {
		assertEquals(LoginView.class.getName(), splash());

		// Writes the account file in the same comma-separated form LoginView writes after a
		// successful login.
		Files.write(new File(DATA, "MashupInfo").toPath(), "rider,secret,0".getBytes());
		assertEquals(TripView.class.getName(), splash());

		// Backing out and destroying AppMain before its delay passes must leave no screen started,
		// even after the three seconds elapse.
		ActivityController<AppMain> leftWithBack = Robolectric.buildActivity(AppMain.class).setup();
		leftWithBack.get().onBackPressed();
		leftWithBack.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(shadowOf(leftWithBack.get()).getNextStartedActivity());
	}

	@Test
	public void unusableServiceShowsNoticeInDeviceLanguageBeforeStarting() {
		server.setServiceState("Unusable");
		Locale saved = Locale.getDefault();
		// The notice text is looked up in the JVM default locale, so Japan is set here and the
		// saved locale is put back in finally to leave other tests unaffected.
		Locale.setDefault(Locale.JAPAN);
		try {
			AppMain appMain = Robolectric.buildActivity(AppMain.class).setup().get();
			ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
			AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("サービスはメンテナンス中です。", shadowOf(notice).getMessage().toString());
			assertNull(shadowOf(appMain).getNextStartedActivity());

			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(LoginView.class.getName(), shadowOf(appMain).getNextStartedActivity().getComponent().getClassName());
		} finally {
			Locale.setDefault(saved);
		}
	}
}
