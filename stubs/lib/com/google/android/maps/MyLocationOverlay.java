/*
 * Stand-in for the Google Maps add-on's MyLocationOverlay: the user's position is the
 * LocationManager's last GPS fix, drawn as a dot.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {

	private final LocationManager locationManager;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableCompass() {
		return false;
	}

	public boolean enableMyLocation() {
		enabled = true;
		return true;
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
