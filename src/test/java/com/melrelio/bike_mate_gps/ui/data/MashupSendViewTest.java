/*
 * Checks sharing a saved ride: picking it from the ride list, uploading its header, points and
 * photo exactly once, refusing when there is no account, and the elapsed-time format in the list.
 * rideList records one ride with a photo and about an hour of elapsed time, and pick opens the
 * send screen for the first row. upload waits for the success alert, so tests chain these helpers
 * in that order.
 */
package com.melrelio.bike_mate_gps.ui.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melrelio.bike_mate_gps.AppTestCase;
import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.SoapService;
import com.melrelio.bike_mate_gps.ui.TripView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import server.WebServiceStandIn;

public class MashupSendViewTest extends AppTestCase {

	private MashupContainView rideList() throws Exception {
		TripView trip = startRide();
		fix(37.5000, 127.0000, 5f, 30);
		click(takePhoto(trip), R.id.PhotoSaveButton);
		// The clock moves an hour between the photo fix and the next fixes, so the saved ride's
		// elapsed time reaches the hours field, which the last test checks.
		ShadowLooper.idleMainLooper(3600, TimeUnit.SECONDS);
		fix(37.5050, 127.0050, 6f, 35);
		fix(37.5100, 127.0100, 7f, 40);
		saveRide(trip, "Hill climb");
		return Robolectric.buildActivity(MashupContainView.class).setup().get();
	}

	private MashupSendView pick(MashupContainView list) {
		ListView rides = list.getListView();
		shadowOf(rides).populateItems();
		shadowOf(rides).performItemClick(0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(MashupSendView.class, intent).setup().get();
	}

	private void upload(MashupSendView send) throws Exception {
		click(send, R.id.upload);
		waitFor(() -> alert() != null && string(R.string.SuccessUpload).equals(alertMessage()));
	}

	@Test
	public void uploadsARideWithItsPointsAndPhotoOnce() throws Exception {
		WebServiceStandIn.Account account = new WebServiceStandIn.Account();
		account.id = "rider";
		account.passwordMd5 = SoapService.getMd5Hash("secret");
		server.accounts.put("rider", account);
		// Credentials reach the app as MashupInfo in DATA and must match the server account, whose
		// password is kept as an MD5 hash.
		Files.write(new File(DATA, "MashupInfo").toPath(), "rider,secret,0".getBytes());
		MashupSendView send = pick(rideList());
		assertEquals("Hill climb", text(send, R.id.RouteNameText));
		upload(send);

		assertEquals(1, server.rides.size());
		WebServiceStandIn.Ride ride = server.rides.values().iterator().next();
		assertEquals("Hill climb", ride.header.get("routename"));
		assertEquals(3, ride.points.size());
		assertEquals(1, server.photos.size());
		assertEquals("Photo1", server.photos.get(0).title);

		// Uploading the same ride again from a fresh list must add no ride, point or photo.
		upload(pick(Robolectric.buildActivity(MashupContainView.class).setup().get()));
		assertEquals(1, server.rides.size());
		assertEquals(3, ride.points.size());
		assertEquals(1, server.photos.size());
	}

	@Test
	public void uploadWithoutAccountAsksToLogIn() throws Exception {
		MashupSendView send = pick(rideList());
		click(send, R.id.upload);
		// Without MashupInfo, the upload is refused with MustLoginForShare and nothing reaches the
		// server.
		assertEquals(string(R.string.MustLoginForShare), alertMessage());
		assertEquals(0, server.rides.size());
	}

	@Test
	public void listsElapsedTimeInHoursMinutesAndSeconds() throws Exception {
		MashupContainView list = rideList();
		int elapsed = db().selectTrackInfo(db().checkTrackId()).getElapseTime();
		ListView rides = list.getListView();
		shadowOf(rides).populateItems();
		TextView elapse = (TextView) rides.getChildAt(0).findViewById(R.id.RouteElapseText);
		// Shows unpadded hours : minutes : seconds; for example, 3725 s shows as "1 : 2 : 5".
		assertEquals(elapsed / 3600 + " : " + elapsed / 60 % 60 + " : " + elapsed % 60, elapse.getText().toString());
		assertEquals(1, elapsed / 3600);
	}
}
