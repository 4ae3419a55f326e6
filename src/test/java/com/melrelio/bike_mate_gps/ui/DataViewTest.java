/*
 * Drives the data screens reached from DataView's menu against the app's real database: the ride
 * list and its sorting, ride detail editing and deleting, the ride map and photo list, the photo
 * list with its ride-time guard, GPX export and GPX import. Helpers write rides and photos
 * straight through DatabaseManager, then screens are built with Robolectric and their rows, texts,
 * dialogs, toasts and files are compared with what those rows imply.
 */
package com.melrelio.bike_mate_gps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.melrelio.bike_mate_gps.AppTestCase;
import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.ui.data.GPXFileImport;
import com.melrelio.bike_mate_gps.ui.data.GenerateGPXFile;
import com.melrelio.bike_mate_gps.ui.photo.IncludePhoto;
import com.melrelio.bike_mate_gps.ui.photo.PhotoListDetailView;
import com.melrelio.bike_mate_gps.ui.photo.PhotoListView;
import com.melrelio.bike_mate_gps.ui.route.HellItemizedOverlay;
import com.melrelio.bike_mate_gps.ui.route.RouteListDetailView;
import com.melrelio.bike_mate_gps.ui.route.RouteListView;
import com.melrelio.bike_mate_gps.ui.route.RouteShowView;
import com.melrelio.bike_mate_gps.vo.TrackInfo;
import com.melrelio.bike_mate_gps.vo.TrackPoint;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class DataViewTest extends AppTestCase {

	/**
	 * One day in milliseconds, used to space the stop times of sample rides.
	 */
	private static final long DAY = 86400000L;

	private static int ride(String name, float distance, int seconds, int calorie, long stopTime) {
		return ride(name, distance, seconds, calorie, stopTime, 127.00, 127.02);
	}

	/** A saved ride of three points from longitude west to east, stored as SaveView and TripView store one. */
	private static int ride(String name, float distance, int seconds, int calorie, long stopTime, double west, double east) {
		// Inserts the summary, then takes checkTrackId as the new ride's id; that id names the
		// point table that is created and then filled.
		DatabaseManager db = db();
		// startTime is stopTime minus the elapsed seconds; max speed 30, elevations 10 to 40,
		// average moving speed 20 and the box 37.50–37.52 by west–east are fixed for every sample
		// ride.
		db.insertTrackInfo(new TrackInfo(0, calorie, name, "", seconds, stopTime - seconds * 1000L, stopTime, distance,
				30, 10, 40, 0, 20, 37.50, 37.52, west, east), 0);
		int trackId = db.checkTrackId();
		db.creatTrackPointTable(trackId);
		// Points i = 0, 1, 2 run west to east through the midpoint, north from 37.50 by 0.01, at
		// cumulative distance 0, 1000, 2000 m and two, one and zero seconds before stopTime; with
		// the defaults they sit at 127.00, 127.01, 127.02.
		for (int i = 0; i < 3; i++)
			db.insertTrackPoint(new TrackPoint(west + i * (east - west) / 2, 37.50 + i * 0.01, 5, 0, 0, i * 1000, 0,
					stopTime - (2 - i) * 1000L, 10 + i), trackId);
		return trackId;
	}

	private static void photo(int trackId, int photoId, String name, String comment) {
		// Longitude 127.01, latitude 37.51 is the middle point of a default ride; the photo's time
		// is 1000 ms per id, and it is then linked to the ride.
		db().insertPhotoTable(photoId, 127.01, 37.51, 1000L * photoId, comment, name);
		db().insertTrackPhoto(trackId, photoId);
	}

	/**
	 * Opens DataView, picks its first menu item to show its list, then taps the given entry: the
	 * tests use 0 for rides, 1 for photos, 2 for GPX export and 3 for GPX import; open() asserts
	 * the started screen.
	 */
	private static <T extends Activity> T fromDataView(int entry, Class<T> screen) {
		DataView data = Robolectric.buildActivity(DataView.class).setup().get();
		shadowOf(data).clickMenuItem(0);
		shadowOf(data.getListView()).populateItems();
		shadowOf(data.getListView()).performItemClick(entry);
		return open(data, screen);
	}

	private static List<String> rows(ListView list, int id) {
		// Rows exist only once the list is populated, so this runs before children are read; each
		// row's text view with the given id yields one string.
		shadowOf(list).populateItems();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		return texts;
	}

	@Test
	public void rideListSortsByDistanceTimeAndCalories() {
		long now = System.currentTimeMillis();
		ride("Short", 5000, 3600, 300, now - 2 * DAY);
		ride("Long", 30000, 1800, 100, now - DAY);
		ride("Slow", 10000, 7200, 200, now);
		RouteListView list = fromDataView(0, RouteListView.class);
		// Default order is newest stop time first: Slow (now), Long (a day ago), Short (two days
		// ago). Metres are shown over 1000 to three places, so 10000 is 10.000 km, and 7200 s is
		// 02:00:00.
		assertEquals(List.of("Slow", "Long", "Short"), rows(list.getListView(), R.id.RouteNameText));
		assertEquals(List.of("10.000 km", "30.000 km", "5.000 km"), rows(list.getListView(), R.id.RouteDistanceText));
		assertEquals(List.of("02:00:00", "00:30:00", "01:00:00"), rows(list.getListView(), R.id.RouteElapseText));
		assertEquals(List.of("200Kcal", "100Kcal", "300Kcal"), rows(list.getListView(), R.id.routeCal));

		Spinner sort = (Spinner) list.findViewById(R.id.sortList);
		// Each choice sorts descending by one value, with idling letting the selection callback
		// run: 1 by distance (30000, 10000, 5000), 2 by elapsed time (7200, 3600, 1800), 3 by
		// calories (300, 200, 100).
		sort.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Long", "Slow", "Short"), rows(list.getListView(), R.id.RouteNameText));
		sort.setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Slow", "Short", "Long"), rows(list.getListView(), R.id.RouteNameText));
		sort.setSelection(3);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Short", "Slow", "Long"), rows(list.getListView(), R.id.RouteNameText));
	}

	@Test
	public void rideDetailEditsAndDeletesTheRide() throws Exception {
		int trackId = ride("Commute", 12345, 3725, 150, System.currentTimeMillis());
		RouteListView list = fromDataView(0, RouteListView.class);
		shadowOf(list.getListView()).performItemClick(0);
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		RouteListDetailView detail = Robolectric.buildActivity(RouteListDetailView.class, toDetail).setup().get();
		assertEquals("Commute", text(detail, R.id.RouteEditText));
		// 12345 m shows as 12.345 km and 3725 s as 01:02:05 (one hour, two minutes, five seconds);
		// the max speed 30 comes from ride().
		assertEquals("12.345 km", text(detail, R.id.DistanceText));
		assertEquals("01:02:05", text(detail, R.id.ElapseTimeText));
		assertEquals("30", text(detail, R.id.MaxSpeedText));
		assertEquals("150Kcal", text(detail, R.id.CalorieText));

		type(detail, R.id.RouteEditText, "Commute home");
		type(detail, R.id.CommentEditText, "Rain");
		// Saving writes to the database at once, so the new comment is readable before the detail
		// screen hands back its result.
		click(detail, R.id.SaveButton);
		assertEquals("Rain", db().selectTrackInfo(trackId).getDescription());
		// Handing the detail's result back to the list makes it show the new name.
		shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), null);
		assertEquals(List.of("Commute home"), rows(list.getListView(), R.id.RouteNameText));

		detail = Robolectric.buildActivity(RouteListDetailView.class, toDetail).setup().get();
		click(detail, R.id.DeleteButton);
		assertNull(db().selectTrackInfo(trackId));
		assertEquals(0, db().selectAllTrackPoints(trackId).size());
	}

	@Test
	public void rideMapShowsItsPointsAndPhotoMarkers() throws Exception {
		// Longitudes -0.12 to 0.01 cross the meridian and put the middle point at -0.055, where
		// the photo is placed.
		int trackId = ride("Thames", 4000, 600, 50, System.currentTimeMillis(), -0.12, 0.01);
		db().insertPhotoTable(1, -0.055, 37.51, 1000L, "Lighthouse", "Photo1");
		db().insertTrackPhoto(trackId, 1);
		RouteListDetailView detail = Robolectric.buildActivity(RouteListDetailView.class,
				new Intent(context(), RouteListDetailView.class).putExtra("trackId", trackId)).setup().get();
		click(detail, R.id.ShowRouteButton);
		ActivityController<RouteShowView> shown = Robolectric.buildActivity(RouteShowView.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		RouteShowView map = shown.get();
		// The route overlay's private point list is read by reflection: one GeoPoint per stored
		// point.
		assertEquals(3, ((List<?>) field(field(map, "mapOverlay"), "alGeoPoint")).size());
		MapView mapView = (MapView) map.findViewById(R.id.MapView);
		HellItemizedOverlay markers = null;
		for (Overlay overlay : mapView.getOverlays())
			if (overlay instanceof HellItemizedOverlay)
				markers = (HellItemizedOverlay) overlay;
		assertEquals(1, markers.size());

		View root = map.getWindow().getDecorView();
		// Lays the window out at 480 by 800 pixels so positions are real: the map must start below
		// the map-type spinner and take most of the height.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		int[] spinnerAt = new int[2], mapAt = new int[2];
		map.findViewById(R.id.Rout_Btn_mapType).getLocationInWindow(spinnerAt);
		mapView.getLocationInWindow(mapAt);
		assertTrue(mapAt[1] >= spinnerAt[1] + map.findViewById(R.id.Rout_Btn_mapType).getHeight());
		assertTrue(mapView.getHeight() > 400);
		// GeoPoint takes microdegrees, so 37510000, -55000 is the photo's 37.51, -0.055; a tap
		// five pixels above its projected pixel opens a dialog with the photo name as message and
		// its comment as title.
		android.graphics.Point pin = mapView.getProjection().toPixels(new GeoPoint(37510000, -55000), null);
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pin.x, pin.y - 5, 0));
		assertEquals("Photo1", alertMessage());
		assertEquals("Lighthouse", shadowOf(alert()).getTitle().toString());

		// Destroying the map screen must leave no location listener registered.
		shown.pause().stop().destroy();
		assertTrue(shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void ridePhotosListsOnlyThatRidesPhotos() {
		int trackId = ride("Lake", 4000, 600, 50, System.currentTimeMillis());
		photo(trackId, 1, "Shore", "");
		photo(trackId, 2, "Bridge", "");
		// A photo on another ride must not be listed.
		photo(ride("Other", 100, 60, 5, System.currentTimeMillis()), 3, "Elsewhere", "");
		RouteListDetailView detail = Robolectric.buildActivity(RouteListDetailView.class,
				new Intent(context(), RouteListDetailView.class).putExtra("trackId", trackId)).setup().get();
		click(detail, R.id.ShowPhotoButton);
		IncludePhoto photos = open(detail, IncludePhoto.class);
		// Photo 2 (Bridge) lists before photo 1 (Shore), and the count view shows two.
		assertEquals(List.of("Bridge", "Shore"), rows(photos.getListView(), R.id.PhotoNameText));
		assertEquals("2", text(photos, R.id.trackCount));
	}

	@Test
	public void photoListEditsAndDeletesButNotDuringARide() throws Exception {
		int trackId = ride("Park", 4000, 600, 50, System.currentTimeMillis());
		photo(trackId, 1, "Tree", "");
		photo(trackId, 2, "Pond", "");
		PhotoListView list = fromDataView(1, PhotoListView.class);
		assertEquals(List.of("Pond", "Tree"), rows(list.getListView(), R.id.PhotoNameText));
		assertEquals("2", text(list, R.id.countWorkout));

		// Row 1 is Tree, photo 1; peek leaves the intent queued so open() can still take it, and
		// the kept copy routes the result back.
		shadowOf(list.getListView()).performItemClick(1);
		Intent toDetail = shadowOf(list).peekNextStartedActivity();
		PhotoListDetailView detail = open(list, PhotoListDetailView.class);
		type(detail, R.id.PhotoNameEditText, "Old oak");
		type(detail, R.id.CommentEditText, "Autumn");
		click(detail, R.id.PhotoSaveButton);
		assertEquals("Old oak", db().selectPhotoGeoPoint(1).getPhotoName());
		assertEquals("Autumn", db().selectPhotoGeoPoint(1).getDescription());
		shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(List.of("Pond", "Old oak"), rows(list.getListView(), R.id.PhotoNameText));

		// While a ride is running, deletion is refused with a notice and both photos stay; the
		// second tap, with the flag cleared, deletes.
		TripView.isStart = true;
		detail = Robolectric.buildActivity(PhotoListDetailView.class,
				new Intent(context(), PhotoListDetailView.class).putExtra("photoId", 2)).setup().get();
		click(detail, R.id.PhotoDeleteButton);
		assertEquals(string(R.string.cannotDeletePhoto), alertMessage());
		assertEquals(2, db().countPhoto());
		TripView.isStart = false;
		// The picture and its thumbnail are placed in the data folder under photo 2's names;
		// deleting photo 2 must remove both files as well as its row.
		File photo = new File(DATA, "Photo2.jpeg"), thumb = new File(DATA, "ThumbPhoto2.jpeg");
		Files.write(photo.toPath(), new byte[] { 1 });
		Files.write(thumb.toPath(), new byte[] { 1 });
		click(detail, R.id.PhotoDeleteButton);
		assertEquals(List.of(1), db().selectAllPhotoId());
		assertFalse(photo.exists() || thumb.exists());
	}

	@Test
	public void exportsARideAsGpxOrSaysWhyNot() throws Exception {
		// The export folder on external storage is created here; the end of the test removes it to
		// reach the error path.
		File exportFiles = new File(Environment.getExternalStorageDirectory(), "BikeMateGPS/exportfiles");
		exportFiles.mkdirs();
		long stopTime = System.currentTimeMillis();
		ride("Tour", 4000, 3725, 50, stopTime);
		GenerateGPXFile export = fromDataView(2, GenerateGPXFile.class);
		assertEquals(List.of("01:02:05"), rows(export.getListView(), R.id.RouteElapseText));
		shadowOf(export.getListView()).performItemClick(0);
		// Export finishes asynchronously, so the test waits for the success toast.
		waitFor(() -> string(R.string.SuccessTransform).equals(ShadowToast.getTextOfLatestToast()));

		File[] files = new File(Environment.getExternalStorageDirectory(), "BikeMateGPS/exportfiles").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("Tour"));
		String gpx = Files.readString(files[0].toPath());
		// Splitting with limit -1 keeps trailing empties, so length minus one counts occurrences:
		// one trkpt and one time tag per stored point.
		assertEquals(3, gpx.split("<trkpt ", -1).length - 1);
		assertEquals(3, gpx.split("<time>", -1).length - 1);
		// The first point, two seconds before stopTime, is written as a UTC ISO-8601 instant
		// truncated to whole seconds.
		assertTrue(gpx.contains("<time>" + Instant.ofEpochMilli(stopTime - 2000).truncatedTo(ChronoUnit.SECONDS) + "</time>"));

		files[0].delete();
		exportFiles.delete();
		// With the folder gone, the same tap ends in the error toast instead of a file.
		shadowOf(export.getListView()).performItemClick(0);
		waitFor(() -> string(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void gpxFile(String name, String points) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "BikeMateGPS/importfiles");
		dir.mkdirs();
		// Wraps the given points in a minimal GPX 1.0 document with one track segment and writes
		// it to the import folder.
		Files.writeString(new File(dir, name).toPath(), "<?xml version=\"1.0\"?><gpx version=\"1.0\" "
				+ "xmlns=\"http://www.topografix.com/GPX/1/0\"><trk><trkseg>" + points + "</trkseg></trk></gpx>");
	}

	/** A track point whose child tags are parted by the given space, none in compact files. */
	private static String point(double lat, double lon, String time, String space) {
		return "<trkpt lat=\"" + lat + "\" lon=\"" + lon + "\">" + space + "<ele>12.0</ele>" + space + "<time>" + time + "</time>"
				+ space + "</trkpt>\n";
	}

	@Test
	public void importsAGpxFileAndCancelRemovesIt() throws Exception {
		double[][] points = {{37.50, 127.00}, {37.51, 127.005}, {37.52, 127.01}, {37.53, 127.01}, {37.54, 127.02}};
		String file = "";
		float distance = 0;
		float[] leg = new float[1];
		for (int i = 0; i < points.length; i++) {
			// Times step ten minutes per point, so five points span 40 minutes, the 2400 s
			// asserted below; even points get newline-and-space layout and odd ones none, so both
			// layouts are parsed in one file.
			file += point(points[i][0], points[i][1], "2026-05-01T10:" + i + "0:00Z", i % 2 == 0 ? "\n " : "");
			if (i > 0) {
				// The expected distance sums the legs with the platform's own distanceBetween, so
				// the imported total is matched within half a metre.
				android.location.Location.distanceBetween(points[i - 1][0], points[i - 1][1], points[i][0], points[i][1], leg);
				distance += leg[0];
			}
		}
		gpxFile("ride.gpx", file);
		GPXFileImport gpx = fromDataView(3, GPXFileImport.class);
		shadowOf(gpx.getListView()).populateItems();
		assertEquals("ride.gpx", gpx.getListView().getItemAtPosition(0));
		shadowOf(gpx.getListView()).performItemClick(0);
		// The import is done once it starts the route screen, which is what the wait looks for.
		waitFor(() -> shadowOf(gpx).peekNextStartedActivity() != null);

		// The newest track id is the imported ride; its start time is the first point's time, and
		// its box comes from the extreme coordinates 37.50 and 127.02.
		int trackId = db().checkTrackId();
		TrackInfo imported = db().selectTrackInfo(trackId);
		assertEquals(distance, imported.getDistance(), 0.5);
		assertEquals(2400, imported.getElapseTime());
		assertEquals(Instant.parse("2026-05-01T10:00:00Z").toEpochMilli(), imported.getStartTime());
		assertEquals(37.50, imported.getMinLat(), 1e-9);
		assertEquals(127.02, imported.getMaxLon(), 1e-9);
		assertEquals(5, db().selectAllTrackPoints(trackId).size());

		RouteView route = open(gpx, RouteView.class);
		assertEquals(5, field(field(route, "mapOverlay"), "gpxGeoPointSize"));
		// Cancelling on the route screen removes the just-imported ride.
		click(route, R.id.Rout_Btn_cancel);
		assertNull(db().selectTrackInfo(trackId));
	}

	@Test
	public void fileWithoutTrackPointsOrBrokenPartwayShowsTheImportError() throws Exception {
		// A file with a segment but no track points ends in the import error dialog and stores no
		// ride.
		gpxFile("empty.gpx", "");
		GPXFileImport gpx = fromDataView(3, GPXFileImport.class);
		shadowOf(gpx.getListView()).performItemClick(0);
		waitFor(() -> alert() != null && string(R.string.gpxErrorMsg).equals(alertMessage()));
		assertEquals(0, db().countTrack());

		new File(Environment.getExternalStorageDirectory(), "BikeMateGPS/importfiles/empty.gpx").delete();
		// One complete point followed by a cut-off one: the import must still fail as a whole,
		// storing nothing and opening no route screen.
		gpxFile("broken.gpx", point(37.50, 127.00, "2026-05-01T10:00:00Z", "\n ") + "<trkpt lat=\"37.51\" lon=\"127.01\"><ele>12.0</el");
		// The earlier dialog is kept so the wait accepts only a newly shown one.
		android.app.AlertDialog first = alert();
		GPXFileImport broken = fromDataView(3, GPXFileImport.class);
		shadowOf(broken.getListView()).performItemClick(0);
		waitFor(() -> alert() != first && string(R.string.gpxErrorMsg).equals(alertMessage()));
		assertEquals(0, db().countTrack());
		assertNull(shadowOf(broken).getNextStartedActivity());
	}
}
