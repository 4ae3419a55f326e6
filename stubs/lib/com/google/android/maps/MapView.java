/*
 * Stand-in for the Google Maps add-on's MapView, a map renderer that cannot be had here: it draws a
 * plain background (one colour for the map, another for satellite) and its overlays over it, and
 * hands taps to the overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private boolean satellite;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	void setView(GeoPoint center, int zoom) {
		this.center = center;
		this.zoom = zoom;
		invalidate();
	}

	/**
	 * Children get no layout here, unlike the add-on's MapView, which places its child views.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(40, 70, 40) : Color.rgb(238, 232, 213));
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false, getDrawingTime());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift of a finger is handled, as a tap; unlike the add-on's MapView, a drag
		// never pans the map.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(point, this))
					return true;
		}
		return true;
	}
}
