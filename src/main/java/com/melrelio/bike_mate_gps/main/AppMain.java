/*
 * Acts as a splash screen: it creates the storage folders, then after a three-second delay asks a
 * SOAP service whether the app may run. When the reply's first property reads "Unusable", a
 * localized notice is shown and its OK button continues. Any other reply, or any failure reading
 * it, continues at once through startApp. startApp opens the trip screen when saved login data
 * exists and the login screen otherwise, then closes this activity.
 */
package com.melrelio.bike_mate_gps.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.SoapService;
import com.melrelio.bike_mate_gps.provider.io.WriteGpx;
import com.melrelio.bike_mate_gps.ui.LoginView;
import com.melrelio.bike_mate_gps.ui.TripView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class AppMain extends Activity {

	private Handler m_Handler;
	private Runnable m_Runnable;
	private String loginid;
	private String loginpwd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);
		makeFolder();	

		// The handler and runnable are kept in fields so that onDestroy and startApp can both
		// cancel the pending check.
		m_Handler = new Handler();
		m_Runnable = new Runnable(){

			public void run()
			{
				SoapObject serviceActivity = SoapService.getServiceActivity("1");
				System.out.println(serviceActivity);
				SoapObject notice;

				try{
					// A null reply or a missing property throws here and is treated like a usable
					// service, so the app still starts.
					String auth=serviceActivity.getProperty(0).toString();
					if(auth.equalsIgnoreCase("Unusable")){	
						notice=(SoapObject)serviceActivity.getProperty(1);
					}
					else{
						startApp();
						return;
					}
				}catch(Exception e){
					startApp();
					return;
				}
				
				// Show the notice in the device language, falling back to English
				try{
					if(Locale.getDefault().getLanguage().equalsIgnoreCase("ko"))
						showAlertUpdate(notice.getProperty("ko").toString());
					else if(Locale.getDefault().getLanguage().equalsIgnoreCase("ja"))
						showAlertUpdate(notice.getProperty("ja").toString());
					else if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
						showAlertUpdate(notice.getProperty("es").toString());
					else
						showAlertUpdate(notice.getProperty("en").toString());
				}catch(Exception e){
					// Reached when the language-specific property is missing; if even the English
					// one is absent, the notice is skipped and the app starts.
					try{
					showAlertUpdate(notice.getProperty("en").toString());
					}catch(Exception ex){
						startApp();
					}
				}
			}
		};

		m_Handler.postDelayed(m_Runnable, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left with back before the delay ran out: the check must not open a screen any more.
		m_Handler.removeCallbacks(m_Runnable);
	}

	void makeFolder(){
		File root = Environment.getExternalStorageDirectory();    

		// mkdir creates one level only, so the parent folder must be made before its two
		// subfolders. Folders that already exist are left as they are.
		File main = new File(root, "/BikeMateGPS/");
		File exportfiles = new File(root, "/BikeMateGPS/exportfiles");
		File importfiles = new File(root, "/BikeMateGPS/importfiles");
		main.mkdir();
		exportfiles.mkdir();
		importfiles.mkdir();
	}

	public void showAlertUpdate(String msg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(AppMain.this);
		dialog.setMessage(msg);
		dialog.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				startApp();	
			}
		});
		dialog.show();
	}

	public void startApp(){
		ArrayList<String[]> arr=WriteGpx.readCSVFiles("MashupInfo");
		// Only a file with exactly one row counts. Zero or several rows leave both fields null,
		// which leads to the login screen.
		if(arr.size()==1){
			String[] strs=arr.get(0);
			loginid=strs[0];
			loginpwd=strs[1];
		}
		
		if(loginid!=null && loginpwd!=null){
			Intent intent=new Intent(this,TripView.class);
			startActivity(intent);
		}
		else{
			Intent intent=new Intent(this,LoginView.class);
			startActivity(intent);
		}

		m_Handler.removeCallbacks(m_Runnable);
		// finish removes the splash screen, so pressing back on the next screen does not return to
		// it.
		finish();
	}

}
