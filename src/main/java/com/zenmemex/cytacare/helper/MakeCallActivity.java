package com.zenmemex.cytacare.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands the number in the "phoneid" extra to the phone's dialer and closes at once. The user has
 * already confirmed the call in the shop dialog.
 */
public class MakeCallActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String phoneNumber = getIntent().getStringExtra("phoneid");

		// ACTION_DIAL, as the other call paths use: the dialer opens with the number filled in
		// and the user places the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(callIntent);
		// This activity only forwards the number, so it closes at once.
		finish();
	}
}
