/*
 * Lists the .gpx files in the BikeMateGPS/importfiles folder on external storage. When one is
 * tapped, it imports that file as a new track on a worker thread. The thread parses the track
 * points and stores each one, with its step distance, in a new per-track point table. It then
 * stores a summary row of time, distance, speed, calories and bounds, or removes both if any step
 * throws. Parse state lives in fields that are reset on each tap. The result returns to the UI
 * thread through the handler: what 0 opens RouteView with the points, and what 1 shows an error
 * dialog.
 */
package com.melrelio.bike_mate_gps.ui.data;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.ui.RouteView;
import com.melrelio.bike_mate_gps.vo.TrackInfo;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GPXFileImport extends ListActivity{
	private SharedPreferences preference;
	private Intent intent;
	private DatabaseManager dbManager;
	private ProgressDialog prodialog;
	/**
	 * Only timestamps ending in Z with no fractional seconds parse, read as the UTC time they are;
	 * "2012-05-01T10:00:00.5Z" throws ParseException, which fails the import.
	 */
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Backs fileList; the adapter reads this list, so names appended to it appear in the list.
	 */
	private List<String> files = new ArrayList<String>(); 
	private ArrayAdapter<String> fileList = null;
	private String gpxfile;
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there even though the
	 * worker thread sends the message.
	 */
	private Handler han = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				gpxErrorDialog();
			}else if(msg.what == 0){
				intent = new Intent(GPXFileImport.this, RouteView.class);
				intent.putExtra("alLocation", alLocation);
				startActivity(intent);
			}
		}
	};

	/**
	 * Written by the worker thread and read by the handler after message 0 arrives.
	 */
	private ArrayList<Location> alLocation;
	private Location currentLocation;
	private Location beforeLocation;
	private double lat, lon, alt;
	/**
	 * Reset before each import, so bounds never carry over from an earlier file.
	 */
	private double minLat, minLon, minAlt;
	private double maxLat, maxLon, maxAlt;
	/**
	 * Metres, summed from step distances by the worker thread.
	 */
	private float totalDistance = 0;
	/**
	 * Id of the track being imported; it names the point table and the summary row.
	 */
	private int trackId;
	
	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only one of the two ad views is created, depending on locale, so each is null-checked.
		if(adView != null)
			adView.destroy();
		if(adView2 != null){
			adView2.destroy();
			adView2 = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_sdcard_folder_import);
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.background_sd);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT ,Shader.TileMode.REPEAT);
		LinearLayout layout = (LinearLayout)findViewById(R.id.lin);
		layout.setBackgroundDrawable(bitmapDrawable);
		// A Korean locale gets the Daum ad and any other gets AdMob; either is added at index 0,
		// so it sits above the file list.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("ko")){
			adView2 = new net.daum.adam.publisher.AdView (this);
			adView2.setClientId("YOUR_ADAM_CLIENT_ID");
			layout.addView (adView2, 0);
		}else{
			adView  = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			layout.addView (adView, 0);
			adView.loadAd(new AdRequest());
		}
		updateFiles();
	}
	
	public void updateFiles()
	{
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root,"/BikeMateGPS/importfiles/");
		if(root.exists() && dir.exists())
		{
			fileList = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_checked, files);
			// If the folder has no .gpx files, no adapter is set and the list stays empty.
			if(dir.listFiles(new Myfilter()).length > 0)
			{
				for(File file: dir.listFiles(new Myfilter()))
				{
					files.add(file.getName());
				}
				setListAdapter(fileList);
			}
		}
	}

	public int getCalorie() {
		// For weight 60 and 10000 m: 0.0052 × 60 × 10000 × 60 × 0.001 = 187.2, returned as 187.
		float calorie = (float) (0.0052 * preference.getInt("weight", 60) * totalDistance * 60 * 0.001);
		return (int)calorie;
	}
	
	private net.daum.adam.publisher.AdView adView2;
	private com.google.ads.AdView adView;
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);		
		// Only the file name is kept; getEventsFromAnXMLfile rebuilds the full path from it.
		gpxfile = l.getItemAtPosition(position).toString();
		prodialog = ProgressDialog.show(this,
				getResources().getText(R.string.alert_lable), getResources().getText(R.string.PleaseWait), true);
		dbManager = new DatabaseManager(this);
		// The new id is one above what checkTrackId returns, and its point table exists before the
		// thread starts inserting into it.
		trackId = dbManager.checkTrackId() + 1;
		dbManager.creatTrackPointTable(trackId);
		
		totalDistance = 0;
		// Starting min at MAX_VALUE and max at -MAX_VALUE lets the first point replace both.
		minAlt = Double.MAX_VALUE; minLon = Double.MAX_VALUE; minLat = Double.MAX_VALUE; 
		maxAlt = -Double.MAX_VALUE; maxLon = -Double.MAX_VALUE; maxLat = -Double.MAX_VALUE; 
		
		new Thread(){
			public void run() {
				super.run();
				int msg = 0;
				double calorie = 0;
				try{
					// A file with no trkpt gives an empty list, so get(0) throws
					// IndexOutOfBoundsException and the catch rolls the track back.
					alLocation = getEventsFromAnXMLfile();
					int alLocationSize = alLocation.size();
					// Start and stop are the first and last points' times in milliseconds, taken
					// in file order.
					long startTime = alLocation.get(0).getTime();
					long stopTime = alLocation.get(alLocationSize-1).getTime();
					// Divided in long before the cast, so long spans do not overflow int.
					int elapseTime = (int) ((stopTime - startTime)/1000);
					
					
					// The first point is its own previous point, so its distance is 0.
					for (int i=0; i<alLocationSize; i++) {
						
						beforeLocation = alLocation.get(Math.max(i-1, 0));
						currentLocation = alLocation.get(i);
						// distanceTo gives metres between the two points.
						float distance = currentLocation.distanceTo(beforeLocation);
						totalDistance += distance;
					
						alt = currentLocation.getAltitude(); 
						lon = currentLocation.getLongitude();            
						lat = currentLocation.getLatitude();

						minAlt = (minAlt < alt)? minAlt : alt ;
						minLon = (minLon < lon)? minLon : lon ;
						minLat = (minLat < lat)? minLat : lat ;
						maxAlt = (maxAlt < alt)? alt : maxAlt ;
						maxLon = (maxLon < lon)? lon : maxLon ;
						maxLat = (maxLat < lat)? lat : maxLat ;
						
						// Each point is stored with its own step distance, not the running total.
						dbManager.insertTrackPoint(currentLocation, 0, trackId, distance);
					}
						
					// Metres per second times 3.6 gives km/h; 10000 m over 2000 s is 5 m/s, or 18
					// km/h.
					float avgSpeed = totalDistance / elapseTime;
					avgSpeed = (float) (avgSpeed * 3.6);
					int weight = preference.getInt("weight", 60);
					calorie = 0.0052 * weight * totalDistance * 60 * 0.001;
					
					TrackInfo trackInfo = new TrackInfo(0, (int)calorie, "GPX"+trackId, "", elapseTime , startTime , stopTime ,
											totalDistance,  0, (float)minAlt, (float)maxAlt, 0 , avgSpeed ,
											minLat, maxLat, minLon, maxLon);
					
					dbManager.insertTrackInfo(trackInfo, 1);
					// The sleep is inside the try, so an interrupt also rolls the track back.
					sleep(5000);
				} catch (Exception e) {
					// Any failure removes both the summary row and the point table, so no
					// half-imported track remains.
					dbManager.deleteTrackinfo(trackId);
					dbManager.dropTrackPoint(trackId);
					msg = 1;
				}
				// The message is sent before the dialog is dismissed; the handler acts on it once
				// the UI thread takes it.
				han.sendEmptyMessage(msg);
				prodialog.dismiss();
			}
		}.start();
	}
	
	/**
	 * A file that cannot be read or parsed whole throws, so the caller fails the import instead of
	 * saving the points read so far.
	 */
	private ArrayList<Location> getEventsFromAnXMLfile() throws XmlPullParserException, IOException, ParseException {
		// Opened before the try, so if opening fails there is nothing to close and the exception
		// reaches the caller.
		FileReader reader = new FileReader(Environment
        		.getExternalStorageDirectory()+"/BikeMateGPS/importfiles/"+ gpxfile);
		try {    
			// Replaces the field's list, so points from an earlier import are not kept.
			alLocation = new ArrayList<Location>();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so "trkpt" matches despite the
            // GPX default namespace.
            factory.setNamespaceAware(true);
            XmlPullParser xrp = factory.newPullParser();
            xrp.setInput(reader);
            
            int eventType = xrp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                    if(eventType == XmlPullParser.START_TAG){
                            // Only trkpt elements are read; any other element is passed over by
                            // the loop.
                            if(xrp.getName().equals("trkpt")) {
                            	
                            	// A trkpt with no lat or lon attribute passes null to parseDouble,
                            	// which throws NullPointerException and fails the import.
                            	Location location = new Location("");               	
                            	// lat and lon are taken by name, in whichever order the file has them.
                            	location.setLatitude(Double.parseDouble(xrp.getAttributeValue(null, "lat")));
                            	location.setLongitude(Double.parseDouble(xrp.getAttributeValue(null, "lon")));
                            	
                            	// nextTag skips any whitespace after the opening tag to the first
                            	// child tag; it throws if other content is found.
                            	xrp.nextTag();
                            	// Only an ele that is the first child tag is read; if time comes
                            	// first, ele is skipped but time is still read.
                            	if(xrp.getName().equals("ele")) {
                            		
                            		// nextText returns the element's text and leaves the parser on
                            		// the closing ele tag, so nextTag then moves to the next
                            		// child.
                            		location.setAltitude(Double.parseDouble(xrp.nextText()));
                            		
                            		xrp.nextTag();
                            	}
                            		
                            	// A point without a time child keeps the Location's default time.
                            	if(xrp.getName().equals("time")) {
                            		
                            		Date time = TIME_FORMAT.parse(xrp.nextText());
                            		location.setTime(time.getTime());
                            	}
                            	
                            	alLocation.add(location);
                            }
                    }
                    // Continues from wherever nextTag or nextText left the parser, so children
                    // already consumed are not seen again.
                    eventType = xrp.next();
            }
			} finally {
			reader.close();
		}
			return alLocation;
	}

	/**
	 * The OK button only closes the dialog; the user stays on the file list.
	 */
	private void gpxErrorDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getText(R.string.alert_lable));
		alert.setMessage(getResources().getString(R.string.gpxErrorMsg));
		alert.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}
	
	class Myfilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String filename) {			
			// The match is case-sensitive, so "TRACK.GPX" is not listed.
			return (filename.endsWith(".gpx"));
		}		
	}	
}
