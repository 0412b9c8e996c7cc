/*
 * Shows a scanned code's text in a dialog whose links are tappable, with buttons to close it,
 * share the text through a chooser, or open a web search for it in the app's language. All work
 * happens in showAlertDialog; each button's listener captures the context and the scan result.
 */
package com.zenmemex.cytacare.helper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

public  class QRScanner_AlertManager {
	public void showAlertDialog(final Context context, final String scanResult) {
	        
		    AlertDialog alertDialog = new AlertDialog.Builder(context).create();	        
	        alertDialog.setTitle(context.getString(R.string.barcode));
	        final String msg = (context.getString(R.string.scanResult)+"\n\n"+scanResult);
	        
	        SpannableString s = new SpannableString(msg);
	        // Linkify.ALL marks web, email, phone and map addresses in the message.
	        Linkify.addLinks(s, Linkify.ALL);
	        alertDialog.setMessage(s);
	        	        
	        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }
	        });
	        	        
	        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.share), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	Intent share = new Intent(Intent.ACTION_SEND);
	            	share.setType("text/plain");
	            	// The shared text is the whole message, label included, not just the raw scan.
	            	share.putExtra(Intent.EXTRA_TEXT, msg);
	            	try {                            
		        		context.startActivity(Intent.createChooser(share, context.getString(R.string.shareselect)));
		        	} catch (ActivityNotFoundException e) {
		        		Log.e("logatag","error while sharing in QRScanner_AlertManager");	        		
		        	}
	            }
	        });
	        
	        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.webSearch), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Begins with & because it is appended after the hl parameter; Uri.encode
	            	// escapes spaces and symbols, for example "a b" becomes "a%20b".
	            	String searchTerm = "&q="+Uri.encode(scanResult); //URL encoded query term
	            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	            	String language = prefs.getString("lang", "en");
	            	String languageParam;
	            	// Only "gr" picks the Greek interface; every other value uses English.
	            	if (language.equals("gr"))
	            		languageParam="hl=el";
	            	else
	            		languageParam="hl=en";
	            	String searchURL= "http://www.google.com/search?"+languageParam+searchTerm;
	            	Intent web_search = new Intent(Intent.ACTION_VIEW, Uri.parse(searchURL));
	            	try {
	            		context.startActivity(web_search);
	            	} catch (Exception e) {
                        Log.e("logatag","error while try to open webSearch in QRScanner_AlertManager");	        		
                     }
	            }
	        });
			        
	        // Showing Alert Message
	        alertDialog.show();
	        ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	        }
	}
