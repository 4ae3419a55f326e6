/*
 * Checks the account screens against the WebServiceStandIn server: signing up through the EULA and
 * form with id and email checks answered asynchronously, refusals for a taken id and mismatched
 * passwords, logging in and storing the account file that AppMain reads, failed logins that store
 * nothing, and the about page chosen by the device language.
 */
package com.melrelio.bike_mate_gps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.melrelio.bike_mate_gps.AppTestCase;
import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.main.AppMain;
import com.melrelio.bike_mate_gps.provider.io.SoapService;
import com.melrelio.bike_mate_gps.ui.data.MashupCreateAccountResultView;
import com.melrelio.bike_mate_gps.ui.data.MashupCreateAccountView;
import com.melrelio.bike_mate_gps.ui.data.MashupEula;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import server.WebServiceStandIn;

public class LoginViewTest extends AppTestCase {

	/**
	 * Reaches the sign-up form the way a user does, join on LoginView and then next on the EULA,
	 * with open() asserting each started screen.
	 */
	private MashupCreateAccountView accountForm() {
		LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
		click(login, R.id.LoginView_btn_join);
		MashupEula eula = open(login, MashupEula.class);
		click(eula, R.id.Mashup_Eula_NextButton);
		return open(eula, MashupCreateAccountView.class);
	}

	/** Taps a check button: the service is asked off the UI thread, so its answer shows only after the tap. */
	private void check(MashupCreateAccountView form, int button, int answer) throws InterruptedException {
		// The dialog from before the tap must still be the latest right after it, showing the
		// answer is not given synchronously; the wait then accepts only a new dialog with the
		// expected message.
		AlertDialog before = alert();
		form.findViewById(button).performClick();
		assertSame(before, alert());
		waitFor(() -> alert() != before && string(answer).equals(alertMessage()));
	}

	private void account(String id, String password) {
		// Puts an account straight into the WebServiceStandIn server, storing the password as the
		// MD5 hash SoapService makes, so logins and id checks see it as registered.
		WebServiceStandIn.Account account = new WebServiceStandIn.Account();
		account.id = id;
		account.passwordMd5 = SoapService.getMd5Hash(password);
		account.email = id + "@mail.example";
		server.accounts.put(id, account);
	}

	@Test
	public void createsAnAccount() throws InterruptedException {
		MashupCreateAccountView form = accountForm();
		type(form, R.id.hRegisterIdText, "rider");
		check(form, R.id.hRegisterReIdButton, R.string.CanUseID);
		type(form, R.id.hRegisterEmailText, "rider@mail.example");
		check(form, R.id.hRegisterReEmailButton, R.string.CanUseEmail);
		type(form, R.id.hRegisterEmailConfirmText, "rider@mail.example");
		type(form, R.id.hRegisterPasswordText, "secret");
		type(form, R.id.hRegisterPasswordConfirmText, "secret");
		type(form, R.id.hRegisterPasswordQuestionText, "First bike?");
		type(form, R.id.hRegisterPasswordAnswerText, "BMX");
		click(form, R.id.hRegisterButton);
		// Registration completes asynchronously; the result screen is started once the service
		// answers.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

		MashupCreateAccountResultView result = open(form, MashupCreateAccountResultView.class);
		assertEquals("rider", text(result, R.id.ZeroOneJoinResultID));
		assertEquals("rider@mail.example", text(result, R.id.ZeroOneJoinResultMail));
		assertEquals("First bike?", text(result, R.id.ZeroOneJoinResultQustion));
		assertEquals("BMX", text(result, R.id.ZeroOneJoinResultAnswer));
		// The service receives the password hashed but the security answer as typed.
		assertEquals(SoapService.getMd5Hash("secret"), server.accounts.get("rider").passwordMd5);
		assertEquals("BMX", server.accounts.get("rider").answer);
	}

	@Test
	public void refusesATakenIdAndDifferentPasswords() throws InterruptedException {
		account("taken", "pw");
		MashupCreateAccountView form = accountForm();
		type(form, R.id.hRegisterIdText, "taken");
		// A taken id gets the AleadyGetID message; the next check shows the same form then accepts
		// a free id.
		check(form, R.id.hRegisterReIdButton, R.string.AleadyGetID);

		type(form, R.id.hRegisterIdText, "newcomer");
		check(form, R.id.hRegisterReIdButton, R.string.CanUseID);
		type(form, R.id.hRegisterEmailText, "new@mail.example");
		check(form, R.id.hRegisterReEmailButton, R.string.CanUseEmail);
		type(form, R.id.hRegisterEmailConfirmText, "new@mail.example");
		type(form, R.id.hRegisterPasswordText, "one");
		type(form, R.id.hRegisterPasswordConfirmText, "two");
		// Mismatched passwords are caught on the device: the message is there at once without
		// waiting, and no account reaches the service.
		click(form, R.id.hRegisterButton);
		assertEquals(string(R.string.DifferentPassword), alertMessage());
		assertFalse(server.accounts.containsKey("newcomer"));
	}

	@Test
	public void logsInAndStoresTheAccount() throws Exception {
		account("rider", "secret");
		LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
		type(login, R.id.ZeroOneLoginID, "rider");
		type(login, R.id.ZeroOneLoginPWD, "secret");
		click(login, R.id.ZeroOneLoginButton);
		assertEquals(TripView.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A login writes the id, the typed password and 0, comma-separated, to MashupInfo in the
		// data folder; AppMain then goes straight to TripView.
		assertEquals("rider,secret,0", Files.readString(new File(DATA, "MashupInfo").toPath()));

		AppMain appMain = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(TripView.class.getName(), shadowOf(appMain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordOrEmptyFieldStoresNothing() {
		account("rider", "secret");
		LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
		type(login, R.id.ZeroOneLoginID, "rider");
		type(login, R.id.ZeroOneLoginPWD, "wrong");
		click(login, R.id.ZeroOneLoginButton);
		// A wrong password shows FaileLogin and an empty field shows ErrorNothingAccout; neither
		// writes the account file nor leaves the screen.
		assertEquals(string(R.string.FaileLogin), alertMessage());

		type(login, R.id.ZeroOneLoginPWD, "");
		click(login, R.id.ZeroOneLoginButton);
		assertEquals(string(R.string.ErrorNothingAccout), alertMessage());
		assertFalse(new File(DATA, "MashupInfo").exists());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aboutMashupShowsThePageOfTheDeviceLanguage() {
		Locale saved = Locale.getDefault();
		// The page is picked from the JVM default locale, which is restored in finally so later
		// tests see their usual language.
		Locale.setDefault(Locale.JAPAN);
		try {
			LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
			click(login, R.id.About_Mashup);
			WhatIsMashup about = open(login, WhatIsMashup.class);
			String page = shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
			assertTrue(page, page.contains("Japanese page"));
		} finally {
			Locale.setDefault(saved);
		}
	}
}
