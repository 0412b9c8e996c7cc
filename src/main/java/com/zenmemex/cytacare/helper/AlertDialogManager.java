/*
 * Builds and shows a modal one-button alert whose icon reflects success, failure or warning and is
 * sized to the screen. It cannot be dismissed except through OK, which sends the host activity
 * back only when goBack is true.
 */
package com.zenmemex.cytacare.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

import com.zenmemex.cytacare.CytaInfo_MainActivity;
import com.zenmemex.cytacare.R;

public class AlertDialogManager {
    
	private CytaInfo_MainActivity mainAct;
	
    @SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message,  
			   Boolean status, Activity activity, final boolean goBack, boolean openRegisterPage) {
		// activity must be a CytaInfo_MainActivity, or this cast throws before any dialog is
		// built.
		mainAct = (CytaInfo_MainActivity) activity; //initialize to directly access main activity methods
		
    	AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
        // Setting Dialog Title
        alertDialog.setTitle(title);
        
        // Setting Dialog Message
        alertDialog.setMessage(message);
		
		
        DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// For example, 800 by 480 pixels takes the first branch, while 480 by 320 fails height>480
		// and gets the low-resolution icons.
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		
        // Setting alert dialog icon
		if(height>480 && width>320){
		    // A null status means a warning; true and false choose the success and fail icons.
		    if (status != null)
                alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
            else
                alertDialog.setIcon(R.drawable.warning);
			// With goBack false the warning icon overrides status, so status icons show only when
			// goBack is true.
			if(!goBack)
				alertDialog.setIcon(R.drawable.warning);
		}
		else{
            if (status != null)
                alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail_lowres);
            else
                alertDialog.setIcon(R.drawable.warning_lowres);
			if(!goBack)
				alertDialog.setIcon(R.drawable.warning_lowres);
		}
 

        // Setting OK Button
    		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
                    	if(goBack)
                    		mainAct.onBackPressed();
                    }
            });
	    	

    		alertDialog.setCancelable(false);
    		alertDialog.setCanceledOnTouchOutside(false);
	        // Showing Alert Message
	        alertDialog.show();
    }

	
}
