/*
 * Shows one saved track on a map as a blue line with start and end pins, along with photo markers,
 * the user's location and compass, and a banner ad. The track id comes from the launching intent
 * and is read inside the MapOverlay constructor, which also creates dbManager. onCreate therefore
 * builds MapOverlay before calling photoToMapOverlay and mapScaleControl, which both need that id
 * and manager. The track's bounding box from trackInfo sets the zoom and centre, and a spinner
 * switches between map and satellite view.
 */
package com.melrelio.bike_mate_gps.ui.route;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.vo.GeoPhoto;
import com.melrelio.bike_mate_gps.vo.TrackInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class RouteShowView extends MapActivity {
	private MapView mapView;
	private MapController mapViewController;
	private MapOverlay mapOverlay;
	private LinearLayout currentInfo;
	private DatabaseManager dbManager;
	private Intent _thisIntent;
	/**
	 * Filled by the MapOverlay constructor from the intent's trackId extra, or 0 when the extra is
	 * absent.
	 */
	private int trackId;

	// 시작지점 마커
	private Bitmap StartMarker;
	// 종료지점 마커
	private Bitmap EndMarker;

	/**
	 * Collects one OverlayItem per photo of the track, each drawn with the photo_marker drawable.
	 */
	private HellItemizedOverlay itemizedOverlay;
	private Drawable drawable;

	private Spinner mapTypeSpinner;
	private MyLocationOverlay myLocationOverlay;

	private AdView adView;
	private net.daum.adam.publisher.AdView adView2;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the compass and location updates started in onCreate.
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableMyLocation();
		if (adView != null) {
			adView.destroy();
		}
		if (adView2 != null) {
			adView2.destroy();
			adView2 = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_view);

		LinearLayout layout = (LinearLayout) findViewById(R.id.lin);

		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
			adView2 = new net.daum.adam.publisher.AdView(this);
			adView2.setClientId("YOUR_ADAM_CLIENT_ID");
			layout.addView(adView2, 0);
		} else {
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			layout.addView(adView, 0);
			adView.loadAd(new AdRequest());
		}

		// 사진 위치 마커
		drawable = this.getResources().getDrawable(
				R.drawable.photo_marker);
		itemizedOverlay = new HellItemizedOverlay(drawable, this);

		mapTypeSpinner = (Spinner) findViewById(R.id.Rout_Btn_mapType);

		StartMarker = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.map_pin_start);

		EndMarker = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.map_pin_end);

		// 현재 운동 정보 레이아웃
		currentInfo = (LinearLayout) findViewById(R.id.Route_layout_currentInfo);
		currentInfo.setVisibility(View.GONE);
		// 루트 MapView
		mapView = (MapView) findViewById(R.id.MapView);
		mapView.setClickable(true);
		// 사용자 현재 위치 로딩

		mapOverlay = new MapOverlay();
		// This runs after new MapOverlay(), whose constructor has already set dbManager and
		// trackId for the later calls.
		myLocationOverlay = new MyLocationOverlay(this,
				mapView);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();

		// Overlays draw in list order, so the route is painted over the location marker and the
		// photo markers over the route.
		mapView.getOverlays().add(mapOverlay);

		mapView.getOverlays().add(itemizedOverlay);

		mapViewController = mapView.getController();
		// Only a starting zoom; mapScaleControl below replaces it with one fitted to the track.
		mapViewController.setZoom(12);
		photoToMapOverlay(trackId);
		mapScaleControl(trackId);
		setSpinner();
	}

	private void setSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.mapTypeList,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mapTypeSpinner.setAdapter(adapter);

		mapTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View arg1, int selectedItem, long arg3) {
						// Position 0 shows the street map and 1 the satellite imagery; afterwards
						// the selected item's view, child 0, is restyled white and bold.
						switch (selectedItem) {
						case 0:
							mapView.setSatellite(false);
							break;
						case 1:
							mapView.setSatellite(true);
							break;
						}

						((TextView) parent.getChildAt(0))
								.setTextColor(Color.WHITE);
						((TextView) parent.getChildAt(0)).setTypeface(null,
								Typeface.BOLD);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * One query fetches the track's photo ids, then one lookup per id; each photo becomes an
	 * OverlayItem with its description as title and its photo name as snippet.
	 */
	public void photoToMapOverlay(int trackId) {
		ArrayList<Integer> alPhotoId = dbManager.selectInTrackPhotoId(trackId);
		GeoPhoto bikeMatePhoto;
		int alPhotoSize = alPhotoId.size();

		if (alPhotoSize > 0) {
			int photoId;
			for (int i = 0; i < alPhotoSize; i++) {
				photoId = alPhotoId.get(i);
				bikeMatePhoto = dbManager.selectPhotoGeoPoint(photoId);
				OverlayItem overlayItem = new OverlayItem(
						bikeMatePhoto.getGeoPhotoGeoPoint(),
						bikeMatePhoto.getDescription(),
						bikeMatePhoto.getPhotoName());
				itemizedOverlay.addOverlay(overlayItem);
			}
		}
	}

	/**
	 * Reports to MapActivity that no route information is displayed.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	class MapOverlay extends Overlay {
		private Paint mPaint;
		private ArrayList<GeoPoint> alGeoPoint;

		/**
		 * Tracks over 3000 points are thinned before drawing; shorter ones are returned as loaded.
		 */
		public ArrayList<GeoPoint> loadedRoute(int trackId) {
			ArrayList<GeoPoint> alGeoPoint = dbManager.selectTrackPoint(trackId);
			int geoPointSize = alGeoPoint.size();
			if (geoPointSize > 3000) {
				alGeoPoint = this.removeRandomLocatin(alGeoPoint,
						geoPointSize / 2, geoPointSize);
			}
			return alGeoPoint;
		}

		// 랜덤으로 데이터를 삭제하는 메서드
		private ArrayList<GeoPoint> removeRandomLocatin(
				ArrayList<GeoPoint> alGeoPoint, int geoPointSize,
				int removeIndex) {
			// Called with geoPointSize set to half the count and removeIndex to the full count n.
			// Each of the n/2 draws falls in 0 to n-1, and only draws below n/2 remove an element,
			// at the drawn index plus one. So element 0, the start, is never removed. For 4000
			// points that is 2000 draws and roughly 1000 removals, all within the leading part of
			// the list.
			Random ran = new Random();
			for (int i = 0; i < geoPointSize; i++) {
				int index = ran.nextInt(removeIndex);
				if (index < geoPointSize) {
					alGeoPoint.remove(index + 1);
				}
			}
			return alGeoPoint;

		}

		public MapOverlay() {
			dbManager = new DatabaseManager(RouteShowView.this);
			_thisIntent = getIntent();
			trackId = _thisIntent.getIntExtra("trackId", 0);

			alGeoPoint = this.loadedRoute(trackId);
			System.out.println("alGeoPoint.size() : " + alGeoPoint.size());
			mPaint = new Paint();
			mPaint.setColor(Color.BLUE);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(5);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);

			// 각각의 데이터포인트의 위치를 찾기 위해 mapProjection를 사용
			Projection projection = mapView.getProjection();

			// The path is rebuilt on every draw because the projection maps points to pixels for
			// the current pan and zoom.
			Path path = new Path();

			boolean first = true;

			Point pt = null;

			// With fewer than two points nothing is drawn, not even the pins.
			if (alGeoPoint.size() > 1) {
				for (GeoPoint gp : alGeoPoint) {
					pt = new Point();
					projection.toPixels(gp, pt);

					if (first) {
						first = false;

						// The pin bitmap is offset 32 pixels left and 44 up, placing that spot of
						// the image on the start point.
						canvas.drawBitmap(StartMarker, pt.x - 32, pt.y - 44,
								mPaint);

						path.moveTo(pt.x, pt.y);
					} else {
						path.lineTo(pt.x, pt.y);
					}
				}
				// pt still holds the last projected point, so the end pin marks the track's final
				// position.
				canvas.drawBitmap(EndMarker, pt.x - 32, pt.y - 44, mPaint);
				canvas.drawPath(path, mPaint);
			}
		}
	}

	public void mapScaleControl(int trackId) {
		TrackInfo trackInfo = dbManager.selectTrackInfo(trackId);
		// Degrees become the microdegree integers GeoPoint uses, so 37.6 becomes 37600000.
		int maxLatitude = (int) (trackInfo.getMaxLat() * 1E6);
		int maxLongitude = (int) (trackInfo.getMaxLon() * 1E6);
		int minLongitude = (int) (trackInfo.getMinLon() * 1E6);
		int minLatitude = (int) (trackInfo.getMinLat() * 1E6);
		// The span is the bounding box size: latitudes 37.5 and 37.6 give 100000 microdegrees and
		// a centre latitude of 37550000.
		mapViewController.zoomToSpan(maxLatitude - minLatitude, maxLongitude
				- minLongitude);
		mapViewController.setCenter(new GeoPoint((maxLatitude + minLatitude)
				/ 2, (maxLongitude + minLongitude) / 2));
		mapViewController.stopPanning();
	}
}
