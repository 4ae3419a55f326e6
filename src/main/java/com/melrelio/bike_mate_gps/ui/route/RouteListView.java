/*
 * Shows the saved tracks from the trackInfo table as a scrollable list, along with a banner ad, a
 * workout count and device storage figures. Each of the four SetListItem methods runs the same
 * query with a different descending sort. Each then rebuilds m_RouteList and installs a fresh
 * RouteListAdapter over it, so the list and the adapter change together. The sort spinner picks
 * which loader runs. Tapping a row opens RouteListDetailView with that row's track id and name,
 * and a RESULT_OK return reloads the list by stopTime.
 */
package com.melrelio.bike_mate_gps.ui.route;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.BikeMateDBHelper;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.ui.TripView;
import com.melrelio.bike_mate_gps.util.LocationUtil;
import com.melrelio.bike_mate_gps.util.UnitConversions;
import com.melrelio.bike_mate_gps.util.Utility;

import java.util.ArrayList;
import java.util.Locale;

public class RouteListView extends ListActivity {
	protected ArrayList<String[]> LoadRouteHeaderList;
	/**
	 * Rows behind the adapter currently shown; click positions index straight into this list, so
	 * it is replaced only together with the adapter, as each loader does.
	 */
	private ArrayList<RouteList> m_RouteList;
	private LocationUtil timeUtil;
	/**
	 * Created during field initialisation with the activity as context; each loader opens a
	 * readable database from it and closes it again before returning.
	 */
	private BikeMateDBHelper bikeMateDB = new BikeMateDBHelper(this);
	private SQLiteDatabase sqliteDB;
	private DatabaseManager dbManager;
	private TextView countWorkout;
	private Spinner sortList;
	private TextView availabledimention;
	private TextView totaldemention;
	private ProgressBar stateBar;

	private AdView adView;
	/**
	 * Only one of the two ad views is created, chosen in onCreate by the device language, so
	 * onDestroy checks each for null.
	 */
	private net.daum.adam.publisher.AdView adView2;

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		setContentView(R.layout.route_list_view);
		// The decoded background is tiled in both directions rather than stretched, then set on
		// the root layout that also receives the ad.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.background_sd);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		LinearLayout layout = (LinearLayout) findViewById(R.id.lin);
		layout.setBackgroundDrawable(bitmapDrawable);

		// A Korean locale gets the adam banner and any other locale the AdMob banner; index 0 puts
		// either one above the layout's other children.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
			adView2 = new net.daum.adam.publisher.AdView(this);
			adView2.setClientId("YOUR_ADAM_CLIENT_ID");
			layout.addView(adView2, 0);
		} else {
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			layout.addView(adView, 0);
			adView.loadAd(new AdRequest());
		}
		dbManager = new DatabaseManager(this);

		ListView listView = this.getListView();

		listView.setTextFilterEnabled(true);
		countWorkout = (TextView) findViewById(R.id.countWorkout);
		// Appending an empty string turns the count into text; setText with a bare int would be
		// read as a string resource id.
		countWorkout.setText(dbManager.getTrackCount() + "");
		getRemainMemory();
		// The list is first filled in stopTime order, which matches spinner item 0.
		SetListItemDate();
		setSpinner();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(RouteListView.this,
						RouteListDetailView.class);
				// position comes from the list view and indexes the m_RouteList behind the adapter
				// now shown; request code 1 is the one onActivityResult checks.
				intent.putExtra("trackId",
						m_RouteList.get(position).getTrackId());
				intent.putExtra("oldTableName",
						m_RouteList.get(position).GetRouteName());
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Loads rows ordered by calorie, highest first. The cursor columns are name 0, stopTime 1,
	 * totaldistance 2, totaltime 3, _id 4 and calorie 5, and the RouteList constructor takes them
	 * as calorie, name, distance, time, stopTime, id.
	 */
	public void SetListItemCal() {
		sqliteDB = bikeMateDB.getReadableDatabase();
		Cursor c = sqliteDB
				.rawQuery(
						"select name, stopTime, totaldistance, totaltime, _id, calorie from trackInfo order by calorie desc",
						null);
		m_RouteList = new ArrayList<RouteList>();
		RouteList tempRouteList;
		// Each row becomes a RouteList before its name is checked, and only named rows are added,
		// so list positions skip unnamed tracks.
		while (c.moveToNext()) {
			tempRouteList = new RouteList(c.getInt(5), c.getString(0),
					c.getFloat(2), c.getInt(3), c.getLong(1), c.getInt(4));
			// 이름이 없는 행은 제외
			if (c.getString(0) != null) {
				m_RouteList.add(tempRouteList);
			}
		}
		// Cursor and database can be closed before the adapter is built because every value has
		// already been read into RouteList objects.
		c.close();
		sqliteDB.close();
		RouteListAdapter m_RouteListAdapter = new RouteListAdapter(this,
				R.layout.route_list_row_sharepart, m_RouteList);
		setListAdapter(m_RouteListAdapter);
	}

	/**
	 * Same query and row handling as SetListItemCal, ordered by totaltime, longest first.
	 */
	public void SetListItemTime() {
		sqliteDB = bikeMateDB.getReadableDatabase();
		Cursor c = sqliteDB
				.rawQuery(
						"select name, stopTime, totaldistance, totaltime, _id, calorie from trackInfo order by totaltime desc",
						null);
		m_RouteList = new ArrayList<RouteList>();
		RouteList tempRouteList;
		while (c.moveToNext()) {
			tempRouteList = new RouteList(c.getInt(5), c.getString(0),
					c.getFloat(2), c.getInt(3), c.getLong(1), c.getInt(4));
			// 이름이 없는 행은 제외
			if (c.getString(0) != null) {
				m_RouteList.add(tempRouteList);
			}
		}
		c.close();
		sqliteDB.close();
		RouteListAdapter m_RouteListAdapter = new RouteListAdapter(this,
				R.layout.route_list_row_sharepart, m_RouteList);
		setListAdapter(m_RouteListAdapter);
	}

	/**
	 * Same query and row handling, ordered by totaldistance, longest first.
	 */
	public void SetListItemDistance() {
		sqliteDB = bikeMateDB.getReadableDatabase();
		Cursor c = sqliteDB
				.rawQuery(
						"select name, stopTime, totaldistance, totaltime, _id, calorie from trackInfo order by totaldistance desc",
						null);
		m_RouteList = new ArrayList<RouteList>();
		RouteList tempRouteList;
		while (c.moveToNext()) {
			tempRouteList = new RouteList(c.getInt(5), c.getString(0),
					c.getFloat(2), c.getInt(3), c.getLong(1), c.getInt(4));
			// 이름이 없는 행은 제외
			if (c.getString(0) != null) {
				m_RouteList.add(tempRouteList);
			}
		}
		c.close();
		sqliteDB.close();
		RouteListAdapter m_RouteListAdapter = new RouteListAdapter(this,
				R.layout.route_list_row_sharepart, m_RouteList);
		setListAdapter(m_RouteListAdapter);
	}

	/* 시간 순으로 리스트중 선택한 아이템 */
	public void SetListItemDate() {

		// Ordered by stopTime descending, so the most recently finished track comes first;
		// onCreate, onActivityResult and spinner item 0 all load this order.
		sqliteDB = bikeMateDB.getReadableDatabase();
		Cursor c = sqliteDB
				.rawQuery(
						"select name, stopTime, totaldistance, totaltime, _id, calorie from trackInfo order by stopTime desc",
						null);
		m_RouteList = new ArrayList<RouteList>();
		RouteList tempRouteList;
		while (c.moveToNext()) {
			tempRouteList = new RouteList(c.getInt(5), c.getString(0),
					c.getFloat(2), c.getInt(3), c.getLong(1), c.getInt(4));
			// 이름이 없는 행은 제외
			if (c.getString(0) != null) {
				m_RouteList.add(tempRouteList);
			}
		}
		c.close();
		sqliteDB.close();
		RouteListAdapter m_RouteListAdapter = new RouteListAdapter(this,
				R.layout.route_list_row_sharepart, m_RouteList);
		setListAdapter(m_RouteListAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 상세 화면이 RESULT_OK로 돌아오면 리스트를 다시 읽는다.
		if (resultCode == RESULT_OK && requestCode == 1) {
			// Reloading picks up changes made on the detail screen, and always in stopTime order,
			// whatever sort the spinner was showing.
			SetListItemDate();
		}
	}

	/**
	 * Holds the display values of one trackInfo row; fields are set only by the constructor.
	 */
	class RouteList {
		private String RouteName;
		private float RouteDistance;
		private int RouteElapse;
		private long RouteDate;
		private int trackId;
		private int routeCal;

		/**
		 * Parameter order differs from field order: calorie comes first and the track id last.
		 */
		public RouteList(int _routeCal, String _RouteName,
				float _RouteDistance, int _RouteElapse, long _RouteDate,
				int trackId) {
			this.routeCal = _routeCal;
			this.RouteName = _RouteName;
			this.RouteDistance = _RouteDistance;
			this.RouteElapse = _RouteElapse;
			this.RouteDate = _RouteDate;
			this.trackId = trackId;
		}

		public int getRouteCal() {
			return this.routeCal;
		}

		public String GetRouteName() {
			return this.RouteName;
		}

		public float GetRouteDistance() {
			return this.RouteDistance;
		}

		public int GetRouteElapse() {
			return this.RouteElapse;
		}

		public long GetRouteDate() {
			return this.RouteDate;
		}

		public int getTrackId() {
			return trackId;
		}
	}

	/**
	 * Binds each RouteList to a route_list_row_sharepart row; items is the same list handed to the
	 * superclass.
	 */
	private class RouteListAdapter extends ArrayAdapter<RouteList> {

		private ArrayList<RouteList> items;

		public RouteListAdapter(Context context, int textViewResourceId,
								ArrayList<RouteList> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row offered by the list view is reused; a new one is inflated only when
			// none is offered.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.route_list_row_sharepart, null);
			}

			RouteList routeList = items.get(position);
			if (routeList != null) {
				TextView hRouteNameText = (TextView) view
						.findViewById(R.id.RouteNameText);
				TextView hRouteDistanceText = (TextView) view
						.findViewById(R.id.RouteDistanceText);
				TextView hRouteElapseText = (TextView) view
						.findViewById(R.id.RouteElapseText);
				TextView hRouteDateText = (TextView) view
						.findViewById(R.id.RouteDateText);
				TextView routeCal = (TextView) view.findViewById(R.id.routeCal);

				routeCal.setText(routeList.getRouteCal() + "Kcal");
				hRouteNameText.setText(routeList.GetRouteName());

				// totaldistance is treated as metres, so 12345.0 shows as 12.345 km, while the
				// miles branch scales the same kilometre value by KM_TO_MI. TripView.isKm is read
				// each time a row is bound.
				if (TripView.isKm)
					hRouteDistanceText.setText(String.format("%.3f km",
							routeList.GetRouteDistance() / 1000));
				else
					hRouteDistanceText.setText(String.format("%.3f mi",
							UnitConversions.KM_TO_MI * routeList.GetRouteDistance() / 1000));

				String elsTime = Utility.getElapseTimeString(routeList.GetRouteElapse());

				hRouteElapseText.setText(elsTime);
				// A new LocationUtil is made for every bound row and kept in the activity field;
				// it turns the stopTime value into the date text.
				timeUtil = new LocationUtil();
				String routeDate = timeUtil.getDateTime(routeList.GetRouteDate());
				hRouteDateText.setText(routeDate);
			}
			return view;
		}
	}

	/**
	 * Spinner positions map to loaders in sortList array order: 0 date, 1 distance, 2 time, 3
	 * calorie; any other position does nothing.
	 */
	public void setSpinner() {
		sortList = (Spinner)findViewById(R.id.sortList);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sortList, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortList.setAdapter(adapter);

		sortList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedItem, long arg3) {
				switch(selectedItem){
				case 0:
					SetListItemDate();
					break;
				case 1:
					SetListItemDistance();
					break;
				case 2:
					SetListItemTime();
					break;
				case 3:
					SetListItemCal();
					break;
				}

			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Reads statistics for the /data file system and fills the free and total megabyte labels plus
	 * a usage bar.
	 */
	public void getRemainMemory() {
		StatFs statIn = new StatFs("/data");
		// The cast to float before the multiply keeps block count times block size from overflowing
		// int; dividing by 1048576 gives megabytes, so 2621440 free blocks of 4096 bytes show as
		// 10,240.
		float	availableIn = (float) statIn.getFreeBlocks() * statIn.getBlockSize() / 1048576f ;

		availabledimention = (TextView)findViewById(R.id.availabledimention);
		availabledimention.setText(String.format("%,d", (int)availableIn));

		long blockSizeIn = statIn.getBlockSize();
		long blockCountIn = statIn.getBlockCount();
		// Here the product is a long and the division by 1048576 is integer division, so the total
		// is truncated before becoming a float: 3000000 blocks of 4096 bytes give 11718, not
		// 11718.75.
		float totalIn = blockSizeIn * blockCountIn / 1048576 ;

		totaldemention = (TextView)findViewById(R.id.totaldimention);
		totaldemention.setText(String.format("%,d", (int)totalIn));

		stateBar = (ProgressBar)findViewById(R.id.stateBar);
		// The bar counts blocks rather than bytes, so max and progress share a unit.
		stateBar.setMax(statIn.getBlockCount());
		// Progress is the count of blocks not available to the app, so a fuller disk shows a
		// longer bar.
		stateBar.setProgress(statIn.getBlockCount() - statIn.getAvailableBlocks());
	}
}
