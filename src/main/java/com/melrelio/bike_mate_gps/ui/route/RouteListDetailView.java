package com.melrelio.bike_mate_gps.ui.route;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.ui.TripView;
import com.melrelio.bike_mate_gps.ui.photo.IncludePhoto;
import com.melrelio.bike_mate_gps.util.LocationUtil;
import com.melrelio.bike_mate_gps.util.UnitConversions;
import com.melrelio.bike_mate_gps.util.Utility;
import com.melrelio.bike_mate_gps.vo.TrackInfo;

/**
 * One saved ride (extra "trackId"): its figures, its name and comment to edit, delete, and the
 * ways to its map and its photos. Saving and deleting return RESULT_OK so RouteListView reloads.
 */
public class RouteListDetailView extends Activity {

	private DatabaseManager dbManager;
	private EditText hRouteEditText, hCommentEditText;
	private int trackId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_list_detail_view);

		dbManager = new DatabaseManager(this);
		trackId = getIntent().getIntExtra("trackId", 0);
		hRouteEditText = (EditText) findViewById(R.id.RouteEditText);
		hCommentEditText = (EditText) findViewById(R.id.CommentEditText);

		TrackInfo trackInfo = dbManager.selectTrackInfo(trackId);
		if (trackInfo != null) {
			LocationUtil timeUtil = new LocationUtil();
			double unit = TripView.isKm ? 1 : UnitConversions.KM_TO_MI;
			hRouteEditText.setText(trackInfo.getName());
			hCommentEditText.setText(trackInfo.getDescription());
			setText(R.id.StartTimeText, timeUtil.getDateTime(trackInfo.getStartTime()));
			setText(R.id.EndTimeText, timeUtil.getDateTime(trackInfo.getStopTime()));
			setText(R.id.ElapseTimeText, Utility.getElapseTimeString(trackInfo.getElapseTime()));
			setText(R.id.DistanceText, String.format(TripView.isKm ? "%.3f km" : "%.3f mi", unit * trackInfo.getDistance() / 1000));
			setText(R.id.MaxSpeedText, String.format("%.0f", trackInfo.getMaxSpeed() * unit));
			setText(R.id.AVGSpeedText, String.format("%.0f", trackInfo.getAvgMovingSpeed() * unit));
			setText(R.id.CalorieText, trackInfo.getCalorie() + "Kcal");
		}

		findViewById(R.id.SaveButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dbManager.updateTrackInfo(hRouteEditText.getText().toString(), hCommentEditText.getText().toString(), trackId);
				setResult(RESULT_OK);
				finish();
			}
		});

		findViewById(R.id.DeleteButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dbManager.deleteTrackinfo(trackId);
				dbManager.dropTrackPoint(trackId);
				setResult(RESULT_OK);
				finish();
			}
		});

		findViewById(R.id.ShowRouteButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(RouteShowView.class);
			}
		});

		findViewById(R.id.ShowPhotoButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(IncludePhoto.class);
			}
		});
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private void open(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("trackId", trackId);
		startActivity(intent);
	}
}
