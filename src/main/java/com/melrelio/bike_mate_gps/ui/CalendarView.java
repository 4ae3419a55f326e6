package com.melrelio.bike_mate_gps.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.util.UnitConversions;
import com.melrelio.bike_mate_gps.util.Utility;
import com.melrelio.bike_mate_gps.vo.TrackInfo;

import java.util.Calendar;

/**
 * Ride history by month: a grid of days, week rows by weekday columns, with the days on which a
 * saved ride ended marked and the month's totals below.
 */
public class CalendarView extends Activity {

	private static final int[] DAY_CELLS = {
			R.id.d00, R.id.d01, R.id.d02, R.id.d03, R.id.d04, R.id.d05, R.id.d06,
			R.id.d10, R.id.d11, R.id.d12, R.id.d13, R.id.d14, R.id.d15, R.id.d16,
			R.id.d20, R.id.d21, R.id.d22, R.id.d23, R.id.d24, R.id.d25, R.id.d26,
			R.id.d30, R.id.d31, R.id.d32, R.id.d33, R.id.d34, R.id.d35, R.id.d36,
			R.id.d40, R.id.d41, R.id.d42, R.id.d43, R.id.d44, R.id.d45, R.id.d46,
			R.id.d50, R.id.d51, R.id.d52, R.id.d53, R.id.d54, R.id.d55, R.id.d56 };

	private DatabaseManager dbManager;
	private Calendar month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diarymonth);
		dbManager = new DatabaseManager(this);
		month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);

		findViewById(R.id.leftmove).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		findViewById(R.id.rightmove).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		showMonth();
	}

	private void showMonth() {
		boolean[] rideDays = new boolean[32];
		int rides = 0, elapseTime = 0, calorie = 0;
		float distance = 0;
		Calendar stop = Calendar.getInstance();
		for (TrackInfo trackInfo : dbManager.selectAllTrackInfoForCalendar()) {
			stop.setTimeInMillis(trackInfo.getStopTime());
			if (stop.get(Calendar.YEAR) == month.get(Calendar.YEAR)
					&& stop.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
				rideDays[stop.get(Calendar.DAY_OF_MONTH)] = true;
				rides++;
				distance += trackInfo.getDistance();
				elapseTime += trackInfo.getElapseTime();
				calorie += trackInfo.getCalorie();
			}
		}

		((TextView) findViewById(R.id.monthlydate)).setText(String.format("%d.%02d",
				month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
		int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < DAY_CELLS.length; i++) {
			TextView cell = (TextView) findViewById(DAY_CELLS[i]);
			int day = i - offset + 1;
			boolean inMonth = day >= 1 && day <= days;
			cell.setText(inMonth ? String.valueOf(day) : "");
			cell.setBackgroundColor(inMonth && rideDays[day] ? getResources().getColor(R.color.green) : 0);
		}

		((TextView) findViewById(R.id.total_workout)).setText(String.valueOf(rides));
		((TextView) findViewById(R.id.totalDistance)).setText(TripView.isKm
				? String.format("%.3f km", distance / 1000)
				: String.format("%.3f mi", UnitConversions.KM_TO_MI * distance / 1000));
		((TextView) findViewById(R.id.totalTime)).setText(Utility.getElapseTimeString(elapseTime));
		((TextView) findViewById(R.id.totalCal)).setText(calorie + "Kcal");
	}
}
