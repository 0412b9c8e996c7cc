package com.zenmemex.cytacare.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

/**
 * A quick way of accepting an intent to open a mail to the address given in the "emailid" extra.
 */

public class SendEmailActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_list_item_view);
		
		TextView lblemailid = (TextView) findViewById(R.id.product_label);
		

		Intent i 		= getIntent();

		// A missing "emailid" extra leaves this null, and the equals call below then throws.
		String emailId 	= i.getStringExtra("emailid");
		final Intent emailIntent 	= new Intent(android.content.Intent.ACTION_SENDTO);
		
		lblemailid.setText (emailId);
		
		// Only mail to the developer-team address gets a subject with the app version and a
		// device-info attachment.
		if(emailId.equals(getResources().getString(R.string.devteam))){
			//set the subject and attachment when emailing the developers
			try {
			    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for CytaInfo+" + " v."+pInfo.versionName);
			}
			catch(PackageManager.NameNotFoundException e) {
				// If the package cannot be looked up, the subject is sent without the version.
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for CytaInfo+");
			}
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, new DeviceInfo(getApplicationContext()).createFile());
		}
		/** Set type, for the different intent filters. Only use email compatible **/
  		emailIntent.setType("text/plain");
		/** Cause only opening only an email application. (no sms, fb, twt, etc..**/
  		emailIntent.setData(Uri.parse("mailto:" + emailId)); 
  		// NEW_TASK lets the mail app run as its own task.
  		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  		this.startActivity(emailIntent);
  		// This activity only forwards the mail intent, so it closes at once.
  		finish();
  		
	}
}
