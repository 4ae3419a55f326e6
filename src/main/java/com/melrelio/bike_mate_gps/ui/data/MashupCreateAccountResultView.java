/*
 * Shows the details of a finished sign-up: the ID, email, question and answer put into the intent
 * by MashupCreateAccountView. Its single OK button only closes the screen.
 */
package com.melrelio.bike_mate_gps.ui.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrelio.bike_mate_gps.R;

public class MashupCreateAccountResultView extends Activity{
    /** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mashup_create_result_view);
		
		final TextView id, mail, question, answer;
		id = (TextView)findViewById(R.id.ZeroOneJoinResultID);
		mail = (TextView)(findViewById(R.id.ZeroOneJoinResultMail));
		question = (TextView)(findViewById(R.id.ZeroOneJoinResultQustion));
		
		answer = (TextView)(findViewById(R.id.ZeroOneJoinResultAnswer));
					
		Intent _intent = getIntent();
		
		
		// Only these four extras are read; the "Name" extra that the caller also sets is not
		// shown.
		id.setText(_intent.getStringExtra("ID"));
		mail.setText(_intent.getStringExtra("Email"));
		question.setText(_intent.getStringExtra("Question"));
		answer.setText(_intent.getStringExtra("Answer"));
		
		
		
		Button.OnClickListener OkButtonClicked = new Button.OnClickListener(){
			public void onClick(View v){
				MashupCreateAccountResultView.this.finish();
				
			}
		};
		
		Button button = (Button)findViewById(R.id.ZeroOneJoinResultOkButton);
		// The button does nothing except finish this activity.
		button.setOnClickListener(OkButtonClicked);
	}
	
	
	
}
