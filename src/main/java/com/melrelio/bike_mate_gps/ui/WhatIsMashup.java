/*
 * Shows a localized HTML "about" page in a WebView: onCreate picks one of three raw resources by
 * the default locale (exactly ko_KR, exactly ja_JP, otherwise English), reads it whole with
 * StreamToString and loads it as UTF-8 HTML with no base URL.
 */
package com.melrelio.bike_mate_gps.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.melrelio.bike_mate_gps.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class WhatIsMashup extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.whatismashup);
		
		WebView aboutView = (WebView)findViewById(R.id.webView);
		
		if(Locale.getDefault().toString().equalsIgnoreCase("ko_KR")) {
			InputStream is = getResources().openRawResource(R.raw.about_mashup);
			String str = StreamToString(is);
			aboutView.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
		}else if(Locale.getDefault().toString().equalsIgnoreCase("ja_JP")) {
			InputStream is = getResources().openRawResource(R.raw.about_mashup_jap);
			String str = StreamToString(is);
			aboutView.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
		} else {
			InputStream is = getResources().openRawResource(R.raw.about_mashup_eng);
			String str = StreamToString(is);
			aboutView.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
		}
		
	}
	
	/**
	 * Reads the stream line by line and appends "\n" after each line, so the result always ends
	 * with a newline unless it is empty. On an IOException it returns whatever was read so far,
	 * and the stream is closed in the finally block either way.
	 */
	protected String StreamToString (InputStream is) {
		  StringBuilder sb = new StringBuilder();
		 
		  // No charset is given, so the reader uses the platform default while the page is
		  // declared UTF-8.
		  BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		 
		  String line;
		 
		  try {
			  
			  while((line = rd.readLine()) != null) {
				  sb.append(line + "\n");
			  }
			 
		  } catch(IOException e) {
			  
		   e.printStackTrace();
		   
		  } finally {
		  
		    /* InputStream 종료 */
		    try {
		   
		     is.close();
		    } catch(IOException e) {
		   
		     e.printStackTrace();
		    }
		  }
		 
		  return sb.toString();
		}
}
