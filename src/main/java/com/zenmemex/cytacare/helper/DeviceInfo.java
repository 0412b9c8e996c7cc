/*
 * Gathers the app version and a fixed set of Build fields into one text block in the constructor.
 * createFile and printToLog only read that block, so it reflects the device as it was when the
 * object was built. createFile writes two copies under the same name: one in the external files
 * folder and one in private internal storage. The returned Uri points at the external copy, while
 * printToLog reads back the internal one.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class DeviceInfo {
	/**
	 * The same name serves both copies: a file under getExternalFilesDir and an entry used by
	 * openFileOutput and openFileInput.
	 */
	private String FILENAME = "deviceInfo.cyta"; //the name/path of the file
	private String devInfoStr = ""; //will hold the device info text
	private Context mContext;
	
	/*
	 * Constructor
	 */
	public DeviceInfo(Context ctx){
		mContext = ctx;
		
		try {
			// The version name comes from the installed package's info. If the lookup fails, an
			// error string takes its place, so the text always starts with a version line.
			devInfoStr += "CytaInfo+ VERSION : " + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			devInfoStr += "CytaInfo+ VERSION : " + "Error getting the App Version";
		}
		//Android SDK Version
		devInfoStr += "\n\nANDROID VERSION.SDK_INT : " 	 + Build.VERSION.SDK_INT;
		devInfoStr += "\nANDROID VERSION.RELEASE : " 	 + Build.VERSION.RELEASE; 	//User-visible version string
		devInfoStr += "\nANDROID VERSION.CODENAME : " 	 + Build.VERSION.CODENAME; 	//Development codename
		devInfoStr += "\nDEVICE : " 	 	 	 	+ Build.DEVICE;
		devInfoStr += "\nDEVICE MODEL : " 	 	 	+ Build.MODEL;
		devInfoStr += "\nDEVICE MANUFACTURER : " 	+ Build.MANUFACTURER;
		devInfoStr += "\nDEVICE BRAND : " 	 	 	+ Build.BRAND;
		devInfoStr += "\nBUILD ID : " 	 	 		+ Build.ID;
		devInfoStr += "\nBUILD USER : " 	 	 	+ Build.USER;
		devInfoStr += "\nPRODUCT BUILD : " 	 	 	+ Build.PRODUCT;		
	} //End DeviceInfo constructor
	
	/*
	 * Create a File containing device info and return its Uri
	 */
	public Uri createFile(){
		File file = new File(mContext.getExternalFilesDir(null).getPath(), FILENAME); //creates a file in the app's external files folder
		
		//Writes with FileOutputStream
		FileOutputStream outputStream;
		try {
			// Creates or truncates the external file. On failure the error is only logged; the
			// method goes on to the internal copy and still returns the external Uri.
			outputStream = new FileOutputStream(file);
		    outputStream.write(devInfoStr.getBytes());
		    outputStream.close();
		} catch (FileNotFoundException e) {
			Log.e("logatag", "FileNotFoundException for " + FILENAME + " Error: " + e.getMessage());
		} catch (IOException e) {
			Log.e("logatag", "IOException for " + FILENAME + " Error: " + e.getMessage());
		}
		
		//Writes with PrinWriter
		try {
			outputStream = mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE); //Overwrite existing file 
			PrintWriter pw = new PrintWriter(outputStream);
			// println adds a line separator after the text, so the internal copy ends with one
			// more newline than the external one.
			pw.println(devInfoStr);
			pw.flush();
			pw.close();
			outputStream.close();
		} catch (Exception e) {
			Log.e("logatag", "Exception in DeviceInfo.create(). \nError: " + e.getMessage());
		}	
		
		return Uri.fromFile(file); //Uri of the file in the external files folder
	}
	
	public void printToLog(){
		Log.i("logatag", "devInfoStr : ");
		Log.i("logatag", devInfoStr);
		
		String ret = "";
		try {
			InputStream inputStream = mContext.openFileInput(FILENAME);
			if ( inputStream != null ) {
	         	InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	            String receiveString = "";
	            StringBuilder stringBuilder = new StringBuilder();
	
	            // readLine strips line endings and they are not added back, so the logged copy
	            // shows all lines run together.
	            while ( (receiveString = bufferedReader.readLine()) != null ) {
	                stringBuilder.append(receiveString);
	            }
	
	            inputStream.close();
	            ret = stringBuilder.toString();
	        }
	    }
		catch (FileNotFoundException e) {
	       Log.e("logatag", "File not found: " + e.toString());
	       
	    } catch (IOException e) {
	        Log.e("logatag", "Can not read file: " + e.toString());
	        
	    }
		
		Log.i("logatag", "");
		Log.i("logatag", "FILENAME : " + FILENAME);
		Log.i("logatag", ret);
	}
}
