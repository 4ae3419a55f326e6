package com.melrelio.bike_mate_gps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.ui.SaveView;
import com.melrelio.bike_mate_gps.ui.TripView;
import com.melrelio.bike_mate_gps.ui.photo.PhotoSaveView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.WebServiceStandIn;

/**
 * Does what install and the phone do for the app: makes its data folder, starts the web-service
 * stand-in and points the JVM at it as the HTTP proxy; afterwards puts the data folder back as it
 * was and resets TripView's ride state, which outlives one test in the same class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	public static final File DATA = new File("/data/data/com.melrelio.bike_mate_gps");

	protected WebServiceStandIn server;
	/**
	 * File contents saved before the test, written back in stopHost.
	 */
	private final Map<File, byte[]> before = new HashMap<>();
	private boolean madeData;

	@Before
	public void startHost() throws Exception {
		// mkdirs is true only when this run created the folder; only then does stopHost remove it.
		madeData = DATA.mkdirs();
		// Only plain files are saved and cleared, so each test starts without a stored account
		// such as MashupInfo; subfolders are left alone.
		for (File f : DATA.listFiles())
			if (f.isFile())
				before.put(f, Files.readAllBytes(f.toPath()));
		for (File f : before.keySet())
			f.delete();
		// Port 0 lets the system pick a free port; getPort reports the one actually bound.
		server = new WebServiceStandIn(0);
		server.start();
		// The app's HTTP goes through the server as a proxy. Set this before any screen is built.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		WebServiceStandIn.httpsAsHttp();
		// Statics keep their values between tests in one class loader, so every test starts from
		// km units and no ride.
		TripView.isKm = true;
		TripView.isStart = false;
		TripView.maxSpeed = 0;
		TripView.currentSpeed = 0;
		TripView.distanceForTwitter = 0;
	}

	@After
	public void stopHost() throws Exception {
		server.stop();
		// Removes whatever the test wrote before restoring the saved files.
		for (File f : DATA.listFiles())
			f.delete();
		for (Map.Entry<File, byte[]> e : before.entrySet())
			Files.write(e.getKey().toPath(), e.getValue());
		if (madeData)
			DATA.delete();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static DatabaseManager db() {
		// A new manager on each call, so tests never share one instance.
		return new DatabaseManager(context());
	}

	/** A GPS fix given through Robolectric's location manager, ten seconds after the last one. */
	protected static Location fix(double latitude, double longitude, float speed, double altitude) {
		// Advances the main looper clock first, so successive calls are 10 s apart; three calls
		// span 20 s.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		location.setAltitude(altitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Runs the listener callbacks posted to the main looper before returning.
		ShadowLooper.idleMainLooper();
		return location;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static AlertDialog alert() {
		// The most recent dialog of the run, possibly one from an earlier step; null if none was
		// shown.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String alertMessage() {
		return shadowOf(alert()).getMessage().toString();
	}

	protected static void clickOk() {
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static String string(int id) {
		return context().getString(id);
	}

	/** Waits for the app's worker threads, running what they hand to the main thread. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of 50 ms, about 15 s. The looper is idled each round so results
		// posted back by workers get delivered.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Checked once more so success on the last round is not reported as a timeout.
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** TripView as AppMain opens it, with a ride started. */
	protected static TripView startRide() {
		TripView trip = Robolectric.buildActivity(TripView.class).setup().get();
		click(trip, R.id.trip_btn_startNresume);
		return trip;
	}

	/** Takes a picture with TripView's photo button and saves it in PhotoSaveView. */
	protected static PhotoSaveView takePhoto(TripView trip) {
		click(trip, R.id.trip_btn_photo);
		Intent camera = shadowOf(trip).getNextStartedActivity();
		// Answers the camera intent with a 120×90 bitmap in the "data" extra, as a thumbnail
		// capture returns it.
		shadowOf(trip).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		// TripView starts PhotoSaveView only after it receives the camera result.
		return Robolectric.buildActivity(PhotoSaveView.class, shadowOf(trip).getNextStartedActivity()).setup().get();
	}

	/** Saves the running ride under a name through SaveView; returns the intent that opened it. */
	protected static Intent saveRide(TripView trip, String name) throws InterruptedException {
		click(trip, R.id.trip_btn_save);
		Intent toSave = shadowOf(trip).getNextStartedActivity();
		SaveView save = Robolectric.buildActivity(SaveView.class, toSave).setup().get();
		type(save, R.id.SaveView_txt_title, name);
		click(save, R.id.SaveView_btn_save);
		// The first OK answers the save prompt. Saving runs off the UI thread, so wait for the
		// success message before the second OK.
		clickOk();
		waitFor(() -> string(R.string.SuccessSaveActivity).equals(alertMessage()));
		clickOk();
		// Hands SaveView's result to TripView as if the user had returned to it.
		shadowOf(trip).receiveResult(toSave, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
		return toSave;
	}

	/** Opens the screen that the given one started last, with the intent it was started with. */
	protected static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checking the target here gives a clear failure on the wrong screen. If nothing was
		// started, intent is null and this throws.
		org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static Object field(Object owner, String name) throws Exception {
		// Finds only fields declared on the runtime class itself, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
