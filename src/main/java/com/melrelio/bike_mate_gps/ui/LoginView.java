package com.melrelio.bike_mate_gps.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.SoapService;
import com.melrelio.bike_mate_gps.provider.io.WriteGpx;
import com.melrelio.bike_mate_gps.ui.data.MashupEula;

import java.io.IOException;

/**
 * Mashup login. A good login is stored in MashupInfo as AppMain reads it, with the password as
 * typed, since SoapService hashes it itself for ride uploads.
 */
public class LoginView extends Activity {

	private EditText hIdText, hPasswordText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);

		hIdText = (EditText) findViewById(R.id.ZeroOneLoginID);
		hPasswordText = (EditText) findViewById(R.id.ZeroOneLoginPWD);

		findViewById(R.id.ZeroOneLoginButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String id = hIdText.getText().toString();
				String password = hPasswordText.getText().toString();
				if (id.length() == 0 || password.length() == 0) {
					showAlert(R.string.ErrorNothingAccout);
				} else if (SoapService.LoginCheck(id, SoapService.getMd5Hash(password)).equalsIgnoreCase("Y")) {
					WriteGpx.overWriteFile("MashupInfo");
					try {
						WriteGpx.writeMashupInfo(id, password, 0);
					} catch (IOException e) {
						e.printStackTrace();
					}
					openTripView();
				} else {
					showAlert(R.string.FaileLogin);
				}
			}
		});

		findViewById(R.id.LoginView_btn_join).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginView.this, MashupEula.class));
			}
		});

		findViewById(R.id.About_Mashup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginView.this, WhatIsMashup.class));
			}
		});

		findViewById(R.id.withOutPermmision).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openTripView();
			}
		});
	}

	private void openTripView() {
		startActivity(new Intent(this, TripView.class));
		finish();
	}

	private void showAlert(int message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getText(R.string.alert_lable));
		alert.setMessage(getResources().getText(message));
		alert.setPositiveButton(getResources().getText(R.string.ok), null);
		alert.show();
	}
}
