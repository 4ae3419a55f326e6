package com.melrelio.bike_mate_gps.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;

/**
 * Settings over R.xml.option. The weight is kept as the int preference "weight" that the calorie
 * rules read; deleting all rides or photos asks first and is refused while a ride is recorded.
 */
public class OptionView extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private DatabaseManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.option);
		dbManager = new DatabaseManager(this);
		findPreference("isKm").setOnPreferenceChangeListener(this);
		findPreference("weight").setOnPreferenceChangeListener(this);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("isKm")) {
			TripView.isKm = (Boolean) newValue;
			return true;
		}
		try {
			int weight = Integer.parseInt(newValue.toString().trim());
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("weight", weight).commit();
		} catch (NumberFormatException e) {
			showAlert(getResources().getText(R.string.EnterWeight), null);
		}
		// The text itself is never stored: "weight" stays an int.
		return false;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		final boolean allRoutes = "deleteAllRoute".equals(preference.getKey());
		if (!allRoutes && !"deleteAllPhoto".equals(preference.getKey())) {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		if (TripView.isStart) {
			showAlert(getResources().getText(allRoutes ? R.string.cannotDeleteTrack : R.string.cannotDeletePhoto), null);
		} else {
			showAlert(getResources().getText(allRoutes ? R.string.allDeleteTrack : R.string.allDeletePhoto),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (allRoutes) {
								dbManager.deleteAllTrack();
							} else {
								dbManager.deleteAllPhoto();
							}
						}
					});
		}
		return true;
	}

	/** With a listener for OK the alert also offers Cancel. */
	private void showAlert(CharSequence message, DialogInterface.OnClickListener onOk) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getText(R.string.alert_lable));
		alert.setMessage(message);
		alert.setPositiveButton(getResources().getText(R.string.ok), onOk);
		if (onOk != null) {
			alert.setNegativeButton(getResources().getText(R.string.cancel), null);
		}
		alert.show();
	}
}
