/*
 * Shows and edits one photo record: its picture, name, comment, coordinates and time, with an ad
 * banner above. onCreate binds the views. SetPhotoDataText then loads the row for the "photoId"
 * extra and sets the photoId field, which the image path and both buttons depend on. Save writes
 * the name and comment back through DatabaseManager, and Delete removes the row and both image
 * files; each finishes with RESULT_OK. The static overWriteFile and fileRename helpers work on
 * names inside the FILE_PATH directory and share the oldFileName captured at load.
 */
package com.melrelio.bike_mate_gps.ui.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.melrelio.bike_mate_gps.provider.io.BikeMateDBHelper;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.ui.TripView;
import com.melrelio.bike_mate_gps.util.LocationUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class PhotoListDetailView extends Activity
{	
	private BikeMateDBHelper bikeMateDB;
	private SQLiteDatabase sqliteDB;
	private ImageView hSelectedPhotoView;
	private Button hDeleteButton, hSaveButton;
	private TextView hLatitudeText, hLongitudeText, hDateText; 
	private EditText hPhotoNameEditText, hCommentEditText;
	private Intent intent;
	private Bitmap bitmapImage;
	private DatabaseManager dbManager;
	private int photoId;
	static final String FILE_PATH_THUMB = "/data/data/com.melrelio.bike_mate_gps/ThumbPhoto";
	static final String FILE_PATH = "/data/data/com.melrelio.bike_mate_gps/Photo";
	protected SharedPreferences preference;
	/**
	 * Static, so every instance and overWriteFile share it; it holds the name in the edit field
	 * right after the last load.
	 */
	private static String oldFileName;
	private AdView adView;
	private net.daum.adam.publisher.AdView adView2;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// At most one banner was created in onCreate, chosen by locale.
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
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView (R.layout.photo_list_detail_view);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.background_sd);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.lin);
        layout.setBackgroundDrawable(bitmapDrawable);
        
        // Korean locale shows the Daum Ad@m banner, all others AdMob
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko"))
		{
        	adView2 = new net.daum.adam.publisher.AdView(this);
        	adView2.setClientId("YOUR_ADAM_CLIENT_ID");
        	layout.addView(adView2, 0);
		}
		else
		{
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			layout.addView(adView, 0);
			adView.loadAd(new AdRequest());
		}

		intent = getIntent();
		bikeMateDB = new BikeMateDBHelper(this);
		dbManager = new DatabaseManager(this);

		hPhotoNameEditText = (EditText) findViewById(R.id.PhotoNameEditText);
		hCommentEditText = (EditText) findViewById(R.id.CommentEditText);
		hSelectedPhotoView = (ImageView) findViewById(R.id.SelectedPhotoView);
		hLatitudeText = (TextView) findViewById(R.id.LatitudeText);
		hLongitudeText = (TextView) findViewById(R.id.LongitudeText);
		hDateText = (TextView) findViewById(R.id.DateText);
		hDeleteButton = (Button) findViewById(R.id.PhotoDeleteButton);
		hSaveButton = (Button) findViewById(R.id.PhotoSaveButton);

		// Must come after the findViewById calls above, because it writes into those views, and
		// before the path below, because it sets photoId.
		SetPhotoDataText();
		
		// The id follows the prefix directly, so id 12 gives .../Photo12.jpeg; if no row matched,
		// photoId keeps its default of 0.
		Uri selectedPath = Uri.parse(FILE_PATH + photoId + ".jpeg");

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = new byte[16 * 1024];

		// decodeFile returns null when the file cannot be decoded, and that leaves the ImageView
		// empty.
		bitmapImage = BitmapFactory.decodeFile(selectedPath.toString());
		hSelectedPhotoView.setImageBitmap(bitmapImage);
				
		hDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Photos cannot be deleted while a trip is being recorded
				if (TripView.isStart)
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(PhotoListDetailView.this);
					alert.setTitle(getResources().getText(R.string.alert_lable));
					alert.setMessage(getResources().getText(R.string.cannotDeletePhoto));
					// The listener body is empty, so the button only dismisses the dialog.
					alert.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					alert.show();
				}
				else
				{
					// The row is removed before the files; the return values of the file deletions
					// are not checked, so a missing file still leads to finish.
					dbManager.deletePhoto(photoId);

					// The photo and its thumbnail are stored under the id, as the image shown above.
					File photoFile = new File(FILE_PATH + photoId + ".jpeg");
					photoFile.delete();
					File thumbPhotoFile = new File(FILE_PATH_THUMB + photoId + ".jpeg");
					thumbPhotoFile.delete();

					// Returns the launching intent as the result data.
					setResult(RESULT_OK, getIntent());
					finish();
				}
			}
		});
		
		hSaveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				String photo_name = hPhotoNameEditText.getText().toString();
				String description = hCommentEditText.getText().toString();

				// Saves the edited name and comment for this id; RESULT_OK has the list reload.
				dbManager.updatePhoto(photo_name, description, photoId);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}

	/**
	 * Reads the "photoId" extra, which is 0 when absent. With no matching row the loop body never
	 * runs, and the views and photoId keep whatever they held.
	 */
	public void SetPhotoDataText()
	{
		sqliteDB = bikeMateDB.getReadableDatabase();
		int intentPhotoId = intent.getIntExtra("photoId", 0);
		
		Cursor c = sqliteDB.rawQuery("select longitude, latitude, time, description, photo_name, _id from photo where _id =" + intentPhotoId, null);
		
		while (c.moveToNext()) {
			photoId = c.getInt(5);
			hPhotoNameEditText.setText(c.getString(4));
			hCommentEditText.setText(c.getString(3));
			// Appending to an empty string turns the double into decimal text; latitude comes from
			// column 1 and longitude from column 0.
			hLatitudeText.setText(""+c.getDouble(1));
			hLongitudeText.setText(""+c.getDouble(0));

			LocationUtil timeUtil = new LocationUtil();
			String photoDate = timeUtil.getDateTimeNewVersion(c.getLong(2));
			hDateText.setText(photoDate);
		}

		// Read back from the edit field after it is filled, so it is the stored name, or the
		// field's existing text if no row matched.
		oldFileName = hPhotoNameEditText.getText().toString();
		c.close();
		sqliteDB.close();
	}

	/**
	 * Creates or truncates the file sFileName inside the FILE_PATH directory and leaves it empty,
	 * then deletes oldFileName plus ".jpeg" there. An IOException skips the deletion and is
	 * swallowed.
	 */
	public static void overWriteFile(String sFileName)
	{
		try
		{
			File gpxfile = new File(FILE_PATH, sFileName);

			FileWriter gpxwriter = new FileWriter(gpxfile);
			BufferedWriter out = new BufferedWriter(gpxwriter);

			out.append("");
			out.close();

			File photoFile = new File(FILE_PATH, oldFileName + ".jpeg");
			photoFile.delete();
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 * Renames oldFile.jpeg to newFile.jpeg in the same directory, then passes the bare old name to
	 * overWriteFile. For example, fileRename("a", "b") moves a.jpeg to b.jpeg, creates an empty
	 * file a, and deletes oldFileName + ".jpeg".
	 */
	public void fileRename(String oldFile, String newFile)
	{
		File oldPath = new File(FILE_PATH, oldFile + ".jpeg");
		File newPath = new File(FILE_PATH, newFile + ".jpeg");

		oldPath.renameTo(newPath);
		
		overWriteFile(oldFile);
		
	}
	
}
