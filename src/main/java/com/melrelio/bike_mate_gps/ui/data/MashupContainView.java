/*
 * Lists the recorded tracks from the trackInfo table, newest first, and sends the one the user
 * taps to the upload step. onCreate calls SetListItem, which reads the rows into m_RouteList and
 * binds them through RouteListAdapter. Tapping a row reads the saved login pair from the
 * MashupInfo CSV and writes it back with the chosen track id. It then opens MashupSendView with
 * that id. The adapter formats each row's distance, its elapsed time (split by getTimeParts) and
 * its date.
 */
package com.melrelio.bike_mate_gps.ui.data;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.BikeMateDBHelper;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.provider.io.WriteGpx;
import com.melrelio.bike_mate_gps.util.LocationUtil;

import java.io.IOException;
import java.util.ArrayList;

public class MashupContainView extends ListActivity {

	/**
	 * Holds the rows in query order (descending _id), so a list position indexes straight into
	 * this list in the click handler.
	 */
	protected ArrayList<RouteList> m_RouteList;
		
	/**
	 * Built at field initialization with the activity as context; SetListItem opens and closes a
	 * readable database through it on every call.
	 */
	private BikeMateDBHelper bikeMateDB = new BikeMateDBHelper(this);
	private SQLiteDatabase sqliteDB;
    private DatabaseManager dbManager;
	
    /**
     * Scratch array that getView overwrites for each row with {seconds, minutes, hours}.
     */
    private int[] part;
    private LocationUtil timeUtil;
	
	protected TextView RouteLimitText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mashup_contain_view);
		
		dbManager = new DatabaseManager(this);
		RouteLimitText = (TextView)findViewById(R.id.MashupContainLimitText);
		
		// Must run after RouteLimitText is looked up, because SetListItem writes the track count
		// into it.
		SetListItem();
		
		WriteGpx.resetSelectedRouteList();

		ListView lv = getListView();	
		lv.setTextFilterEnabled(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int trackId = 0;
				String loginId = "", loginPwd = "";
				
				// Credentials are taken only when the file holds exactly one record; otherwise
				// both stay empty strings and are written that way below.
				ArrayList<String[]> arr = WriteGpx.readCSVFiles("MashupInfo");
				if(arr.size() == 1){
					String[] strs = arr.get(0);
					loginId = strs[0];
					loginPwd = strs[1];
				}
				
				// The credentials are read before this call so they can be handed to
				// writeMashupInfo together with the selected track id.
				WriteGpx.overWriteFile("MashupInfo");
				
				
				
				try {
					// If writeMashupInfo throws, the error is only printed and MashupSendView
					// still opens with the id already read here.
					trackId = m_RouteList.get(position).getTrackId();
					WriteGpx.writeMashupInfo(loginId, loginPwd , trackId);

				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Intent mashupSendIntent = new Intent(MashupContainView.this, MashupSendView.class);
				// The track id travels as an int extra under the key "name".
				mashupSendIntent.putExtra("name",trackId);
				startActivity(mashupSendIntent);
			}
		});
		
		
		
	}
	
	
	public void SetPreference(int position) {
		SharedPreferences pref = getSharedPreferences("PrefName", MODE_PRIVATE);
		SharedPreferences.Editor editors = pref.edit();
		
		editors.putInt("key_m_nSelectRouteListItem", position);
		// commit writes the preference synchronously before returning.
		editors.commit();
	}
	
	  public void SetListItem() {
		  
		  
			sqliteDB = bikeMateDB.getReadableDatabase();
			
			// Column indexes are name 0, stopTime 1, totaldistance 2, totaltime 3, _id 4; the
			// RouteList constructor takes (name, distance, elapsed, date, id), so stopTime becomes
			// the row's date.
			Cursor c = sqliteDB.rawQuery("select name, stopTime, totaldistance, totaltime, _id from trackInfo order by _id desc", null);		

				m_RouteList = new ArrayList<RouteList>();
				while(c.moveToNext()){
					RouteList tempRouteList = new RouteList(c.getString(0), c.getFloat(2), c.getLong(3), c.getLong(1),c.getInt(4));
					
					m_RouteList.add(tempRouteList);

				}
				c.close();
			
			sqliteDB.close();

	    	RouteListAdapter m_RouteListAdapter = new RouteListAdapter(this, R.layout.route_list_row, m_RouteList);

			setListAdapter(m_RouteListAdapter);
			// Shows a label with the count from DatabaseManager.countTrack over a fixed maximum of
			// 30.
			RouteLimitText.setText("이동경로 데이터 " + dbManager.countTrack() + "/30");
	    }	
	  
	  /**
	   * Splits milliseconds into {seconds, minutes, hours}, with hours never wrapped at 24:
	   * 3,723,000 ms gives 3723 s, so parts[0]=3, tmp=62, parts[1]=2, parts[2]=1. A negative time
	   * recurses on its absolute value and negates every part, so -3,723,000 gives {-3, -2, -1}.
	   */
	  public static int[] getTimeParts(long time) { 
		    int[] parts;
		    if (time < 0) {
		    	parts = getTimeParts(-1 * time); 
			    parts[0] *= -1; 
			    parts[1] *= -1; 
			    parts[2] *= -1; 
		    }
		    else {
		    	parts = new int[3]; 
			    long seconds = time / 1000;
			    parts[0] = (int)(seconds % 60);//second 
			    int tmp = (int)(seconds / 60); 
			    parts[1] = tmp % 60; // minute 
			    parts[2] = tmp / 60; // hour
		    }
		    return parts; 
		}

	
	//Route List 한 row 를 나타내는 클래스
	class RouteList
	{
		private String RouteName;
		private float RouteDistance;
		private long RouteElapse;
		private long RouteDate;
		private int trackId;

		public RouteList (String _RouteName, float _RouteDistance, long _RouteElapse, long _RouteDate, int trackId)
		{
			RouteName = _RouteName;
			RouteDistance = _RouteDistance;
			RouteElapse = _RouteElapse;
			RouteDate = _RouteDate;					
			this.trackId = trackId;
		}
		
		public String GetRouteName ()
		{
			return RouteName;
		}
		
		public float GetRouteDistance ()
		{
			return RouteDistance;
		}

		public long GetRouteElapse ()
		{
			return RouteElapse;
		}
		
		public long GetRouteDate ()
		{
			return RouteDate;
		}
		public int getTrackId(){
			return trackId;
		}

	}
	
	/**
	 * Keeps its own reference to the same list it passes to ArrayAdapter, so both read the same
	 * rows.
	 */
	private class RouteListAdapter extends ArrayAdapter<RouteList>
	{
		private ArrayList<RouteList> items;

		public RouteListAdapter (Context context, int textViewResourceId, ArrayList<RouteList> items)
		{
			super (context, textViewResourceId, items);
			this.items = items;
		}
		
		//Route List 를 출력하는 레이아웃을 구성한다.
		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			  
			
			// A recycled row view is reused as is; a new one is inflated only when none is
			// supplied.
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate (R.layout.route_list_row, null);
			}
		

			RouteList hRouteList = items.get(position);
			
			
			if (hRouteList != null)
			{
				// RouteList 의 각 필드를 설정한다.
				TextView hRouteNameText = (TextView) v.findViewById (R.id.RouteNameText);
				TextView hRouteDistanceText = (TextView) v.findViewById (R.id.RouteDistanceText);
				TextView hRouteElapseText = (TextView) v.findViewById (R.id.RouteElapseText);
				TextView hRouteDateText = (TextView) v.findViewById (R.id.RouteDateText);
				
				if (hRouteNameText != null)
				{
					hRouteNameText.setText (hRouteList.GetRouteName());
				}	
				
				if (hRouteDistanceText != null)
				{
					// Distance is divided by 1000 and labelled km, so the stored value is read as
					// metres: 12345.6 shows as "12.346 km".
					String strDistance = String.format ("%.3f km", hRouteList.GetRouteDistance() / 1000f);
					hRouteDistanceText.setText (strDistance);
				}

				if (hRouteElapseText != null)
				{

					// totaltime is scaled by 1000 because getTimeParts expects milliseconds, so
					// the stored value is read as seconds. 3723 shows as "1 : 2 : 3"; there is no
					// zero padding, so 5 shows as "0 : 0 : 5".
					part = getTimeParts(hRouteList.GetRouteElapse() * 1000);
					String elsTime = part[2] + " : " + part[1] + " : " + part[0];
					
					hRouteElapseText.setText (elsTime);
				}
				
				if (hRouteDateText != null)
				{
					// A new LocationUtil is created for each row to format the stopTime value.
					timeUtil = new LocationUtil();
					String routeDate = timeUtil.getDateTime(hRouteList.GetRouteDate());
					hRouteDateText.setText (routeDate);
				}
								
			}
			return v;
		}
	}
}
