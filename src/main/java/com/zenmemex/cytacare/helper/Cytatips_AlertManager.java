package com.zenmemex.cytacare.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

/**
 * Shows one Cyta tip in a dialog, with the web addresses, emails and phone numbers in it tappable.
 */
public class Cytatips_AlertManager {

	public void showAlertDialog(Context context, String tipText) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(context.getString(R.string.cytatips));
		alertDialog.setIcon(R.drawable.cyta_logo_57);

		SpannableString s = new SpannableString(tipText);
		// Linkify only creates the link spans; they become clickable through LinkMovementMethod
		// below.
		Linkify.addLinks(s, Linkify.ALL);
		alertDialog.setMessage(s);

		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The message view exists only after show(), so the movement method is set after it.
		alertDialog.show();
		((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}
}
