/*
 * Previews a just-taken photo with an editable name and comment, the capture time and the last GPS
 * fix, and stores it when the save button is pressed. The photo id is one more than checkPhotoId
 * returns, and the image is read from the app's Photo<id>.jpeg. Saving inserts a photo row and
 * links it to the current track while a trip runs. It then copies the image to external storage
 * for the gallery and closes the screen. Pressing back instead deletes the photo and thumbnail
 * files for that id.
 */
package com.melrelio.bike_mate_gps.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.ui.TripView;
import com.melrelio.bike_mate_gps.util.LocationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class PhotoSaveView extends Activity {
	
	/**
	 * Full-size photos are stored at this prefix plus the id and .jpeg; FILE_PATH_THUMB holds the
	 * thumbnails that PhotoListView shows.
	 */
	private static final String FILE_PATH = "/data/data/com.melrelio.bike_mate_gps/Photo";
	private static final String FILE_PATH_THUMB = "/data/data/com.melrelio.bike_mate_gps/ThumbPhoto";
	private Button hPhotoSaveButton;
	private EditText hPhotoNameTextEdit;
	private EditText hCommentTextEdit;
	private TextView hDateText;
	private TextView hLatitudeText;
	private TextView hLongitudeText;
	private LocationManager locationManager;
	private Bitmap bitmapImage;
	private Location location;
	/**
	 * Names every file this screen touches: the one previewed, the ones deleted on back and the
	 * one copied on save.
	 */
	private int photoId;
	/**
	 * Capture time in milliseconds, fixed when the screen opens and saved unchanged.
	 */
	private long time;
	private DatabaseManager dbManager;
	private ImageView hTempImageView;
	private AdView adView;
	private net.daum.adam.publisher.AdView  adView2;	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adView!=null){
			adView.destroy();
		}
		if(adView2!=null){
			adView2.destroy();
			adView2= null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_save_view);	
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.background_sd);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		LinearLayout layout = (LinearLayout) findViewById(R.id.lin);
		layout.setBackgroundDrawable(bitmapDrawable);
			
		 if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
			adView2 = new net.daum.adam.publisher.AdView(this);
			adView2.setClientId("YOUR_ADAM_CLIENT_ID");
			layout.addView(adView2, 0);
		} else {
			 adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			 layout.addView(adView, 0);
			 adView.loadAd(new AdRequest());
		}
		
		hPhotoNameTextEdit = (EditText) findViewById(R.id.PhotoNameEditText);
		hCommentTextEdit = (EditText) findViewById(R.id.CommentEditText);
		hDateText = (TextView) findViewById(R.id.DateText);
		hLatitudeText = (TextView) findViewById(R.id.LatitudeText);
		hLongitudeText = (TextView) findViewById(R.id.LongitudeText);
		hTempImageView = (ImageView)findViewById(R.id.PhotoTempImage);
		hPhotoSaveButton = (Button) findViewById(R.id.PhotoSaveButton);

		dbManager = new DatabaseManager(this);
		
		// Computed before any insert, so it names the image file expected for the photo being
		// added.
		photoId = dbManager.checkPhotoId()+1;
				
		Uri tempImage = Uri.parse(FILE_PATH+photoId+".jpeg");
		
		BitmapFactory.Options options= new BitmapFactory.Options();               
		options.inTempStorage=new byte[16*1024]; 
		
		// The Uri's string form is the plain path; decodeFile returns null if the file can't be
		// decoded, and the preview then stays empty.
		bitmapImage = BitmapFactory.decodeFile(tempImage.toString());
       
        hTempImageView.setImageBitmap(bitmapImage);
        
		// The default name uses the id, for example Photo12 for id 12.
		hPhotoNameTextEdit.setText("Photo"+photoId);
		hCommentTextEdit.setText("Comment");
		
		time = System.currentTimeMillis();
		LocationUtil timeUtil = new LocationUtil();
		String photoTime = timeUtil.getDateTime(time);
		hDateText.setText(photoTime);
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the cached GPS fix is read and no update is requested, so the position is whatever
		// the GPS provider last reported.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// With no fix, both fields show the unknown-location text, and the save handler stores 0
		// for both coordinates.
		if (location == null) {

			hLongitudeText.setText(getResources().getText(R.string.UnkownLoaction));
			hLatitudeText.setText(getResources().getText(R.string.UnkownLoaction));

		} else {

			hLongitudeText.setText(Double.toString(location.getLongitude()));
			hLatitudeText.setText(Double.toString(location.getLatitude()));
		}
		
		hPhotoSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Both ids are read again at click time; this photoId is computed the same way as
				// the field set in onCreate.
				int trackId = dbManager.checkTrackId();
				int photoId = dbManager.checkPhotoId()+1;
				double latitude,longitude;
				if (location == null) {

					longitude = 0;
					latitude = 0;

				} else {

					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
				
				String description = hCommentTextEdit.getText().toString();
				String photoName = hPhotoNameTextEdit.getText().toString();
				
				dbManager.insertPhotoTable(photoId, longitude, latitude, time, description, photoName);
				
				
				// The photo is tied to the track id from checkTrackId only while TripView reports
				// a trip in progress.
				if(TripView.isStart){
					dbManager.insertTrackPhoto(trackId, photoId);
				}
				
				// copyPhoto uses the field photoId, the same id whose file was previewed in
				// onCreate.
				copyPhoto();
			
				finish();
								
			}
		});
	}
	@Override
    public void onBackPressed() {
		    // Backing out discards the capture: both files for this id are deleted and no database
		    // row is written.
		    File photoFile = new File(FILE_PATH+photoId+".jpeg");
		       
		    File thumbPhotoFile = new File(FILE_PATH_THUMB+photoId+".jpeg");
		        
		    photoFile.delete();
		        
		    thumbPhotoFile.delete();
		        
		    finish();
		    
	}
	
	// Copies the saved photo to external storage so it shows up in the gallery.
	private void copyPhoto(){
		
		final String sourceImagePath = FILE_PATH+photoId+".jpeg";
        // For example, id 5 gives BikeMateGPS/Photo5.jpeg under the external storage root.
        final String destinationImagePath = Environment.getExternalStorageDirectory()+"/BikeMateGPS/Photo"+photoId+".jpeg";          
        
        File source          = new File(sourceImagePath);          
        File destination     = new File(destinationImagePath); 
       
        try {                   
                // If the source file is absent nothing is copied, but the media scan below still
                // runs.
                if (source.exists()) {                  	                	
                    // A single transferFrom call copies the whole file from offset 0; both files
                    // are closed even if it throws.
                    try (FileChannel src = new FileInputStream(source).getChannel();
                            FileChannel dst = new FileOutputStream(destination).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                }             
        } catch (Exception e) { 
        	        
        }
        // Runs whether or not the copy succeeded, since any exception from the copy is caught
        // above.
        mediaScanningExternalStorage();
		
	}
	
	/**
	 * Builds its path the same way as destinationImagePath in copyPhoto, so it scans the file that
	 * was copied.
	 */
	public void mediaScanningExternalStorage(){
		
		 // Asks the media scanner for the copied photo so that the gallery picks it up.
		 MediaScannerConnection.scanFile(this, new String[] { Environment.getExternalStorageDirectory()+"/BikeMateGPS/Photo"+photoId+".jpeg" }, null, null);
        
	}

}
