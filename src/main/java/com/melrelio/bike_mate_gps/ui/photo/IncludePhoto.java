/*
 * Shows the photos attached to one track as rows of thumbnail, name and date, with an ad banner
 * above them. The track id comes in as the "trackId" intent extra. SetListItem reads it, fills the
 * count label from DatabaseManager, queries that track's photo rows, and rebuilds both m_PhotoList
 * and the adapter. It runs from onCreate and again from every onResume, so edits or deletions made
 * in the detail screen appear on return. Tapping a row starts PhotoListDetailView with that row's
 * photo id.
 */
package com.melrelio.bike_mate_gps.ui.photo;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.BikeMateDBHelper;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.util.LocationUtil;

import java.util.ArrayList;
import java.util.Locale;

public class IncludePhoto extends ListActivity
{
	/**
	 * Built when the field is initialised, with the activity as its context; each SetListItem call
	 * opens and closes a fresh readable database from it.
	 */
	private BikeMateDBHelper bikeMateDB = new BikeMateDBHelper(this);
	private SQLiteDatabase sqliteDB;
	/**
	 * Scratch field that the adapter overwrites for each row it binds, so it only ever holds the
	 * last bound item.
	 */
	private PhotoList photoList;
	private ArrayList<PhotoList> m_PhotoList;
	protected ArrayList<String[]> LoadPhotoHeaderList;
	private static final String FILE_PATH = "/data/data/com.melrelio.bike_mate_gps/ThumbPhoto";
	private Intent intent;
	private TextView trackCount;
	private DatabaseManager dbManager;
	private int trackId;
	private AdView adView;
	private net.daum.adam.publisher.AdView adView2;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only one banner exists per instance, chosen by locale in onCreate, so at most one of
		// these two branches does anything.
		if(adView != null)
		{
			adView.destroy();
		}
		if (adView2 != null)
		{
			adView2.destroy();
			adView2 = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.includephoto);
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.background_sd);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.lin);
        layout.setBackgroundDrawable(bitmapDrawable);

        // Korean locale shows the Daum Ad@m banner, all others AdMob
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko"))
		{
			System.out.println("ko");
			adView2 = new net.daum.adam.publisher.AdView(this);
			adView2.setClientId("YOUR_ADAM_CLIENT_ID");
			// Index 0 puts the banner above the views already in the layout.
			layout.addView(adView2, 0);
		}
		else
		{
			System.out.println("en");
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			layout.addView(adView, 0);
			adView.loadAd(new AdRequest());
		}
        
		dbManager = new DatabaseManager(this);
		// Fills the list before the click listener is attached; onResume follows onCreate and
		// calls it again.
		SetListItem();
		ListView listView = getListView();
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent photoListDetailView = new Intent(IncludePhoto.this, PhotoListDetailView.class);
				// position indexes m_PhotoList directly, which matches the rows because
				// SetListItem builds the adapter from that same list.
				photoListDetailView.putExtra("photoId", m_PhotoList.get(position).getPhotoId());
				startActivity(photoListDetailView);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SetListItem();
	}

	/**
	 * Reads the "trackId" extra each time, defaulting to 0 when it is absent, and replaces the
	 * list instead of appending to it.
	 */
	public void SetListItem()
	{
		intent = getIntent();
		trackId = intent.getIntExtra("trackId", 0);

		trackCount = (TextView) findViewById(R.id.trackCount);
		int count = dbManager.getTrackCount(trackId);
		
		trackCount.setText(Integer.toString(count));
		
		sqliteDB = bikeMateDB.getReadableDatabase();
		// The table name is built from the id: for trackId 7 the query joins Photo with Track7 on
		// Track7.PHOTO_ID and returns time, photo_name and _id, newest id first.
		Cursor c = sqliteDB.rawQuery("select Photo.time, photo_name , Photo._id from Photo, Track" 
				+ trackId	+ " where Photo._id = Track" + trackId + ".PHOTO_ID order by Photo._id desc;", null);
		m_PhotoList = new ArrayList<PhotoList>();

		while (c.moveToNext())
		{
			// The id is appended straight after the prefix, so id 12 gives .../ThumbPhoto12.jpeg.
			Uri photoUri = Uri.parse(FILE_PATH + c.getInt(2) + ".jpeg");
			// Column order follows the select: 0 is time, 1 is photo_name, 2 is _id.
			PhotoList tempPhotoList = new PhotoList(c.getString(1), c.getLong(0), photoUri, c.getInt(2));
			m_PhotoList.add(tempPhotoList);
		}
		c.close();
		sqliteDB.close();

		PhotoListAdapter m_PhotoListAdapter = new PhotoListAdapter(this, R.layout.photo_list_row, m_PhotoList);
		setListAdapter(m_PhotoListAdapter);
	}

	private class PhotoListAdapter extends ArrayAdapter<PhotoList>
	{
		private ArrayList<PhotoList> items;

		public PhotoListAdapter(Context context, int textViewResourceId, ArrayList<PhotoList> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			// Reuses a recycled row view when the list passes one and inflates photo_list_row only
			// when it does not.
			if (view == null)
			{
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.photo_list_row, null);
			}

			photoList = items.get(position);

			if (photoList != null)
			{
				TextView hPhotoNameText = (TextView) view.findViewById(R.id.PhotoNameText);
				TextView hPhotoDateText = (TextView) view.findViewById(R.id.PhotoDateText);
				ImageView hThumbNailPhotoImage = (ImageView)view.findViewById(R.id.ThumbNailPhotoImage);

				hThumbNailPhotoImage.setImageURI(photoList.getPhotoUri());
				hPhotoNameText.setText(photoList.getPhotoName());

				LocationUtil timeUtil = new LocationUtil();
				// The stored time is a long, which LocationUtil turns into the displayed text.
				String photoDate = timeUtil.getDateTimeNewVersion(photoList.getPhotoDate());

				hPhotoDateText.setText(photoDate);
			}
			return view;
		}
	}

	/**
	 * Holder for one row's name, time, thumbnail URI and database id, all set once in the
	 * constructor.
	 */
	class PhotoList
	{
		private String PhotoName;
		private long PhotoDate;
		private Uri photoUri;
		private int photoId;

		public PhotoList(String PhotoName, long PhotoDate, Uri photoUri, int photoId)
		{
			this.PhotoName = PhotoName;
			this.PhotoDate = PhotoDate;
			this.photoUri = photoUri;
			this.photoId = photoId;
		}

		public int getPhotoId()
		{
			return photoId;
		}

		public String getPhotoName()
		{
			return PhotoName;
		}

		public long getPhotoDate()
		{
			return PhotoDate;
		}

		public Uri getPhotoUri()
		{
			return photoUri;
		}

	}
}
