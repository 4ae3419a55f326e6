package com.melrelio.bike_mate_gps;

import com.melrelio.bike_mate_gps.ui.TripView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
	private final Map<File, byte[]> before = new HashMap<>();
	private boolean madeData;

	@Before
	public void startHost() throws Exception {
		madeData = DATA.mkdirs();
		for (File f : DATA.listFiles())
			if (f.isFile())
				before.put(f, Files.readAllBytes(f.toPath()));
		for (File f : before.keySet())
			f.delete();
		server = new WebServiceStandIn(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		TripView.isKm = true;
		TripView.isStart = false;
		TripView.maxSpeed = 0;
		TripView.currentSpeed = 0;
		TripView.distanceForTwitter = 0;
	}

	@After
	public void stopHost() throws Exception {
		server.stop();
		for (File f : DATA.listFiles())
			f.delete();
		for (Map.Entry<File, byte[]> e : before.entrySet())
			Files.write(e.getKey().toPath(), e.getValue());
		if (madeData)
			DATA.delete();
	}
}
