/*
 * Shows the summary of a finished ride passed in through the launching Intent's extras, lets the
 * user give it a title and comment, and writes it into the track database. onCreate loads the
 * extras with getSaveInfo, formats the figures in kilometres or miles according to TripView.isKm,
 * and wires a route button and a save button. Saving asks for confirmation, then a worker thread
 * updates the current track row, resets the ride preferences and posts a result code to the
 * handler han. On success han may tweet a summary through twitterFinish before returning
 * RESULT_OK. startTime, endTime and tripView are static, so they are shared by every instance of
 * this activity.
 */
package com.melrelio.bike_mate_gps.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.provider.io.LocationMinMax;
import com.melrelio.bike_mate_gps.util.LocationUtil;
import com.melrelio.bike_mate_gps.util.UnitConversions;
import com.melrelio.bike_mate_gps.util.Utility;

import java.util.Locale;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;
import twitter4j.http.OAuthAuthorization;

public class SaveView extends Activity {

	private float maxSpeed;
	private float avgSpeed;
	private float distance;
	private String strDistance, strDistanceForMi, strCalorie, strMaxSpeed,
			strAvgSpeed;
	private int elapseTime;
	private static long endTime;
	private static long startTime;
	private static Intent tripView;
	private String message;
	private SharedPreferences preference, preference_twitter;

	private double minAlt, maxAlt, avgAlt;
	private double maxLat, maxLon, minLat, minLon;
	private ProgressDialog prodialog;
	private Intent RouteShowIntent;
	private EditText titleEditTxt;
	private EditText commentEditTxt;
	private int calorie;

	private TextView startTimeTxt;
	private TextView endTimeTxt;
	private TextView elapseTimeTxt;
	private TextView distanceTxt;
	private TextView maxSpeedTxt;
	private TextView avgSpeedTxt;
	private TextView calorieTxt;

	private Button showRouteBtn, saveBtn;

	private DatabaseManager dbManager;

	/** twitter */
	static final String consumer_key = "YOUR_CONSUMER_KEY";
	static final String consumer_secret = "YOUR_CONSUMER_SECRET";
	private String ID;
	private String Password;
	boolean twitterLoginCheck;

	/**
	 * Each extra falls back to the field's current value when it is absent; for the static
	 * startTime and endTime that can be a value left by an earlier instance rather than zero.
	 */
	private void getSaveInfo() {
		tripView = getIntent();
		endTime = tripView.getLongExtra("endTime", endTime);
		elapseTime = tripView.getIntExtra("elapseTime", elapseTime);
		startTime = tripView.getLongExtra("startTime", startTime);
		calorie = tripView.getIntExtra("calorie", calorie);
		distance = tripView.getFloatExtra("distance", distance);
		maxSpeed = tripView.getFloatExtra("maxSpeed", maxSpeed);
		avgSpeed = tripView.getFloatExtra("avgSpeed", avgSpeed);
		minAlt = tripView.getDoubleExtra("minAlt", minAlt);
		maxAlt = tripView.getDoubleExtra("maxAlt", maxAlt);
		avgAlt = tripView.getDoubleExtra("avgAlt", avgAlt);
		maxLat = tripView.getDoubleExtra("maxLat", maxLat);
		maxLon = tripView.getDoubleExtra("maxLon", maxLon);
		minLat = tripView.getDoubleExtra("minLat", minLat);
		minLon = tripView.getDoubleExtra("minLon", minLon);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.save_view);
		// Must run before the formatting below, which reads the fields this fills in.
		getSaveInfo();

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.background_sd);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		LinearLayout layout = (LinearLayout) findViewById(R.id.lin);
		layout.setBackgroundDrawable(bitmapDrawable);

		/** Preference 가져오기 */
		preference = PreferenceManager.getDefaultSharedPreferences(this);

		/** 트윗 ID,Pass Setting */
		ID = preference.getString("twitterId", "");
		Password = preference.getString("twitterPass", "");
		twitterLoginCheck = preference.getBoolean("twitterLogin",
				twitterLoginCheck);

		LocationUtil util = new LocationUtil();
		String startTimeString = util.getDateTime(startTime);
		String stringEndTime = util.getDateTime(endTime);
		String elsTime = Utility.formatTimeInternal(elapseTime);

		titleEditTxt = (EditText) findViewById(R.id.SaveView_txt_title);
		commentEditTxt = (EditText) findViewById(R.id.SaveView_txt_comment);

		startTimeTxt = (TextView) findViewById(R.id.SaveView_txt_startTime);
		endTimeTxt = (TextView) findViewById(R.id.SaveView_txt_endTime);
		elapseTimeTxt = (TextView) findViewById(R.id.SaveView_txt_elapseTime);
		distanceTxt = (TextView) findViewById(R.id.SaveView_txt_distance);
		maxSpeedTxt = (TextView) findViewById(R.id.SaveView_txt_maxSpeed);
		avgSpeedTxt = (TextView) findViewById(R.id.SaveView_txt_avgSpeed);
		calorieTxt = (TextView) findViewById(R.id.SaveView_txt_calorie);
		showRouteBtn = (Button) findViewById(R.id.SaveView_btn_route);
		saveBtn = (Button) findViewById(R.id.SaveView_btn_save);

		RouteShowIntent = new Intent(this, RouteView.class);
		dbManager = new DatabaseManager(this);
		// The default title "Track" plus this id is the same pattern the save step compares
		// against to decide whether a rename is needed.
		int trackId = dbManager.checkTrackId();

		titleEditTxt.setText("Track" + trackId);
		startTimeTxt.setText(startTimeString);
		endTimeTxt.setText(stringEndTime);
		elapseTimeTxt.setText(elsTime);
		// distance is divided by 1000 to give kilometres, so it is held in metres: 12345 is shown
		// as "12.345" in kilometre mode.
		strDistanceForMi = String.format("%.3f",
				distance * UnitConversions.KM_TO_MI / 1000);
		strCalorie = String.format("%d", calorie);

		// Speeds are shown as whole numbers; in mile mode they are multiplied by KM_TO_MI, so the
		// stored speeds are in km/h.
		if (TripView.isKm) {

			strDistance = String.format("%.3f", distance / 1000);
			strMaxSpeed = String.format("%.0f", maxSpeed);
			strAvgSpeed = String.format("%.0f", avgSpeed);
		} else {
			strDistance = String.format("%.3f", distance * UnitConversions.KM_TO_MI
					/ 1000);
			strMaxSpeed = String.format("%.0f", maxSpeed * UnitConversions.KM_TO_MI);
			strAvgSpeed = String.format("%.0f", avgSpeed * UnitConversions.KM_TO_MI);
		}

		distanceTxt.setText(strDistance);
		maxSpeedTxt.setText(strMaxSpeed);
		avgSpeedTxt.setText(strAvgSpeed);
		calorieTxt.setText(strCalorie);

		showRouteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RouteShowIntent.putExtra("isStart", true);
				startActivityForResult(RouteShowIntent, 11);

			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						SaveView.this);

				alert.setTitle(getResources().getText(R.string.alert_lable));
				alert.setMessage(getResources().getText(R.string.save_label));

				alert.setPositiveButton(
						getResources().getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// A distance of exactly zero is treated as a ride with no GPS
								// data; only a notice is shown and nothing is written to the
								// database.
								if (distance == 0f) {
									AlertDialog.Builder confirm = new AlertDialog.Builder(
											SaveView.this);

									confirm.setTitle(getResources().getText(
											R.string.alert_lable));
									confirm.setMessage(getResources().getText(
											R.string.NothingGPSData));

									confirm.setPositiveButton(
											getResources().getText(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												} // 아무일도
											});
									confirm.show();
								} else {
									// The indeterminate progress dialog stays up until the worker
									// thread dismisses it after the save.
									prodialog = ProgressDialog
											.show(SaveView.this,
													getResources()
															.getText(
																	R.string.alert_lable),
													getResources()
															.getText(
																	R.string.DataSaving),
													true);
									// The database work runs off the UI thread, and the outcome
									// goes through han so that the result dialogs are built on the
									// UI thread.
									new Thread() {

										public void run() {
											super.run();
											int msg = 0;
											try {
												// The track id is read again at save time rather
												// than reusing the one used for the default title.
												int trackId = dbManager
														.checkTrackId();
												String name = titleEditTxt
														.getText().toString();
												String description = commentEditTxt
														.getText().toString();

												// The latitude, longitude and altitude bounds are
												// taken from the locations stored for the track, not
												// from the extras loaded by getSaveInfo; average
												// altitude is written as 0.0.
												LocationMinMax locationMinMax = dbManager
														.selectLocationMinMax(trackId);
												dbManager.updateTrackInfo(
														trackId,
														name,
														description,
														endTime,
														distance,
														elapseTime,
														locationMinMax
																.getMinLat(),
														locationMinMax
																.getMaxLat(),
														locationMinMax
																.getMinLon(),
														locationMinMax
																.getMaxLon(),
														avgSpeed,
														maxSpeed,
														locationMinMax
																.getMinAlt(),
														locationMinMax
																.getMaxAlt(),
														0.0, calorie);

												// The name is written again separately only when the
												// user changed the default "Track" plus id title.
												if (!name.equals("Track"
														+ trackId)) {
													dbManager.updateTrackName(
															trackId, name);
												}
												cleanPreference();
												// Keeps the progress dialog visible for three
												// seconds after the write; an interrupt here is
												// caught like any other exception and reported as a
												// failure.
												Thread.sleep(3000);
											} catch (Exception e) {
												// A save that threw reports what 1, not success.
												msg = 1;
											}

											// what is 0 after a completed save and 1 if any step
											// threw.
											han.sendEmptyMessage(msg);
											prodialog.dismiss();
										}
									}.start();
								}
							}
						});

				alert.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							} // 아무일도
						});
				alert.show();
			}
		});
	}

	/**
	 * Clears the ride-in-progress flags and zeroes the accumulated distance, speeds, calories and
	 * elapsed time so the next ride starts fresh, and sets isStorge to true. commit writes
	 * synchronously, which is acceptable here because it runs on the worker thread.
	 */
	private void cleanPreference() {
		// 초기화
		SharedPreferences.Editor editors = preference.edit();
		editors.putBoolean("isChecked", false);
		editors.putBoolean("isStart", false);
		editors.putBoolean("isStorge", true);

		editors.putFloat("distance", 0);
		editors.putFloat("maxSpeed", 0);
		editors.putFloat("avgSpeed", 0);
		editors.putFloat("calorie", 0);
		editors.putInt("elapseTime", 0);

		editors.commit();

	}

	/**
	 * This handler is created on the UI thread, so handleMessage runs there and can show dialogs.
	 * What 1 is a failed save: the error is shown and the screen stays open.
	 */
	private Handler han = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			AlertDialog.Builder alert = new AlertDialog.Builder(
					SaveView.this);

			alert.setTitle(getResources().getText(R.string.alert_lable));
			if (msg.what == 1) {
				alert.setMessage(getResources().getText(R.string.error));
				alert.setPositiveButton(getResources().getText(R.string.ok), null);
				alert.show();
				return;
			}
			alert.setMessage(getResources().getText(
					R.string.SuccessSaveActivity));
			alert.setPositiveButton(
					getResources().getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// A summary is tweeted only when both the stored ID and password are
							// non-empty and the twitterLogin flag is set; afterwards the launching
							// Intent is returned with RESULT_OK, the database is closed and the
							// activity ends.
							if (ID.length() != 0 && Password.length() != 0
									&& twitterLoginCheck) {
								twitterFinish();
							}
							setResult(RESULT_OK, tripView);
							dbManager.dbManagerClose();
							finish();
						}
					});
			alert.show();
		}
	};

	/**
	 * Builds a twitter4j configuration from the consumer key and secret, obtains an access token
	 * from the stored ID and Password, and posts comment as a status. Success and failure are both
	 * reported as long toasts; Twitter errors and other exceptions get different messages, each
	 * with the exception text appended.
	 */
	public void livePostTwitter(final String comment) {
		try {
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(consumer_key);
			cb.setOAuthConsumerSecret(consumer_secret);
			final Configuration conf = cb.build();
			OAuthAuthorization oauth = new OAuthAuthorization(conf,
					consumer_key, consumer_secret);
			AccessToken accessToken = oauth.getOAuthAccessToken(ID, Password);

			TwitterFactory tf = new TwitterFactory(conf);
			Twitter twitter = tf.getOAuthAuthorizedInstance(accessToken);

			twitter.updateStatus(comment);
			Toast.makeText(this,
					getResources().getText(R.string.SuccessUpload),
					Toast.LENGTH_LONG).show();
		} catch (TwitterException te) {
			Toast.makeText(
					this,
					getResources().getText(R.string.ErrorTwitter).toString()
							+ te, Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,
					getResources().getText(R.string.ErrorTwitter01).toString()
							+ e, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Chooses the unit from TripView.isKm and the language from the default locale, giving
	 * three-decimal distance and whole-number average speed. For example distance 12345 and
	 * avgSpeed 18.4 in kilometre mode under an English locale give "Finished riding 12.345km in "
	 * plus the elapsed-time string plus ", Avg speed18kph using #BikeMate."
	 */
	public void twitterFinish() {
		Toast.makeText(this, getResources().getString(R.string.finishTwitterToast),Toast.LENGTH_LONG).show();

		String strDistance = String.format("%.3f", distance / 1000);
		String strDistanceForMi = String.format("%.3f", distance * UnitConversions.KM_TO_MI / 1000);

		if (TripView.isKm) {
			
			// The comparison uses the full language_country string, so a Korean locale with
			// another or no country falls through to the English text.
			if (Locale.getDefault().toString().equalsIgnoreCase("ko_KR")) {

				livePostTwitter("#BikeMate로 " + strDistance + " km 를"
						+ Utility.getElapseTimeString(elapseTime)
						+ " 시간동안 " + String.format("%.0f", avgSpeed)
						+ "kph 의 평균속도로 라이딩을 완료 했습니다.");

			} else if(Locale.getDefault().toString().equalsIgnoreCase("ja_JP")) {

				livePostTwitter("#BikeMate で"
						+ strDistance
						+ "kmを"
						+ Utility.getElapseTimeString(elapseTime)
						+ "時間,平均速度"
						+ String.format("%.0f", avgSpeed)
						+ "kph でライディングを完了しました。");
				
			} else {

				livePostTwitter("Finished riding " + strDistance + "km in "
						+ Utility.getElapseTimeString(elapseTime)
						+ ", Avg speed" + String.format("%.0f", avgSpeed)
						+ "kph using #BikeMate.");
			}
		} else {
			if (Locale.getDefault().toString().equalsIgnoreCase("ko_KR")) {
				livePostTwitter("#BikeMate로 " + strDistanceForMi + " mi 를"
						+ Utility.getElapseTimeString(elapseTime)
						+ " 시간동안 "
						+ String.format("%.0f",
								avgSpeed * UnitConversions.KM_TO_MI)
						+ "mph 의 평균속도로 라이딩을 완료 했습니다.");
			} else if(Locale.getDefault().toString().equalsIgnoreCase("ja_JP")) {

				livePostTwitter("#BikeMate で"
						+ strDistanceForMi
						+ "miを"
						+ Utility.getElapseTimeString(elapseTime)
						+ "時間,平均速度"
						+ String.format("%.0f", avgSpeed
								* UnitConversions.KM_TO_MI)
						+ "mph でライディングを完了しました。");
				
			} else {

				livePostTwitter("Finished riding " + strDistanceForMi + "mi in "
						+ Utility.getElapseTimeString(elapseTime)
						+ ", Avg speed"
						+ String.format("%.0f", avgSpeed
								* UnitConversions.KM_TO_MI)
						+ "mph using #BikeMate.");
			}
		}
	}
}
