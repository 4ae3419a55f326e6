/*
 * Stand-in for the Google Maps add-on's MyLocationOverlay: while enabled it listens to the GPS
 * provider and redraws the map on each fix; the user's position is the LocationManager's last GPS
 * fix, drawn as a dot.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private final LocationManager locationManager;
	private final MapView mapView;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	/**
	 * Never enables a compass, unlike the real overlay, which does where the device has one.
	 */
	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public boolean enableMyLocation() {
		enabled = true;
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mapView.postInvalidate();
	}

	public GeoPoint getMyLocation() {
		Location fix = enabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		return fix == null ? null : new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint me = getMyLocation();
		if (me != null) {
			Point pt = mapView.getProjection().toPixels(me, null);
			Paint paint = new Paint();
			paint.setColor(Color.BLUE);
			canvas.drawCircle(pt.x, pt.y, 8, paint);
		}
	}
}
