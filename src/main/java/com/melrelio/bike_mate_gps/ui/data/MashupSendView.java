package com.melrelio.bike_mate_gps.ui.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.provider.io.SoapService;
import com.melrelio.bike_mate_gps.provider.io.WriteGpx;
import com.melrelio.bike_mate_gps.ui.TripView;
import com.melrelio.bike_mate_gps.util.UnitConversions;
import com.melrelio.bike_mate_gps.util.Utility;
import com.melrelio.bike_mate_gps.vo.TrackInfo;

import java.util.ArrayList;

/**
 * Uploads the ride that MashupContainView picked (extra "name") with the account in MashupInfo.
 */
public class MashupSendView extends Activity {

	private DatabaseManager dbManager;
	private ProgressDialog prodialog;
	private int trackId;

	/** Runs on the UI thread: what 0 is a ride key that came back, what 1 a failed upload. */
	private Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AlertDialog.Builder alert = new AlertDialog.Builder(MashupSendView.this);
			alert.setTitle(getResources().getText(R.string.alert_lable));
			alert.setMessage(getResources().getText(msg.what == 0 ? R.string.SuccessUpload : R.string.FaileUpload));
			alert.setPositiveButton(getResources().getText(R.string.ok), null);
			alert.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mashup_share_view);

		dbManager = new DatabaseManager(this);
		trackId = getIntent().getIntExtra("name", 0);
		final TrackInfo trackInfo = dbManager.selectTrackInfo(trackId);
		if (trackInfo != null) {
			((TextView) findViewById(R.id.RouteNameText)).setText(trackInfo.getName());
			((TextView) findViewById(R.id.RouteDistanceText)).setText(TripView.isKm
					? String.format("%.3f km", trackInfo.getDistance() / 1000)
					: String.format("%.3f mi", UnitConversions.KM_TO_MI * trackInfo.getDistance() / 1000));
			((TextView) findViewById(R.id.RouteElapseText)).setText(Utility.getElapseTimeString(trackInfo.getElapseTime()));
		}

		findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String[]> arr = WriteGpx.readCSVFiles("MashupInfo");
				if (arr.size() != 1 || arr.get(0).length < 2 || arr.get(0)[0].length() == 0) {
					AlertDialog.Builder alert = new AlertDialog.Builder(MashupSendView.this);
					alert.setTitle(getResources().getText(R.string.alert_lable));
					alert.setMessage(getResources().getText(R.string.MustLoginForShare));
					alert.setPositiveButton(getResources().getText(R.string.ok), null);
					alert.show();
					return;
				}
				final String loginId = arr.get(0)[0];
				final String loginPwd = arr.get(0)[1];
				prodialog = ProgressDialog.show(MashupSendView.this, getResources().getText(R.string.alert_lable),
						getResources().getText(R.string.PleaseWait), true);
				new Thread() {
					public void run() {
						String key = SoapService.trackInfoUpload(dbManager.selectTrackPointLastLocation(trackId),
								dbManager.selectGeoPhotoList(trackId), trackInfo, loginId,
								loginPwd, dbManager.selectTrackName(trackId));
						boolean uploaded = key != null && key.length() != 0 && !key.equals("failed") && !key.equalsIgnoreCase("N");
						han.sendEmptyMessage(uploaded ? 0 : 1);
						prodialog.dismiss();
					}
				}.start();
			}
		});
	}
}
