/*
 * Builds and shows a dialog for one Wi-Fi spot. The message lists the address, and adds phone and
 * URL lines depending on which of url and telNumber are empty; link-like text in it becomes
 * clickable. Its three buttons open a map search at the spot's coordinates, close the dialog, or
 * open the dialer with the phone number. The icon is the stored logo file when one exists, and
 * otherwise a built-in drawable.
 */
package com.zenmemex.cytacare.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

import java.io.File;

public class WiF_AlertManager
{
	public void showAlertDialog(final Context context, String title, String address, final String phone, final String latitude, final String longitude, final String placeLabel, String logoName, String url, String telNumber)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		
		SpannableString s;
		// There are four message layouts. With neither url nor telNumber, only the address is
		// shown. telNumber alone adds the phone line, url alone adds the URL line, and both add
		// both lines. telNumber decides whether the phone line appears, but the number printed is
		// phone.
		if((url.isEmpty() || url == null) && (telNumber.isEmpty() || telNumber == null))
		{
			s = new SpannableString(context.getString(R.string.Address) + " " + address);
		}
		else if((url.isEmpty() || url == null) && !telNumber.isEmpty() && telNumber != null)
		{
			s = new SpannableString(context.getString(R.string.Address) + " " + address + "\n" + context.getString(R.string.phone_) + " " + phone);
		}
		else if(!url.isEmpty() && url != null && (telNumber.isEmpty() || telNumber == null))
		{
			s = new SpannableString(context.getString(R.string.Address) + " " + address + "\n\nURL: " + url);
		}
		else
		{
			s = new SpannableString(context.getString(R.string.Address) + " " + address + "\n" + context.getString(R.string.phone_) + " " + phone + "\n\nURL: " + url);
		}
		
		// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses found
		// in the text into link spans.
		Linkify.addLinks(s, Linkify.ALL);
										
		alertDialog.setTitle(title);
		alertDialog.setMessage(s);
		
		// The logo lives in the app's external files directory, at the wifilogopath string with
		// logoName appended.
		final File file = new File(context.getExternalFilesDir(null), context.getString(R.string.wifilogopath) + logoName);
		
		if(file.exists() && logoName != null && !logoName.isEmpty())
		{
			alertDialog.setIcon(new NormalizedDrawable(context).getNorm(file.getAbsolutePath()));
		}
		else
		{
			alertDialog.setIcon(new NormalizedDrawable(context).getNorm(R.drawable.wireless_zone, "wireless_zone"));
		}
		
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.directions), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// A geo URI of 0,0 with a q of "lat,lng (label)" asks a maps app to search those
				// coordinates and show the label.
				Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude + " (" + placeLabel + ")"));
		        context.startActivity(navigation);
			}
		});
		
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{

			}
		});
		
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.call), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// ACTION_DIAL only fills in the dialer; the user still places the call.
				Intent call = new Intent(Intent.ACTION_DIAL);
				call.setData(Uri.parse("tel:" + phone));
				context.startActivity(call);
			}
		});
		
		// getButton and findViewById find the dialog's views only after show() has built them, so
		// the steps below must come after it. Without LinkMovementMethod on the message view, the
		// Linkify spans are drawn but do not react to taps.
		alertDialog.show();
		
		// The Call button is disabled only when telNumber is empty, even though the number it
		// dials is phone.
		if(telNumber.isEmpty())
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		
		((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}
}
