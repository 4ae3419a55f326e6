/*
 * Lists stored tracks from the trackInfo table and, when one is tapped, writes that track's points
 * on a worker thread to a GPX 1.0 file in BikeMateGPS/exportfiles on external storage. SetListItem
 * fills m_RouteList, whose indexes match list positions, and makeGPX uses the tapped entry's id to
 * query its Track table. The worker reports back through the handler, which shows a success or
 * error toast on the UI thread. The list query and the export each open and close their own
 * database connection.
 */
package com.melrelio.bike_mate_gps.ui.data;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.BikeMateDBHelper;
import com.melrelio.bike_mate_gps.ui.TripView;
import com.melrelio.bike_mate_gps.util.LocationUtil;
import com.melrelio.bike_mate_gps.util.UnitConversions;
import com.melrelio.bike_mate_gps.util.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GenerateGPXFile extends ListActivity{
	private SQLiteDatabase sqliteDB;

	/**
	 * Fixed when the activity is created; its yyyyMMdd form is appended to export file names.
	 */
	private Date today = new Date();
	private SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
	private int[] part;
	private FileWriter writer;
	private BufferedWriter out;
	private LocationUtil timeUtil;
	private ProgressDialog prodialog;
	private int resultFromList;
	private File path;
	private BikeMateDBHelper bikeMateDB = new BikeMateDBHelper(this);
	/** What 0 is a written file, what 1 a file that could not be written. */
	private Handler han = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An interrupted sleep leaves what 0, so a written file is still reported as a
			// success.
			Toast.makeText(GenerateGPXFile.this, getResources().getText(msg.what == 0 ? R.string.SuccessTransform : R.string.error), Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generategpxfile);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.background_sd);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT ,Shader.TileMode.REPEAT);
		LinearLayout layout = (LinearLayout)findViewById(R.id.lin);
		layout.setBackgroundDrawable(bitmapDrawable);
		
		SetListItem();
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Read by the worker thread in makeGPX to choose the track.
		resultFromList = position;
		
		prodialog = ProgressDialog.show(this,
				getResources().getText(R.string.alert_lable), getResources().getText(R.string.PleaseWait), true);
		new Thread(){
			
			@Override
			public void run() {
				super.run();
				int msg = 0;
				try {
					makeGPX();
					// Keeps the progress dialog up five seconds after writing.
					sleep(5000);
				} catch (IOException e) {
					// A file that could not be written whole is not left behind.
					path.delete();
					msg = 1;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				han.sendEmptyMessage(msg);
				prodialog.dismiss();
			}
		}.start();
	}

	public void SetListItem() {
		sqliteDB = bikeMateDB.getReadableDatabase();
		// Ordered by _id, so the list shows tracks in id order.
		Cursor c = sqliteDB.rawQuery("select name, stopTime, totaldistance, totaltime, _id, calorie from trackInfo order by _id", null);
		m_RouteList = new ArrayList<RouteList>();
		while (c.moveToNext()) {
			// Columns map as calorie, name, distance, total time, stop time and id, matching the
			// constructor's parameter order.
			RouteList tempRouteList = new RouteList(c.getInt(5), c.getString(0), c.getFloat(2), c.getLong(3), c.getLong(1), c.getInt(4));
			// Rows with a null name are left out, so list positions count only named tracks.
			if (c.getString(0)!=null) {
				m_RouteList.add(tempRouteList);
			}
		}
		
		c.close();
		sqliteDB.close();
		RouteListAdapter m_RouteListAdapter = new RouteListAdapter(GenerateGPXFile.this,
				R.layout.route_list_row_sharepart, m_RouteList);
		setListAdapter(m_RouteListAdapter);
	}
	
	void makeGPX() throws IOException {
		sqliteDB = bikeMateDB.getReadableDatabase();
		// Each track's points live in their own table named "Track" plus the id; rows with a null
		// latitude are skipped.
		Cursor c = sqliteDB.rawQuery("select latitude, longitude, altitude, time from Track"+m_RouteList.get(resultFromList).getTrackId()+" where latitude is not null", null);
		// A track named GPX12 gives "GPX12" followed by the eight-digit day and ".gpx", so
		// exporting the same track twice on one day reuses the name.
		path = new File(Environment.getExternalStorageDirectory()+"/BikeMateGPS/exportfiles/",
							m_RouteList.get(resultFromList).GetRouteName()+date.format(today)+".gpx");
		
		// Any write error reaches the caller; the cursor, the database and the file are closed
		// either way.
		try {
			// FileWriter truncates any existing file at that path.
			writer = new FileWriter(path);
			out = new BufferedWriter(writer);
			LocationUtil util = new LocationUtil();
			
			writeHeader();
			
			while(c.moveToNext())
			{
				// Each point is written with latitude, longitude and a time formatted by
				// getDateForGPX.
				out.write("<trkpt lat=\""
							+c.getDouble(0)
							+"\" lon=\""
							+c.getDouble(1)
							+"\">\n"+"<time>"
							+util.getDateForGPX(c.getLong(3))
							+"</time>\n"+"</trkpt>\n");
			}
			// Closes the trk, trkseg and gpx elements opened by writeHeader.
			out.write("</trkseg></trk></gpx>");
		} finally {
			c.close();
			sqliteDB.close();
			if (out != null)
				out.close();
		}
	}
	
	public void writeHeader() throws IOException
	{
		// Opens gpx, trk and trkseg; makeGPX must write the points and closing tags after this.
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx\n version=\"1.0\"\ncreator=\"GPS Logger\"\nxmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\nxmlns=\"http://www.topografix.com/GPX/1/0\"\nxsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\"><trk>\n<trkseg>\n");
	}
	
	private ArrayList<RouteList> m_RouteList;
	/**
	 * One trackInfo row: distance in metres, elapsed time in seconds and date as the stop time.
	 */
	class RouteList {
		private String RouteName;
		private float RouteDistance;
		private long RouteElapse;
		private long RouteDate;
		private int routeCal, trackId;
		
		public RouteList(int _routeCal, String _RouteName,
				float _RouteDistance, long _RouteElapse, long _RouteDate, int trackId) {
			this.routeCal = _routeCal;
			this.RouteName = _RouteName;
			this.RouteDistance = _RouteDistance;
			this.RouteElapse = _RouteElapse;
			this.RouteDate = _RouteDate;
			this.trackId = trackId;
		}

		public int getRouteCal() {
			return routeCal;
		}
		
		public String GetRouteName() {
			return RouteName;
		}

		public float GetRouteDistance() {
			return RouteDistance;
		}

		public long GetRouteElapse() {
			return RouteElapse;
		}

		public long GetRouteDate() {
			return RouteDate;
		}
		
		public int getTrackId() {
			return trackId;
		}
	}

	private class RouteListAdapter extends ArrayAdapter<RouteList> {
		private ArrayList<RouteList> items;

		public RouteListAdapter(Context context, int textViewResourceId,
				ArrayList<RouteList> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row view is reused and only inflated when none is given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.route_list_row_sharepart, null);
			}
			RouteList routeList = items.get(position);
			if (routeList != null) {
				TextView hRouteNameText, hRouteDistanceText, hRouteElapseText, hRouteDateText;
				hRouteNameText = (TextView) v.findViewById(R.id.RouteNameText);
				hRouteDistanceText = (TextView) v.findViewById(R.id.RouteDistanceText);
				hRouteElapseText = (TextView) v.findViewById(R.id.RouteElapseText);
				hRouteDateText = (TextView) v.findViewById(R.id.RouteDateText);				
				TextView routeCal = (TextView) v.findViewById(R.id.routeCal);
				routeCal.setText(routeList.getRouteCal()+"Kcal");
				
				hRouteNameText.setText(routeList.GetRouteName());
				// TripView.isKm is read each time a row is drawn, so rows follow the current unit
				// setting.
				if(TripView.isKm){
					hRouteDistanceText.setText(
							String.format("%.3f km",
									routeList.GetRouteDistance() / 1000));
				}else{
					hRouteDistanceText.setText(
							String.format("%.3f mi",
									routeList.GetRouteDistance() * UnitConversions.KM_TO_MI / 1000 ));
				}
				// Elapsed seconds are converted to milliseconds for getTimeParts, and the parts
				// are printed from index 2 down to 0, joined by colons.
				part = Utility.getTimeParts(routeList.GetRouteElapse() * 1000);

				String elsTime = "";
				elsTime += Utility.pad(part[2]) + ":";
				elsTime += Utility.pad(part[1]) + ":";
				elsTime += Utility.pad(part[0]);
				
				hRouteElapseText.setText(elsTime);
				timeUtil = new LocationUtil();
				// The date shown is the track's stop time, formatted as in the GPX file.
				String routeDate = timeUtil.getDateForGPX(routeList.GetRouteDate());
				hRouteDateText.setText(routeDate);
			}
			return v;
		}
	}
}
