/*
 * Drives TripView through a ride with simulated GPS fixes and checks what is shown, stored and
 * posted: distance and speeds, pause and resume, saving and its failure cases, live and final
 * Twitter statuses, camera photos, the speed graph, the route map and reset. Each test starts a
 * ride with startRide and feeds positions with fix. Its third argument is a speed that the screens
 * show in whole km/h, cut off rather than rounded: 8 × 3.6 = 28.8 shows as "28". Each test treats
 * checkTrackId as the current ride's id when it reads track points and ride records from the
 * database.
 */
package com.melrelio.bike_mate_gps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.melrelio.bike_mate_gps.provider.io.BikeMateDBHelper;
import com.melrelio.bike_mate_gps.ui.photo.PhotoSaveView;
import com.melrelio.bike_mate_gps.ui.trip.CustomView;

import java.io.File;
import java.util.List;

import com.melrelio.bike_mate_gps.AppTestCase;
import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.vo.TrackInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

public class TripViewTest extends AppTestCase {

	@Test
	public void recordsFixesAndPausesAndResumes() {
		TripView trip = startRide();
		Location a = fix(37.5000, 127.0000, 5f, 30);
		Location b = fix(37.5010, 127.0000, 8f, 35);
		Location c = fix(37.5020, 127.0010, 6f, 40);
		// The expected distance is the sum of the straight-line metres between consecutive fixes;
		// the screen shows it in km with three decimals.
		float distance = b.distanceTo(a) + c.distanceTo(b);

		assertEquals(String.format("%.3f", distance / 1000), text(trip, R.id.trip_txt_distance));
		// Current speed follows the last fix: 6 × 3.6 = 21.6, shown as "21".
		assertEquals("21", text(trip, R.id.trip_txt_currentSpeed));
		assertEquals("28", text(trip, R.id.trip_txt_maxSpeed));
		// The expected average is those metres over 30, times 3.6, shown with no decimals.
		assertEquals(String.format("%.0f", distance / 30 * 3.6), text(trip, R.id.trip_txt_avgSpeed));
		int trackId = db().checkTrackId();
		assertEquals(3, db().selectAllTrackPoints(trackId).size());

		// Pausing stops points being stored, so the fix below leaves the count at 3.
		click(trip, R.id.trip_btn_startNresume);
		fix(37.5030, 127.0010, 6f, 40);
		assertEquals(3, db().selectAllTrackPoints(trackId).size());
		click(trip, R.id.trip_btn_startNresume);
		fix(37.5040, 127.0010, 6f, 40);
		assertEquals(4, db().selectAllTrackPoints(trackId).size());
		// After resuming, the new point is stored but the distance is unchanged, so the gap across
		// the pause is not counted.
		assertEquals(String.format("%.3f", distance / 1000), text(trip, R.id.trip_txt_distance));
	}

	@Test
	public void saveStoresTheRideAndZeroesTheTotals() throws Exception {
		TripView trip = startRide();
		fix(37.5000, 127.0000, 5f, 30);
		Location last = fix(37.5100, 127.0100, 9f, 50);
		Intent toSave = saveRide(trip, "Morning ride");
		assertEquals(SaveView.class.getName(), toSave.getComponent().getClassName());

		TrackInfo ride = db().selectTrackInfo(db().checkTrackId());
		assertEquals("Morning ride", ride.getName());
		assertEquals(toSave.getFloatExtra("distance", 0), ride.getDistance(), 0.01);
		// Max speed is the fastest fix: 9 × 3.6 = 32.4, stored as 32.
		assertEquals(32f, ride.getMaxSpeed(), 0);
		// The bounds come from the fixes: the later fix has the larger latitude, and the first one
		// the smaller longitude.
		assertEquals(last.getLatitude(), ride.getMaxLat(), 1e-9);
		assertEquals(127.0000, ride.getMinLon(), 1e-9);
		assertTrue(ride.getStopTime() >= ride.getStartTime());
		// Saving ends the ride and clears both the on-screen distance and TripView's static
		// maxSpeed, so the next ride starts from zero.
		assertFalse(TripView.isStart);
		assertEquals("0.000", text(trip, R.id.trip_txt_distance));
		assertEquals(0f, TripView.maxSpeed, 0);
	}

	@Test
	public void savingWithoutFixOrWithAFailingDatabaseSaysSoAndStoresNothing() throws Exception {
		TripView trip = startRide();
		// Saving right after the start, with no fix yet, must give the NothingGPSData alert and
		// leave the ride record unnamed.
		click(trip, R.id.trip_btn_save);
		SaveView save = Robolectric.buildActivity(SaveView.class, shadowOf(trip).getNextStartedActivity()).setup().get();
		click(save, R.id.SaveView_btn_save);
		clickOk();
		assertEquals(string(R.string.NothingGPSData), alertMessage());
		assertNull(db().selectTrackInfo(db().checkTrackId()).getName());

		fix(37.5000, 127.0000, 5f, 30);
		fix(37.5100, 127.0100, 9f, 50);
		click(trip, R.id.trip_btn_save);
		save = Robolectric.buildActivity(SaveView.class, shadowOf(trip).getNextStartedActivity()).setup().get();
		// Dropping the point table before confirming makes the save fail. The error alert arrives
		// later, hence waitFor, and SaveView must stay open.
		db().dropTrackPoint(db().checkTrackId());
		click(save, R.id.SaveView_btn_save);
		clickOk();
		waitFor(() -> string(R.string.error).equals(alertMessage()));
		assertNull(db().selectTrackInfo(db().checkTrackId()).getName());
		assertFalse(save.isFinishing());
	}

	@Test
	public void postsTheFinishedRideAndOneLiveStatusPerInterval() throws Exception {
		// Live posts are due every 1000 m. The fixes are 0.005° of latitude apart, about 555 m
		// each, so only the third one, at about 1.110 km, crosses an interval.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("twitterId", "rider")
				.putString("twitterPass", "pw").putBoolean("twitterLogin", true).putString("distanceInterval", "1000").commit();
		TripView trip = startRide();
		fix(37.5000, 127.0000, 5f, 30);
		fix(37.5050, 127.0000, 5f, 30);
		fix(37.5100, 127.0000, 5f, 30);
		waitFor(() -> server.statuses.size() == 1);
		assertTrue(server.statuses.get(0).text, server.statuses.get(0).text.startsWith("Riding 1.110km in "));

		// Saving adds the final status, second in the list, with the same total.
		saveRide(trip, "Evening ride");
		assertEquals(2, server.statuses.size());
		assertEquals("rider", server.statuses.get(1).user);
		assertTrue(server.statuses.get(1).text.startsWith("Finished riding 1.110km in "));
	}

	@Test
	public void cameraResultIsSavedAsPhotoOfTheRunningRide() {
		TripView trip = startRide();
		fix(37.5000, 127.0000, 5f, 30);
		// The camera result becomes Photo1.jpeg plus a thumbnail in DATA and a preview image.
		// Saving then links photo 1 to the running ride and passes its external-storage path to
		// the media scanner.
		PhotoSaveView save = takePhoto(trip);
		assertTrue(new File(DATA, "Photo1.jpeg").length() > 0);
		assertTrue(new File(DATA, "ThumbPhoto1.jpeg").length() > 0);
		assertTrue(((ImageView) save.findViewById(R.id.PhotoTempImage)).getDrawable() instanceof BitmapDrawable);
		click(save, R.id.PhotoSaveButton);
		assertEquals(List.of(1), db().selectInTrackPhotoId(db().checkTrackId()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths()
				.contains(android.os.Environment.getExternalStorageDirectory() + "/BikeMateGPS/Photo1.jpeg"));
	}

	@Test
	public void graphLabelsTheLargestAndSmallestSpeed() throws Exception {
		TripView trip = startRide();
		fix(37.5000, 127.0000, 5f, 30);
		fix(37.5010, 127.0000, 10f, 40);
		// The graph takes the place of the current-speed panel until it is clicked again.
		click(trip, R.id.trip_btn_graph);
		CustomView graph = (CustomView) trip.findViewById(R.id.GraphTest);
		assertEquals(android.view.View.VISIBLE, graph.getVisibility());
		// The explicit layout gives the graph its size. The labels are read back after draw, which
		// is where this test expects them to be set.
		graph.layout(0, 0, 480, 200);
		graph.draw(new android.graphics.Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888)));
		String[] labels = (String[]) field(graph, "verlabels");
		// Speeds of 10 and 5 m/s give labels of 36 (top) and 18 (fifth) km/h.
		assertEquals("36", labels[0]);
		assertEquals("18", labels[4]);
		click(trip, R.id.trip_btn_graph);
		assertEquals(android.view.View.VISIBLE, trip.findViewById(R.id.trip_linear_current_speed_info).getVisibility());
	}

	@Test
	public void mapShowsTheRunningRide() throws Exception {
		TripView trip = startRide();
		fix(37.5000, 127.0000, 5f, 30);
		Location last = fix(37.5010, 127.0010, 10f, 40);
		trip.onOptionsItemSelected(new RoboMenuItem(R.id.ROUTE_VIEW));
		ActivityController<RouteView> shown = Robolectric.buildActivity(RouteView.class, shadowOf(trip).getNextStartedActivity()).setup();
		RouteView route = shown.get();
		// The route overlay holds one point per stored fix, and 10 m/s gives 36 km/h as both the
		// max and the current speed.
		assertEquals(2, ((List<?>) field(field(route, "mapOverlay"), "alTripViwGeoPoint")).size());
		assertEquals("36", text(route, R.id.Route_txt_max));
		assertEquals("36", text(route, R.id.Route_txt_currrentSpeed));

		MapView map = (MapView) route.findViewById(R.id.MapView);
		Spinner mapType = (Spinner) route.findViewById(R.id.Rout_Btn_mapType);
		mapType.setSelection(1);
		// Spinner selections are delivered through the main looper, so it is idled before the map
		// mode is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(map.isSatellite());
		mapType.setSelection(0);
		ShadowLooper.idleMainLooper();
		assertFalse(map.isSatellite());

		((ToggleButton) route.findViewById(R.id.Rout_toggleBtn_currentLocation)).setChecked(true);
		GeoPoint center = map.getMapCenter();
		// Following the current location centres the map on the last fix in microdegrees, e.g.
		// 37.501 becomes 37501000.
		assertEquals((int) (last.getLatitude() * 1E6), center.getLatitudeE6());
		assertEquals((int) (last.getLongitude() * 1E6), center.getLongitudeE6());

		LocationManager gps = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		Object myLocation = field(route, "myLocationOverlay");
		// Pausing must remove the my-location listener, and resuming must add it back together
		// with RouteView itself; after destroy, neither may still be registered.
		shown.pause();
		assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(myLocation));
		shown.resume();
		assertTrue(shadowOf(gps).getLocationUpdateListeners().containsAll(List.of(myLocation, route)));
		shown.pause().stop().destroy();
		List<LocationListener> left = shadowOf(gps).getLocationUpdateListeners();
		assertFalse(left.contains(myLocation) || left.contains(route));
	}

	@Test
	public void resetDiscardsTheUnsavedRide() {
		TripView trip = startRide();
		fix(37.5000, 127.0000, 5f, 30);
		int trackId = db().checkTrackId();
		// Reset needs confirming. It then removes the ride record, drops its Track<id> table and
		// ends the ride.
		click(trip, R.id.trip_btn_reset);
		clickOk();
		assertNull(db().selectTrackInfo(trackId));
		android.database.Cursor tables = new BikeMateDBHelper(context()).getReadableDatabase()
				.rawQuery("select name from sqlite_master where name = ?", new String[] { "Track" + trackId });
		assertEquals(0, tables.getCount());
		assertFalse(TripView.isStart);
	}
}
