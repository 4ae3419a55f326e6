/*
 * Shows a map screen with a trip's route and its speed readouts. onCreate reads speeds, a location
 * list and a start flag from the launching intent. It then draws either an imported GPX track,
 * with import and cancel buttons, or the stored track of the running trip through the inner
 * MapOverlay, and registers for GPS updates. onLocationChanged appends each accepted fix to the
 * overlay's trip list, refreshes the speed text from TripView's static fields and recenters the
 * map while the toggle is on. MapOverlay keeps three separate point lists and redraws each one as
 * its own coloured path with pins.
 */
package com.melrelio.bike_mate_gps.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.ui.route.RouteListView;
import com.melrelio.bike_mate_gps.util.LocationUtil;
import com.melrelio.bike_mate_gps.util.UnitConversions;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * The activity is its own LocationListener, so the same instance is passed to
 * requestLocationUpdates and to every removeUpdates call.
 */
public class RouteView extends MapActivity implements LocationListener{

	protected static final int TAKE_PICTURE = 0;


	/**
	 * Read from the "isStart" extra. When true, onCreate loads the stored track and
	 * onLocationChanged extends it.
	 */
	private boolean isStart = false;
	private MapView mapView;

	private TextView routeKm1;
	private TextView routeKm2;
	private TextView routeKm3;
	private MapOverlay mapOverlay;
	/**
	 * Assigned in onCreate before displayGPX can run, so setGPXPoints can zoom and center through
	 * it.
	 */
	private static MapController mapViewController;
	private ToggleButton currentLocationToggleBtn;
	private Button importGPXButton;
	private Button importCancelButton;
	private LinearLayout gpxLayout;
	private Spinner mapTypeSpinner;
	private MyLocationOverlay myLocationOverlay;
	private LocationManager locationManager;
	private LocationUtil locationUtil;
	private Intent tripViewIntent;
	/**
	 * True while the location toggle is checked, and each accepted fix then recenters the map. Any
	 * menu selection clears it.
	 */
	private boolean isCenter = false;
	private DatabaseManager dbManager;
	/**
	 * Non-null only when the screen was opened with an "alLocation" extra, which puts it in GPX
	 * import mode.
	 */
	private ArrayList<Location> alLocation;
	/**
	 * The previous fix. The first fix is only stored, so the trip line and speed text update from
	 * the second fix on.
	 */
	private Location beforeLocation;
	private float tripMaxSpeed;
	/**
	 * Keeps the value from the intent. onLocationChanged formats it again with each fix but never
	 * recomputes it.
	 */
	private float avgSpeed;
	private TextView maxSpeedText;
	private TextView avgSpeedText;
	private TextView currentSpeedText;

	/**
	 * Only one of the two banners is created, chosen by locale. onDestroy destroys whichever is
	 * non-null.
	 */
	private AdView adView;
	private net.daum.adam.publisher.AdView adView2;

	protected Handler handler;
	protected Runnable runnable;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.route_view);
		mapView = (MapView) findViewById(R.id.MapView);
		routeKm1 = (TextView) findViewById(R.id.route_km1);
		routeKm2 = (TextView) findViewById(R.id.route_km2);
		routeKm3 = (TextView) findViewById(R.id.route_km3);
		currentLocationToggleBtn = (ToggleButton) findViewById(R.id.Rout_toggleBtn_currentLocation);
		importGPXButton = (Button) findViewById(R.id.Rout_Btn_gpxImport);
		importCancelButton = (Button) findViewById(R.id.Rout_Btn_cancel);
		gpxLayout = (LinearLayout)findViewById(R.id.Route_layout_gpx);


		mapTypeSpinner = (Spinner)findViewById(R.id.Rout_Btn_mapType);
		maxSpeedText = (TextView)findViewById(R.id.Route_txt_max);
		avgSpeedText = (TextView)findViewById(R.id.Route_txt_avg);
		currentSpeedText = (TextView)findViewById(R.id.Route_txt_currrentSpeed);
		LinearLayout layoutCurrentInfo = (LinearLayout)findViewById(R.id.Route_layout_currentInfo);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationUtil = new LocationUtil();
		tripViewIntent = getIntent();

		LinearLayout layout = (LinearLayout) findViewById(R.id.lin);
		// A "ko" language gets the other banner library, and any other locale gets a banner loaded
		// with a plain AdRequest. Both are inserted at index 0, so they come before the layout's
		// other children.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("ko")){
			// 여기는 배너광고 코드
			System.out.println("ko");
			adView2 = new net.daum.adam.publisher.AdView(this);
			adView2.setClientId("YOUR_ADAM_CLIENT_ID");
			layout.addView(adView2, 0);
		} else {
			System.out.println("en");
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			layout.addView(adView,0);
			adView.loadAd(new AdRequest());
		}

		// Zoom 18 is only the start level. For imports, setGPXPoints replaces it with zoomToSpan.
		mapViewController = mapView.getController();
		mapViewController.setZoom(18);
		// The field's current value, false, is the default when the extra is missing.
		isStart = tripViewIntent.getBooleanExtra("isStart", isStart);
		
		dbManager = new DatabaseManager(this);

		// Compass and location are enabled here and again in onResume, and disabled in onPause.
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
		

		
		//나만의 맵오버레이
		mapOverlay = new MapOverlay();
		
		// Overlays draw in list order, so the route paths are painted over the location marker.
		mapView.getOverlays().add(myLocationOverlay);
		mapView.getOverlays().add(mapOverlay);
		// Updates come from GPS at most every 3000 ms and 5 m. They are removed on back, in
		// stopListening, and at the latest in onDestroy.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,3000,5,this);

		// Speeds arrive in km/h. The current speed is an int, while max and average are floats.
		avgSpeed = tripViewIntent.getFloatExtra("avg", 0);
		tripMaxSpeed = tripViewIntent.getFloatExtra("maxSpeed", 0);
		int currentSpeed = tripViewIntent.getIntExtra("currentSpeed", 0);


		String strMaxSpeed;
		String strAVGSpeed;
		String strSpeed;

		// %.0f rounds, so 12.6 shows as 13. The int current speed is converted and then truncated,
		// so a converted 12.9 shows as 12.
		if(TripView.isKm){
			strAVGSpeed = String.format("%.0f",avgSpeed);
			strMaxSpeed = String.format("%.0f",tripMaxSpeed);
			strSpeed = String.format("%d",currentSpeed);

			routeKm1.setText(R.string.kilometer_per_hour1);
			routeKm2.setText(R.string.kilometer_per_hour1);
			routeKm3.setText(R.string.kilometer_per_hour1);
		} else {
			strAVGSpeed = String.format("%.0f",avgSpeed * UnitConversions.KM_TO_MI);
			strMaxSpeed = String.format("%.0f",tripMaxSpeed * UnitConversions.KM_TO_MI);
			strSpeed = String.format("%d",(int)(currentSpeed * UnitConversions.KM_TO_MI));

			routeKm1.setText(R.string.mile_per_hour1);
			routeKm2.setText(R.string.mile_per_hour1);
			routeKm3.setText(R.string.mile_per_hour1);
			
		}

		maxSpeedText.setText(strMaxSpeed);
		avgSpeedText.setText(strAVGSpeed);
		currentSpeedText.setText(strSpeed);

		alLocation = tripViewIntent.getParcelableArrayListExtra("alLocation");

		// Import mode shows the import and cancel buttons and hides the live speed panel, which
		// INVISIBLE still leaves taking space. Without a list, a started trip draws its stored
		// track. Otherwise nothing is drawn, since fixes are only added while isStart is true.
		if(alLocation != null){
			gpxLayout.setVisibility(View.VISIBLE);
			layoutCurrentInfo.setVisibility(View.INVISIBLE);

			displayGPX(alLocation);
		} else if(isStart){
			tempRouteDisplay();
		}

		// Checking the toggle moves to the overlay's last fix once and lets later fixes keep the
		// map centered. Unchecking only stops the recentering.
		currentLocationToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					isCenter =true;
					getCurrentLocation();
				} else {
					isCenter = false;
				}
			}
		});

		// Opens the route list and closes this screen without deleting the imported track.
		importGPXButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(RouteView.this,RouteListView.class);

				startActivity(intent);
				finish();
			}
		});

		// Deletes the imported track from the database, then closes the screen.
		importCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelImport();
				finish();
			}
		});
		setSpinner();

	}	

	@Override
	protected void onResume() {
		super.onResume();
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableMyLocation();
	}

	//현재 위치 가져오기
	private void getCurrentLocation(){
		// getMyLocation is null until the overlay has a fix. In that case the toggle only sets
		// isCenter and does not move the map.
		if(myLocationOverlay.getMyLocation() != null){
			mapView.getController().animateTo(myLocationOverlay.getMyLocation());
		}

	}
	
	private void setSpinner(){
		
		// Position 0 of R.array.mapTypeList selects the street map and position 1 satellite. Any
		// other position leaves the mode unchanged.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.mapTypeList, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mapTypeSpinner.setAdapter(adapter);
        mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View arg1, int selectedItem,
                    long arg3) { 
            	switch(selectedItem){
            		case 0:
            			mapView.setSatellite(false);
            			break;
            		case 1:
            			mapView.setSatellite(true);
            			break;
            	}
            	
            	((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            	((TextView) parent.getChildAt(0)).setTypeface(null, Typeface.BOLD);
            	
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        
	}




	@Override
	public void onBackPressed() {
		// Removing updates here stops GPS before onDestroy. Backing out of import mode also
		// deletes the imported track.
		super.onBackPressed();
		mapView.removeAllViews();
		locationManager.removeUpdates(this);
		if(alLocation != null){
			cancelImport();
		}
		finish();
	}

	private void cancelImport(){
		// Both the track info row and its points are removed for the id that checkTrackId returns.
		int trackId = dbManager.checkTrackId();
		dbManager.deleteTrackinfo(trackId);
		dbManager.dropTrackPoint(trackId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also covers exits that skip onBackPressed and stopListening, such as the import buttons.
		locationManager.removeUpdates(this);
		if(adView != null){
			adView.destroy();
		}
		if(adView2 != null){
			adView2.destroy();
			adView2 = null;
		}

	}

	/**
	 * Required by MapActivity, and it reports false.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Converts metres per second to km/h, since 1 m/s is 3.6 km/h. For example, 5.0 gives 18, and
	 * 4.2 gives 15.12, which the cast truncates to 15.
	 */
	public int getCurrentSpeed(double speed) {
		return (int) ((float) speed*3.6);                
	}

	public void tempRouteDisplay(){
		// The stored points become the overlay's trip list, and onLocationChanged then appends to
		// that same list.
		int trackId = dbManager.checkTrackId();
		mapOverlay.setAlTripViwGeoPoint(dbManager.selectTrackPoint(trackId));
	}

	public void displayGPX(ArrayList<Location> alLocation){
		// invalidate forces a redraw, so the new path shows without waiting for the map to move.
		mapOverlay.setGPXPoints(alLocation);
		mapView.invalidate();
	}

	/**
	 * Holds three independent point lists and draws each as a path on every draw call. The trip
	 * list is red with a start pin only. The loaded route is green and the GPX track magenta, each
	 * with start and end pins.
	 */
	class MapOverlay extends Overlay {

		/**
		 * Decoded once per overlay. draw places each pin 32 pixels left of and 44 pixels above the
		 * projected point.
		 */
		Bitmap StartMarker = BitmapFactory.decodeResource(getResources(), R.drawable.map_pin_start);
		Bitmap EndMarker = BitmapFactory.decodeResource(getResources(), R.drawable.map_pin_end);
		private Paint mPaint;

		private ArrayList<GeoPoint> gpxGeoPoint;
		private ArrayList<GeoPoint> alLoadRouteGeoPoint;
		private ArrayList<GeoPoint> alTripViwGeoPoint;

		private Point pt;
		private Path path;

		/**
		 * Counts cached when the lists are set. draw loops to these counts rather than to the live
		 * list sizes.
		 */
		private int gpxGeoPointSize;
		private int alLoadRouteGeoPointSize;

		private Point startLoadPoint;
		private Point endLoadPoint;
		
		
		public MapOverlay() {
			mPaint = new Paint();
			mPaint.setColor(Color.RED);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(5);
		}
		
		/**
		 * Appends to the list given by setAlTripViwGeoPoint, so that list has to be set first.
		 */
		public void addCurrentGeoPoint(GeoPoint myLocationGeoPoint){
			alTripViwGeoPoint.add(myLocationGeoPoint);
		}

		/**
		 * Runs geoPointSize rounds, each drawing an index in [0, removeIndex) and removing
		 * position index+1, so position 0 stays. Example: a 3201-point list gives 1600 rounds with
		 * draws below 3200. Only draws under 1600 remove anything, so about 800 points go. The
		 * list is changed in place.
		 */
		private ArrayList<GeoPoint> removeRandomLocatin(ArrayList<GeoPoint> alGeoPoint, int geoPointSize,int removeIndex){

			Random ran = new Random();
			
			for(int i=0;i<geoPointSize;i++){
				int index = ran.nextInt(removeIndex);	
				if(index < geoPointSize){
					alGeoPoint.remove(index+1);
				}
			}
			return alGeoPoint;
		}

		public void setAlTripViwGeoPoint(ArrayList<GeoPoint> alTripViwGeoPoint){
			this.alTripViwGeoPoint = alTripViwGeoPoint;
		}

		/**
		 * Tracks the bounding box of the E6 coordinates. After every point it zooms to the span so
		 * far and centers on its midpoint, so after the last point the view fits them all.
		 * Example: latitudes 37500000 and 37510000 give a span of 10000 and a center of 37505000.
		 */
		public void setGPXPoints(ArrayList<Location> alLocation){
			gpxGeoPoint = new ArrayList<GeoPoint>();
			LocationUtil util = new LocationUtil();
			GeoPoint gp;
			int maxLatitude = Integer.MIN_VALUE;
			int maxLongitude = Integer.MIN_VALUE;
			int minLongitude = Integer.MAX_VALUE;
			int minLatitude = Integer.MAX_VALUE;
			for (Location location : alLocation) {
				gp = util.getGeoPoint(location);
				int lat = gp.getLatitudeE6();
				int lon = gp.getLongitudeE6();

				// The minimums start at MAX_VALUE and the maximums at MIN_VALUE, so the first
				// point sets all four bounds.
				if(minLatitude >= lat){
					minLatitude = lat;
				}
				if(minLongitude >= lon){
					minLongitude = lon;
				}
				if(maxLatitude < lat){
					maxLatitude = lat;
				}
				if(maxLongitude < lon){
					maxLongitude = lon;
				}
				mapViewController.zoomToSpan(maxLatitude - minLatitude,maxLongitude-minLongitude);
				mapViewController.setCenter(new GeoPoint((maxLatitude + minLatitude)/2,(maxLongitude + minLongitude)/2));
				mapViewController.stopPanning();

				gpxGeoPoint.add(gp);
			}
			// Caches the count that draw uses for the magenta path.
			getGPXSize();
		}

		private void getGPXSize(){
			gpxGeoPointSize = gpxGeoPoint.size();
		}

		/**
		 * Keeps a reference to the caller's list rather than a copy. It thins that list in place
		 * when it has more than 3001 points, then caches the remaining count for draw.
		 */
		public void setAlLoadRouteGeoPoint(ArrayList<GeoPoint> alLoadGeoPoint){

			alLoadRouteGeoPoint = alLoadGeoPoint;

			int geoPointSize = alLoadGeoPoint.size()-1;

			if(geoPointSize > 3000){
				removeRandomLocatin(alLoadGeoPoint,geoPointSize/2,geoPointSize);
			}
			getAlLoadRouteGeoPointSize();
		}

		public int getAlLoadRouteGeoPointSize(){
			alLoadRouteGeoPointSize = alLoadRouteGeoPoint.size();	
			return alLoadRouteGeoPointSize;
		}

		/**
		 * Clears the list only. The cached count that draw reads is refreshed only by
		 * getAlLoadRouteGeoPointSize.
		 */
		public void reSetRoute(){
			alLoadRouteGeoPoint.clear();
		}

		public GeoPoint getLastTripViewLocation(){
			// Reads the "location" extra on each call and returns null when the intent has none.
			Location tripViewLastLocation = tripViewIntent.getParcelableExtra("location");
			GeoPoint tripLastGeoPoint = null;

			if (tripViewLastLocation != null) { 
				tripLastGeoPoint = locationUtil.getGeoPoint(tripViewLastLocation);
			}

			return tripLastGeoPoint;
		}


		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,long when){
			super.draw(canvas,mapView,shadow);
			Projection projection = mapView.getProjection();

			path = new Path();
			path.reset();

			// The trip path draws as soon as its list exists, even with one point, which gives
			// just a start pin. The other two paths need more than one point.
			if( alTripViwGeoPoint != null) {

				boolean isFirst = true;
				for(GeoPoint gp : alTripViwGeoPoint){
					pt = new Point();
					projection.toPixels(gp,pt);
					if(isFirst){
						isFirst = false;
						path.moveTo(pt.x, pt.y);
						canvas.drawBitmap(StartMarker,pt.x-32,pt.y-44,mPaint );
					} else {
						path.lineTo(pt.x, pt.y);
					}
				}
				canvas.drawPath(path,mPaint);
			}		

			Path loadPath = new Path();
			loadPath.reset();

			Paint loadPaint;
			GeoPoint loadGeoPoint;

			// With more than one point, the last loop pass leaves endLoadPoint on the final point,
			// where the end pin goes.
			if(alLoadRouteGeoPointSize > 1){

				loadPaint = new Paint();
				loadPaint.setColor(Color.GREEN);
				loadPaint.setStyle(Style.STROKE);
				loadPaint.setStrokeWidth(5);

				for(int i=0 ; i < alLoadRouteGeoPointSize ; i++){
					loadGeoPoint = alLoadRouteGeoPoint.get(i);

					if(i != 0){
						endLoadPoint = new Point();
						projection.toPixels(loadGeoPoint,endLoadPoint);
						loadPath.lineTo(endLoadPoint.x, endLoadPoint.y);
					} else {
						startLoadPoint = new Point();
						projection.toPixels(loadGeoPoint,startLoadPoint);
						loadPath.moveTo(startLoadPoint.x, startLoadPoint.y);
						canvas.drawBitmap(StartMarker,startLoadPoint.x-32,startLoadPoint.y-44,loadPaint );
					}
				}

				canvas.drawBitmap(EndMarker,endLoadPoint.x-32,endLoadPoint.y-44,loadPaint );
				canvas.drawPath(loadPath,loadPaint);
			}

			Path gpxPath = new Path();
			gpxPath.reset();
	
			// Same scheme as the loaded route, in magenta for the imported GPX points.
			if(gpxGeoPointSize > 1 ){

				loadPaint = new Paint();
				loadPaint.setColor(Color.MAGENTA);
				loadPaint.setStyle(Style.STROKE);
				loadPaint.setStrokeWidth(5);

				for(int i=0 ; i < gpxGeoPointSize ; i++){
					loadGeoPoint = gpxGeoPoint.get(i);

					if(i != 0){
						endLoadPoint = new Point();
						projection.toPixels(loadGeoPoint,endLoadPoint);
						gpxPath.lineTo(endLoadPoint.x, endLoadPoint.y);
					} else {
						startLoadPoint = new Point();
						projection.toPixels(loadGeoPoint,startLoadPoint);
						gpxPath.moveTo(startLoadPoint.x, startLoadPoint.y);
						canvas.drawBitmap(StartMarker,startLoadPoint.x-32,startLoadPoint.y-44,loadPaint );
					}
				}

				canvas.drawBitmap(EndMarker,endLoadPoint.x-32,endLoadPoint.y-44,loadPaint );
				canvas.drawPath(gpxPath,loadPaint);
			}



			return true;
		}
	}

	@Override
	public void onLocationChanged(Location location) {

		// A fix is used only during a started trip and only once a previous fix exists. Speeds
		// come from TripView's static fields, not from this fix's own speed.
		if(location != null && isStart && beforeLocation != null){



			GeoPoint myLocationGeoPoint = locationUtil.getGeoPoint(location);
			mapOverlay.addCurrentGeoPoint(myLocationGeoPoint);
			String strMaxSpeed;
			String strAVGSpeed;
			String strSpeed;


			if(TripView.isKm){
				strMaxSpeed = String.format("%.0f", TripView.maxSpeed);
				strAVGSpeed = String.format("%.0f", avgSpeed);
				strSpeed = String.format("%.0f", TripView.currentSpeed);
			} else {
				strMaxSpeed = String.format("%.0f", TripView.maxSpeed * UnitConversions.KM_TO_MI);
				strAVGSpeed = String.format("%.0f", avgSpeed * UnitConversions.KM_TO_MI);
				strSpeed = String.format("%.0f", TripView.currentSpeed * UnitConversions.KM_TO_MI);
			}

			maxSpeedText.setText(strMaxSpeed);
			avgSpeedText.setText(strAVGSpeed);
			currentSpeedText.setText(strSpeed);


			if(isCenter){
				mapViewController.setCenter(myLocationGeoPoint);
			}

		}
		// Stored for every fix, including the ones skipped above.
		beforeLocation = location;
		// Runs on every fix, whether accepted or not, with TripView's current distanceForTwitter.
		TripView.livetwitterDistance(TripView.distanceForTwitter);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items come from R.menu.menu, and the return value is the superclass's.
		boolean value = super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu,menu);
		return value;
	}

	/**
	 * Unregisters GPS and finishes the screen. Callers start the next screen afterwards, because
	 * finish only schedules the close.
	 */
	private void stopListening(){
		locationManager.removeUpdates(this);
		this.finish();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu choice stops recentering. TRIP_VIEW only closes this screen, while the other
		// choices also open their own screen.
		isCenter = false;
		switch(item.getItemId()){
		case R.id.TRIP_VIEW :

			stopListening();
			break;
		case R.id.WORKOUT_VIEW :
			stopListening();
			Intent intent = new Intent(RouteView.this,CalendarView.class);
			startActivity(intent);
			break;

		case R.id.DATA_VIEW :
			stopListening();
			intent = new Intent(RouteView.this,DataView.class);
			startActivity(intent);
			break;
		case R.id.OPTION_VIEW :
			stopListening();
			intent = new Intent(RouteView.this,OptionView.class);
			startActivity(intent);
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
