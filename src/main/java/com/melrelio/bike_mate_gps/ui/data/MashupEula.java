/*
 * Shows the sign-up terms as HTML in a WebView. It loads the Korean raw resource when the default
 * locale is ko_KR and the English one otherwise. Cancel just closes the screen. Next opens
 * MashupCreateAccountView and finishes this activity, so Back from the form skips the terms.
 */
package com.melrelio.bike_mate_gps.ui.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.melrelio.bike_mate_gps.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class MashupEula extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mashup_eula_view);


        WebView eulaView = (WebView)findViewById(R.id.Mashup_EulaWebView);
        
		String default_locale = Locale.getDefault().toString();
		
		// Locale.toString yields forms such as "ko_KR"; only that value, ignoring case, selects
		// Korean, so plain "ko" or another region falls to English.
		if(default_locale.equalsIgnoreCase("ko_KR"))
		{			
			InputStream is = getResources().openRawResource(R.raw.mashup_eula);
			String str = StreamToString(is);
			// With no base URL or history URL, the HTML is given straight to the WebView and
			// declared as UTF-8.
			eulaView.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
		}	
		else
		{	
			InputStream is = getResources().openRawResource(R.raw.mashup_eula_eng);
			String str = StreamToString(is);
			eulaView.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);			
		}
		
		
		final View.OnClickListener CancelButtonClicked = new View.OnClickListener(){
			
			public void onClick(View v){
			
				MashupEula.this.finish();				
			}			
		};	
		
				
		final View.OnClickListener NextButtonClicked = new View.OnClickListener(){
			
			
			public void onClick(View v){				
				
				Intent _intent = new Intent(MashupEula.this, MashupCreateAccountView.class);
				startActivity(_intent);
				
				
				
				MashupEula.this.finish();				
			}			
		};	
		
		Button button;
		
		button = (Button) findViewById( R.id.Mashup_Eula_CancelButton);
		button.setOnClickListener(CancelButtonClicked);
		
	
		button = (Button) findViewById( R.id.Mashup_Eula_NextButton);
		button.setOnClickListener(NextButtonClicked);
				
	}
	
	/**
	 * Reads the stream line by line and appends "\n" after each line, so non-empty text always
	 * ends in a newline. The reader uses the platform default charset. On an IOException it
	 * returns whatever was read so far, and the stream is closed in finally either way.
	 */
	protected String StreamToString(InputStream is){
		
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		
		StringBuilder sb = new StringBuilder();
		try{
			String line = null;
			while((line = in.readLine()) != null){
				sb.append(line + "\n");
			}
			
		} catch(IOException e) {
			e.printStackTrace();
			
		} finally {
			try {
				is.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
