/*
 * Runs the sign-up form for a remote account. The ID and email check buttons each send the field
 * value to SoapService on a background thread. The reply comes back on the UI thread, where it is
 * stored ("N" means free, "Y" means taken) and a dialog reports it. Register goes ahead only when
 * both stored replies are not "Y", the ID and email still equal the values that passed their
 * checks, and both confirmation fields match. It then hashes the password and calls Join01Mashup
 * on a background thread. Once that call returns, it opens MashupCreateAccountResultView and
 * finishes.
 */
package com.melrelio.bike_mate_gps.ui.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.provider.io.SoapService;

public class MashupCreateAccountView extends Activity {
	
	// 입력된 정보가 담아지는 EditText
	private EditText hId, hEmail, hEmailConfirm;
	private EditText hPassword, hPasswordConfirm, hPasswordQuestion, hPasswordAnswer;
	private Button hIdReButton, hEmailReButton, hRegisterButton;
	private CheckBox hEmailCheckbox;
	
	/**
	 * Latest raw replies from the ID and email existence checks; Register reads them.
	 */
	private String sIdReturnedValue, sEmailReturnedValue;
	
	// 오류 체크 방지를 위해 웹 서비스로 확인된 ID, Email 정보가 담기는 임시변수
	private String IdValue, EmailValue;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mashup_create_account_view);
		final View.OnClickListener RegisterClickButton;
		

		
			
		// Both start as "Y", so Register refuses until each check has returned a different reply.
		sIdReturnedValue = "Y";
		sEmailReturnedValue = "Y";
		
		hIdReButton = (Button)findViewById(R.id.hRegisterReIdButton);
		hEmailReButton = (Button)findViewById(R.id.hRegisterReEmailButton);
		hRegisterButton = (Button) findViewById(R.id.hRegisterButton);
		
		hEmailCheckbox = (CheckBox)findViewById(R.id.hAllowEmailCheckbox);
		
		hId = (EditText)findViewById(R.id.hRegisterIdText);
		hEmail = (EditText)findViewById(R.id.hRegisterEmailText);
		hEmailConfirm = (EditText)findViewById(R.id.hRegisterEmailConfirmText);
		hPassword = (EditText)findViewById(R.id.hRegisterPasswordText);
		hPasswordConfirm = (EditText)findViewById(R.id.hRegisterPasswordConfirmText);
		hPasswordQuestion = (EditText)findViewById(R.id.hRegisterPasswordQuestionText);
		hPasswordAnswer = (EditText)findViewById(R.id.hRegisterPasswordAnswerText);
		
		
				
		
		Button.OnClickListener ReIdButton = new Button.OnClickListener() {

			public void onClick(View v) {

				
				// An empty ID only raises an alert; no request is sent.
				if(hId.getText().toString().length() == 0){
					
				     AlertDialog.Builder alert = new AlertDialog.Builder(MashupCreateAccountView.this);
				     
				     alert.setTitle(getResources().getText(R.string.alert_lable));
				     alert.setMessage(getResources().getText(R.string.EnterWantID));
				     alert.setPositiveButton(getResources().getText(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
					
				     alert.show();
				     
				   }				
				else{				
					// The text is captured on the UI thread before the worker starts, so the
					// worker never touches the view.
					final String sId = hId.getText().toString();
					new Thread() {
						public void run() {
							final String sReturned = SoapService.IdExistCheck(sId);
							// The reply is applied on the UI thread because it updates fields and
							// shows dialogs.
							runOnUiThread(new Runnable() {
								public void run() {
						sIdReturnedValue = sReturned;
						// IdValue is recorded only on an "N" reply, and it is re-read from the
						// field at reply time. A reply other than "N" or "Y" shows no dialog but
						// still replaces sIdReturnedValue.
						if(sIdReturnedValue.equalsIgnoreCase("N") && hId.getText().toString().length() != 0){
						     IdValue = hId.getText().toString();
					    	 AlertDialog.Builder alert = new AlertDialog.Builder(MashupCreateAccountView.this);
					    		 
							 alert.setTitle(getResources().getText (R.string.alert_lable));
					    	 alert.setMessage(getResources().getText (R.string.CanUseID));
						     alert.setPositiveButton(getResources().getText (R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
					
					    	 alert.show();
					     }   
					else if(sIdReturnedValue.equalsIgnoreCase("Y") && hId.getText().toString().length() != 0){
						     
				    	 AlertDialog.Builder alert = new AlertDialog.Builder(MashupCreateAccountView.this);
				    		 
				    	 alert.setTitle(getResources().getText (R.string.alert_lable));
				    	 alert.setMessage(getResources().getText (R.string.AleadyGetID));
					     alert.setPositiveButton(getResources().getText (R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
					
				    	 alert.show();
				    	 
				     }
								}
							});
						}
					}.start();
					
				}
				
			}
		};
		
		hIdReButton.setOnClickListener(ReIdButton);
		
		
		
		
		Button.OnClickListener ReEmailButton = new Button.OnClickListener() {

			public void onClick(View v) {
				
				// Same flow as the ID check: an empty email only raises an alert.
				if(hEmail.getText().toString().length() == 0){
					
				     AlertDialog.Builder alert = new AlertDialog.Builder(MashupCreateAccountView.this);
				     
				     alert.setTitle(getResources().getText(R.string.alert_lable));
				     alert.setMessage(getResources().getText(R.string.EnterWantEmail));
				     alert.setPositiveButton(getResources().getText(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
					
				     alert.show();
				     
				   }				
				else{
					final String sEmail = hEmail.getText().toString();
					new Thread() {
						public void run() {
							final String sReturned = SoapService.EmailExistCheck(sEmail);
							runOnUiThread(new Runnable() {
								public void run() {
					sEmailReturnedValue = sReturned;
				
				     // EmailValue is set only on "N", from the field's text when the reply
				     // arrives, and Register later compares against it.
				     if(sEmailReturnedValue.equalsIgnoreCase("N") && hEmail.getText().toString().length() != 0){
				    	 EmailValue = hEmail.getText().toString();
				    	 AlertDialog.Builder alert = new AlertDialog.Builder(MashupCreateAccountView.this);
				    		 
				    	 alert.setTitle(getResources().getText (R.string.alert_lable));
					     alert.setMessage(getResources().getText (R.string.CanUseEmail));
					     alert.setPositiveButton(getResources().getText (R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
					
					     alert.show();
					     
				     }
				    
				     else if(sEmailReturnedValue.equalsIgnoreCase("Y") && hEmail.getText().toString().length() != 0){
					     
				    	 AlertDialog.Builder alert = new AlertDialog.Builder(MashupCreateAccountView.this);
				    		 
				    	 alert.setTitle(getResources().getText (R.string.alert_lable));
					     alert.setMessage(getResources().getText (R.string.AleadyGetEmail));
					     alert.setPositiveButton(getResources().getText (R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
					
					     alert.show();
					     
				     }
								}
							});
						}
					}.start();
				}							
			}
		};
		hEmailReButton.setOnClickListener(ReEmailButton);
		
		RegisterClickButton = new View.OnClickListener() {			
			
			public void onClick(View v) {
				String sPwdValue = hPassword.getText().toString();
				String sPwdConfirmValue = hPasswordConfirm.getText().toString();
				String sEmailValue = hEmail.getText().toString();
				String sEmailConfirmValue = hEmailConfirm.getText().toString();
				
				// Every test must hold. IdValue and EmailValue are null until a check returns "N",
				// so equalsIgnoreCase fails before then. For example, after "rider1" passes its
				// check and the field is changed to "rider2", the ID test fails and the final else
				// branch shows CheckIDEmail.
				if((!sIdReturnedValue.equalsIgnoreCase("Y")) && (!sEmailReturnedValue.equalsIgnoreCase("Y"))
						&& sPwdValue.equals(sPwdConfirmValue)
						&& sEmailValue.equalsIgnoreCase(sEmailConfirmValue)
						&& hId.getText().toString().equalsIgnoreCase(IdValue)
						&& sEmailValue.equalsIgnoreCase(EmailValue)) 
				{
					
					
										
					String sCheck;
					
					// The allow-email checkbox is sent as "T" or "F" to Join01Mashup.
					if(hEmailCheckbox.isChecked())
					{
						sCheck = "T";
						
					}					
					else
					{
						sCheck = "F";
					}
					
					// From here on, sPwdValue holds the MD5 hash from SoapService, and that is
					// what Join01Mashup receives; the result screen gets no password.
					sPwdValue = SoapService.getMd5Hash(sPwdValue);
					
					final Intent _intent = new Intent(MashupCreateAccountView.this, MashupCreateAccountResultView.class);					
					
					_intent.putExtra("Name", "test");			
					_intent.putExtra("ID", hId.getText().toString());				
					_intent.putExtra("Email", sEmailValue);
					_intent.putExtra("Question", hPasswordQuestion.getText().toString());
					_intent.putExtra("Answer", hPasswordAnswer.getText().toString());					
					// These are copied into final locals so the worker thread can use them.
					final String sJoinId = hId.getText().toString(), sJoinPwd = sPwdValue, sJoinCheck = sCheck;
					final String sQuestion = hPasswordQuestion.getText().toString(), sAnswer = hPasswordAnswer.getText().toString();
					new Thread() {
						public void run() {
							// The result screen starts on the UI thread after this call returns.
							// This activity then finishes, so Back does not return to the filled
							// form.
							SoapService.Join01Mashup(sJoinId, sJoinPwd, sEmailValue, sQuestion, sAnswer, sJoinCheck, "Android_BikeMateGPS_Ver1.0");
							runOnUiThread(new Runnable() {
								public void run() {
					startActivity(_intent);
					
					MashupCreateAccountView.this.finish();
								}
							});
						}
					}.start();
					
										
					
				}
				
				else if((!sIdReturnedValue.equalsIgnoreCase("Y")) && (!sEmailReturnedValue.equalsIgnoreCase("Y"))
						&& hId.getText().toString().equalsIgnoreCase(IdValue)
						&& sEmailValue.equalsIgnoreCase(EmailValue))
				{
					// This branch is reached only when both checks passed and the ID and email are
					// unchanged, so the fault must be a confirmation field. A password mismatch is
					// reported first, and each case shows one alert and returns.
					if(!sPwdValue.equals(sPwdConfirmValue))
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(MashupCreateAccountView.this);
				    	
						alert.setTitle(getResources().getText (R.string.alert_lable));
						alert.setMessage(getResources().getText (R.string.DifferentPassword));
						alert.setPositiveButton(getResources().getText (R.string.ok), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {		
					}});
						alert.show();
						return;
					}
					
					if(!sEmailValue.equalsIgnoreCase(sEmailConfirmValue))
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(MashupCreateAccountView.this);
				    	
						alert.setTitle(getResources().getText (R.string.alert_lable));
						alert.setMessage(getResources().getText (R.string.DifferentEmail));
						alert.setPositiveButton(getResources().getText (R.string.ok), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {		
					}});
						alert.show();
						return;
					}				
					
					
				}
				else {
					
					


					// Reached when a check was not run, a check replied "Y", or the ID or email
					// changed after its check.
					AlertDialog.Builder alert = new AlertDialog.Builder(MashupCreateAccountView.this);
			    	
					alert.setTitle(getResources().getText (R.string.alert_lable));
					alert.setMessage(getResources().getText (R.string.CheckIDEmail));
					alert.setPositiveButton(getResources().getText (R.string.ok), 
				    new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {		
					}});
					alert.show();
				}
			}
			
		};
		hRegisterButton.setOnClickListener(RegisterClickButton);
		
	}
	

	
}
