/*
 * Stand-in for the Google Maps add-on's MapController: moves and zooms the MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.setView(mapView.getMapCenter(), Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel)));
		return mapView.getZoomLevel();
	}

	public void setCenter(GeoPoint point) {
		mapView.setView(point, mapView.getZoomLevel());
	}

	public void animateTo(GeoPoint point) {
		// Moves at once, whereas the real controller animates the move.
		setCenter(point);
	}

	/** Picks the closest zoom at which both spans fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : 256;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : 256;
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (lonSpanE6 * Projection.pixelsPerMicrodegree(zoom) > width
				|| latSpanE6 * Projection.pixelsPerMicrodegree(zoom) > height))
			zoom--;
		setZoom(zoom);
	}

	public void stopPanning() {
	}
}
