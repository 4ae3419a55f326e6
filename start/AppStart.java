/*
 * Starts the app under Robolectric, its host here, and does the host's part and no more: starts
 * the web-service stand-in and points the JVM at it as the HTTP proxy, makes the app's data folder
 * as install would, launches the launcher activity main.AppMain, lets its 3-second splash run and
 * prints which screen it opened and that screen's visible texts. Not part of the test run:
 *
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrelio.bike_mate_gps.main.AppMain;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The port actually used is read back with getPort, not the 0 passed here.
		WebServiceStandIn standIn = new WebServiceStandIn(0);
		standIn.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.getPort()));
		WebServiceStandIn.httpsAsHttp();
		// Install would create this data folder; the app expects it to exist.
		new File("/data/data/com.melrelio.bike_mate_gps").mkdirs();
		try {
			AppMain appMain = Robolectric.buildActivity(AppMain.class).setup().get();
			// Runs the splash's delayed start of the next screen.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			Intent next = shadowOf(appMain).getNextStartedActivity();
			System.out.println("AppMain opened: " + next.getComponent().getShortClassName());
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			printTexts(screen.getWindow().getDecorView());
		} finally {
			standIn.stop();
		}
	}

	private static void printTexts(View view) {
		// A hidden view and everything under it prints nothing.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				System.out.println("  " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
