/*
 * Checks that settings chosen on the options screen reach the other screens: the km/miles switch
 * and rider weight, the Twitter account used when a ride is saved, the bulk deletes of rides and
 * photos, and the monthly history calendar. Each test reaches its screen through TripView's
 * options menu via fromMenu. The tests put rides straight into the database with ride rather than
 * recording them. State carries between steps inside a test: the same OptionView instance is
 * edited again and again, and TripView's static flags isKm and isStart are read or set directly.
 */
package com.melrelio.bike_mate_gps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.melrelio.bike_mate_gps.AppTestCase;
import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.BikeMateDBHelper;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.ui.data.GPXFileImport;
import com.melrelio.bike_mate_gps.ui.route.RouteListView;
import com.melrelio.bike_mate_gps.vo.TrackInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class OptionViewTest extends AppTestCase {

	/**
	 * Builds and fully sets up a TripView and fires the given menu item on it as if it were
	 * tapped. It then passes the launch that follows to open, which brings up the target screen as
	 * the requested activity type.
	 */
	private static <T extends Activity> T fromMenu(int item, Class<T> screen) {
		TripView trip = Robolectric.buildActivity(TripView.class).setup().get();
		trip.onOptionsItemSelected(new RoboMenuItem(item));
		return open(trip, screen);
	}

	/**
	 * Mimics a user edit: the preference's own change listener decides, and the text is stored
	 * only when it returns true, so a rejected value leaves the previous one in place. The cast
	 * means the key must name an EditTextPreference.
	 */
	private static void change(OptionView options, String key, Object value) {
		Preference preference = options.findPreference(key);
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value))
			((EditTextPreference) preference).setText((String) value);
	}

	/**
	 * Inserts a finished ride that ends at stopTime and starts 1800000 ms (30 minutes) earlier,
	 * then creates its empty point table. checkTrackId, read right after the insert, is taken as
	 * the new ride's id. The history test totals two such rides as 20 km, one hour and 200 kcal,
	 * so each counts as 10 km, 30 minutes and 100 kcal.
	 */
	private static int ride(String name, long stopTime) {
		DatabaseManager db = db();
		db.insertTrackInfo(new TrackInfo(0, 100, name, "", 1800, stopTime - 1800000, stopTime, 10000, 30, 0, 0, 0, 20,
				37.5, 37.6, 127.0, 127.1), 0);
		int trackId = db.checkTrackId();
		db.creatTrackPointTable(trackId);
		return trackId;
	}

	/**
	 * Rows must be populated on the shadow list before performItemClick can reach one; positions
	 * follow the order of the preference screen.
	 */
	private static void clickPreference(OptionView options, int position) {
		ListView list = options.getListView();
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
	}

	@Test
	public void milesAndWeightChangeWhatTheScreensShow() throws Exception {
		OptionView options = fromMenu(R.id.OPTION_VIEW, OptionView.class);
		((CheckBoxPreference) options.findPreference("isKm")).setChecked(true);
		clickPreference(options, 0);
		assertFalse(TripView.isKm);
		ride("Loop", System.currentTimeMillis());
		RouteListView list = Robolectric.buildActivity(RouteListView.class).setup().get();
		shadowOf(list.getListView()).populateItems();
		// The seeded 10 km ride is shown as 10 × 0.6214 = 6.214 mi.
		assertEquals("6.214 mi", ((TextView) list.getListView().getChildAt(0).findViewById(R.id.RouteDistanceText)).getText());

		change(options, "weight", "80");
		// An empty weight is refused with the EnterWeight alert, so the stored value stays 80; 60
		// is only getInt's default for a missing key.
		change(options, "weight", "");
		assertEquals(string(R.string.EnterWeight), alertMessage());
		assertEquals(80, PreferenceManager.getDefaultSharedPreferences(context()).getInt("weight", 60));

		File dir = new File(Environment.getExternalStorageDirectory(), "BikeMateGPS/importfiles");
		dir.mkdirs();
		// Four track points 0.01° of latitude apart (37.50 to 37.53) and one minute apart, about
		// 3.3 km in all, written to the folder the importer lists.
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?>\n<gpx>\n<trk><trkseg>\n");
		for (int i = 0; i < 4; i++)
			gpx.append("<trkpt lat=\"37.5").append(i).append("\" lon=\"127.0\">\n <time>2026-05-01T10:0").append(i)
					.append(":00Z</time>\n</trkpt>\n");
		Files.writeString(new File(dir, "weighed.gpx").toPath(), gpx.append("</trkseg></trk></gpx>").toString());
		GPXFileImport importer = Robolectric.buildActivity(GPXFileImport.class).setup().get();
		shadowOf(importer.getListView()).performItemClick(0);
		// The import counts as done once the importer starts its next screen; only then is the new
		// ride read back.
		waitFor(() -> shadowOf(importer).peekNextStartedActivity() != null);
		TrackInfo imported = db().selectTrackInfo(db().checkTrackId());
		// Calories must use the 80 kg weight: 0.0052 × 80 × metres × 60 × 0.001. For example, 3330
		// m gives int(83.1) = 83.
		assertEquals((int) (0.0052 * 80 * imported.getDistance() * 60 * 0.001), imported.getCalorie());
	}

	@Test
	public void saveViewPostsWithTheTwitterAccountTypedIn() throws Exception {
		OptionView options = fromMenu(R.id.OPTION_VIEW, OptionView.class);
		((EditTextPreference) options.findPreference("twitterId")).setText("cyclist");
		((EditTextPreference) options.findPreference("twitterPass")).setText("pw");
		((CheckBoxPreference) options.findPreference("twitterLogin")).setChecked(true);
		// The account is set only through the preference objects. The ride recorded after that
		// must post exactly one status under that user name when it is saved.
		TripView trip = startRide();
		fix(37.50, 127.00, 5f, 30);
		fix(37.51, 127.00, 5f, 30);
		saveRide(trip, "Tweeted");
		assertEquals(1, server.statuses.size());
		assertEquals("cyclist", server.statuses.get(0).user);
	}

	@Test
	public void deletesAllRidesOrPhotosAfterConfirmingButNotDuringARide() {
		int trackId = ride("Gone", System.currentTimeMillis());
		db().insertPhotoTable(1, 127.0, 37.5, 1000, "", "Photo1");
		OptionView options = fromMenu(R.id.OPTION_VIEW, OptionView.class);
		// While a ride is marked as running, rows 6 (rides) and 7 (photos) only show refusal
		// alerts, and the ride count stays 1.
		TripView.isStart = true;
		clickPreference(options, 6);
		assertEquals(string(R.string.cannotDeleteTrack), alertMessage());
		clickPreference(options, 7);
		assertEquals(string(R.string.cannotDeletePhoto), alertMessage());
		assertEquals(1, db().countTrack());

		TripView.isStart = false;
		clickPreference(options, 6);
		assertEquals(string(R.string.allDeleteTrack), alertMessage());
		clickOk();
		assertEquals(0, db().countTrack());
		// Deleting rides also drops each ride's own Track<id> point table, as checked in
		// sqlite_master. The photo is kept until row 7 is confirmed.
		assertEquals(0, new BikeMateDBHelper(context()).getReadableDatabase()
				.rawQuery("select name from sqlite_master where name = ?", new String[] { "Track" + trackId }).getCount());
		assertEquals(1, db().countPhoto());
		clickPreference(options, 7);
		clickOk();
		assertEquals(0, db().countPhoto());
	}

	@Test
	public void historyMarksRideDaysAndTotalsTheMonth() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Noon keeps the ride's start (11:30) and stop on the same day.
		day.set(Calendar.HOUR_OF_DAY, 12);
		// Grid column of the 1st in a Sunday-first week: if the 1st is a Wednesday, DAY_OF_WEEK is
		// 4 and offset is 3.
		int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		ride("First", day.getTimeInMillis());
		day.set(Calendar.DAY_OF_MONTH, 2);
		ride("Second", day.getTimeInMillis());
		// The third ride goes on the 15th of the previous month, so it must be left out of this
		// month's totals and counted only after leftmove.
		day.add(Calendar.MONTH, -1);
		day.set(Calendar.DAY_OF_MONTH, 15);
		ride("Last month", day.getTimeInMillis());

		CalendarView calendar = fromMenu(R.id.WORKOUT_VIEW, CalendarView.class);
		TextView[] cells = new TextView[42];
		// Row 0 of the grid is skipped, so cell i sits at row 1 + i / 7, column i % 7; for
		// example, cell 10 is row 2, column 3.
		android.view.ViewGroup grid = (android.view.ViewGroup) calendar.findViewById(R.id.d00).getParent().getParent();
		for (int i = 0; i < 42; i++)
			cells[i] = (TextView) ((android.view.ViewGroup) grid.getChildAt(1 + i / 7)).getChildAt(i % 7);
		assertEquals("1", cells[offset].getText().toString());
		int marked = context().getResources().getColor(R.color.green);
		assertEquals(marked, ((ColorDrawable) cells[offset].getBackground()).getColor());
		assertEquals(marked, ((ColorDrawable) cells[offset + 1].getBackground()).getColor());
		// Ride days 1 and 2 are painted green; day 3 has colour 0, meaning no fill.
		assertEquals(0, ((ColorDrawable) cells[offset + 2].getBackground()).getColor());
		// Totals cover only this month's two rides: 2 rides, 20 km, one hour, 200 kcal.
		assertEquals("2", text(calendar, R.id.total_workout));
		assertEquals("20.000 km", text(calendar, R.id.totalDistance));
		assertEquals("01:00:00", text(calendar, R.id.totalTime));
		assertEquals("200Kcal", text(calendar, R.id.totalCal));

		click(calendar, R.id.leftmove);
		assertEquals("1", text(calendar, R.id.total_workout));
	}
}
