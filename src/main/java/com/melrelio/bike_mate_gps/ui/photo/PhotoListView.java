/*
 * Lists the saved photos newest first, each row showing a thumbnail, a name and a formatted time,
 * with a photo count and a storage gauge. onCreate sets a tiled background and an ad banner that
 * depends on the locale. It then calls SetListItem, which reads the photo table into m_PhotoList
 * and binds it through PhotoListAdapter, and getRemainMemory, which fills the storage views.
 * Tapping a row opens PhotoListDetailView for that photo id with request code 1. A RESULT_OK reply
 * rebuilds the list and the count from the database.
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
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class PhotoListView extends ListActivity {
	
	protected ArrayList<String[]> LoadPhotoHeaderList;
	protected TextView PhotoLimitText;
	private TextView countWorkout;
	private ArrayList<PhotoList> m_PhotoList;
	/**
	 * Holds the entry most recently bound by the adapter's getView, which overwrites it on every
	 * call.
	 */
	private PhotoList photoList;	
	private TextView availabledimention;
	private TextView totaldemention;
	private ProgressBar stateBar;
	private AdView adView;
	private net.daum.adam.publisher.AdView  adView2;
	private DatabaseManager dbManager;
	
	/**
	 * Uses the activity as its context; each SetListItem call opens a readable database from it
	 * and closes it again.
	 */
	private BikeMateDBHelper bikeMateDB = new BikeMateDBHelper(this);
	private SQLiteDatabase sqliteDB;
	/**
	 * Thumbnail paths append the photo id and .jpeg directly to this prefix, so id 42 gives
	 * ThumbPhoto42.jpeg.
	 */
	static final String FILE_PATH =	"/data/data/com.melrelio.bike_mate_gps/ThumbPhoto";	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate creates only one of the two banners, so each is null-checked before it is
		// released.
		if(adView!=null){
			adView.destroy();
		}
		if(adView2!=null){
			adView2.destroy();
			adView2= null;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photo_list_view);
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.background_sd);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		
		// Repeat tiling on both axes makes the small background image fill the layout as a
		// pattern.
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		LinearLayout layout = (LinearLayout) findViewById(R.id.lin);
		layout.setBackgroundDrawable(bitmapDrawable);
			
		 // Korean-language devices get the Daum ad view and all others an AdMob banner; index 0
		 // puts the banner before the layout's existing children.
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
		countWorkout = (TextView)findViewById(R.id.countWorkout);	
		// Appending an empty string turns the count into text, because setText with a plain int
		// would be read as a string resource id.
		countWorkout.setText(dbManager.getPhotoCount()+"");
	
		SetListItem();
		getRemainMemory();
		
		ListView listView = getListView();
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					                       int position, long id) {
				
				Intent photoListDetailView = new Intent(PhotoListView.this,PhotoListDetailView.class);
				
				// The adapter's rows follow m_PhotoList order, so the position selects the tapped
				// photo, and the detail screen receives its database id.
				photoListDetailView.putExtra("photoId", m_PhotoList.get(position).getPhotoId());
				
				// Request code 1 is the one onActivityResult answers by reloading.
				startActivityForResult(photoListDetailView,1);
				
			}
		});
	}
	
	public void SetListItem(){		
	                                 	
		sqliteDB = bikeMateDB.getReadableDatabase();       
        
		// The column indexes used below follow this select order: 0 is time, 1 is photo_name and 2
		// is _id. Descending _id puts the newest photo first.
		Cursor c =  sqliteDB.rawQuery("select time, photo_name , _id from photo order by _id desc;", null);
         
        // A new list replaces the old one on every call, so a reload shows the table exactly as it
        // is now.
        m_PhotoList =new ArrayList<PhotoList>();        
        while(c.moveToNext()) {     
        	
        	Uri photoUri = Uri.parse(FILE_PATH+c.getInt(2)+".jpeg");
	    
        	PhotoList tempPhotoList = new PhotoList(c.getString(1),c.getLong(0),photoUri,c.getInt(2));
        	
            m_PhotoList.add(tempPhotoList);
        	
    	}
        c.close();      
		// Cursor and database are closed before binding, so the adapter works only from the
		// in-memory list.
		sqliteDB.close();
		   
		PhotoListAdapter m_PhotoListAdapter = new PhotoListAdapter(this, R.layout.photo_list_row,m_PhotoList);

		setListAdapter(m_PhotoListAdapter);
	    
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves the list and the count as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: {

				SetListItem();
				countWorkout.setText(dbManager.getPhotoCount()+"");
			}
				break;

			default:
				break;
			}
		}
	}
	
	// Shows free and total space of internal plus external storage in MB.
	public void getRemainMemory(){
		
		StatFs statIn = new StatFs("/data");
		// Free bytes are divided by 1048576 in float to give megabytes; for example, 250000 free
		// blocks of 4096 bytes give about 976.6 MB.
		float availableIn = (float)statIn.getFreeBlocks() * statIn.getBlockSize()/1048576.0f;
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		float bytesAvailable = (float)stat.getFreeBlocks() * stat.getBlockSize();
		
		availabledimention = (TextView) findViewById(R.id.availabledimention);	
		// Internal and external free megabytes are summed, truncated to a whole number and
		// formatted with the locale's grouping separator, so 976.6 + 1500.2 shows as 2,476.
		availabledimention.setText(String.format("%,d",(int)(bytesAvailable/1048576.0f+availableIn)));
		
		long blockSizeIn = statIn.getBlockSize();
		// Block count times block size is a long, so the division truncates to whole megabytes
		// before it becomes a float; 262144 blocks of 4096 bytes give 1024.
		float totalIn = (statIn.getBlockCount() * blockSizeIn/1048576);

		totaldemention = (TextView) findViewById(R.id.totaldimention);		
		long blockSize = stat.getBlockSize();
		float total = (stat.getBlockCount() * blockSize/1048576);
		totaldemention.setText(String.format("%,d",(int)(total+totalIn)));
		
		stateBar = (ProgressBar) findViewById(R.id.stateBar);
		// The bar counts blocks: its maximum is the combined block count and its progress is the
		// blocks not available on either volume.
		stateBar.setMax(stat.getBlockCount()+statIn.getBlockCount());
		stateBar.setProgress((stat.getBlockCount()+statIn.getBlockCount())-(stat.getAvailableBlocks()+statIn.getAvailableBlocks()));
		
	}
	
	/**
	 * Record of one photo row: name, time in milliseconds, thumbnail URI and database id, with no
	 * setters after construction.
	 */
	class PhotoList {
		
		public PhotoList(String PhotoName,long PhotoDate,Uri photoUri,int photoId){
			
			this.PhotoName = PhotoName;
			this.PhotoDate = PhotoDate;
			this.photoUri = photoUri;
			this.photoId = photoId;
		}
		
		private String PhotoName;
		private long PhotoDate;		
		private Uri photoUri;
		private int photoId;
		
		public int getPhotoId(){
			
			return photoId;
		}
		public String getPhotoName() {
			
			return PhotoName;
		}

		public long getPhotoDate() {
	
			return PhotoDate;
		}
		public Uri getPhotoUri() {
			
			return photoUri;
		}

	}
	private class PhotoListAdapter extends ArrayAdapter<PhotoList> {

		private ArrayList<PhotoList> items;

		public PhotoListAdapter(Context context, int textViewResourceId,ArrayList<PhotoList> items) {
		    
			super(context, textViewResourceId, items);
			
			this.items = items;
			
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
					
			View view =	convertView;	   
			
			// convertView is a recycled row during scrolling, and inflating only when it is null
			// avoids building a new view for every row.
			if (view == null) {
			        
				LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				        
				view = inflater.inflate(R.layout.photo_list_row, null);
			}
			  
			photoList = items.get(position);
			  
			if (photoList !=null) {          
				
				TextView hPhotoNameText = (TextView) view.findViewById(R.id.PhotoNameText);      
				TextView hPhotoDateText = (TextView) view.findViewById(R.id.PhotoDateText);           
				ImageView hThumbNailPhotoImage = (ImageView) view.findViewById(R.id.ThumbNailPhotoImage);    
				
				// The thumbnail is loaded from its file path each time the row is bound.
				hThumbNailPhotoImage.setImageURI(photoList.getPhotoUri());
				
				hPhotoNameText.setText(photoList.getPhotoName());	
				LocationUtil timeUtil = new LocationUtil();                          
				// LocationUtil turns the stored millisecond time into the display string.
				String photoDate = timeUtil.getDateTime(photoList.getPhotoDate());
				hPhotoDateText.setText(photoDate);		
			}
			  
			return view;	        
				
		}
	}

}
