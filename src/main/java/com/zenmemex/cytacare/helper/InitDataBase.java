package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zenmemex.cytacare.R;
import com.zenmemex.cytacare.XMLParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Instance state is limited to DbHelper, which the helper-taking overloads set for the length of
 * one call, so the no-argument methods can tell whether they own the connection.
 */
public class InitDataBase {
	/**
	 * Null means the no-argument fill methods open their own DataBaseHelper and close it before
	 * returning; non-null means the caller owns the helper and it is left open.
	 */
	DataBaseHelper DbHelper;
	/**
	 * Static, so every constructor call overwrites it and all instances, as well as the static
	 * getTwitterDate, use the context passed most recently.
	 */
	private static Context myContext;
	/**
	 * Tag name of each record element in the remote XML feeds; every XMLParser-based fill method
	 * turns a feed into rows with getElementsByTagName(KEY_MARK).
	 */
	private static final String KEY_MARK = "r";
	
	public InitDataBase(Context context) {
		  // Only the context is stored here; no database is opened until a fill method runs.
		  InitDataBase.myContext=context;
		  
		  DbHelper = null;
	}
	
	
	/**
	 * Turns a timestamp into localized "ago" text by splitting the elapsed milliseconds into whole
	 * minutes, hours and days and picking the coarsest non-zero unit. For example, 90 minutes
	 * gives minutes 30, hours 1, days 0, which selects the one-hour text and ignores the minutes;
	 * 3 days 5 hours gives days 3 and the days text.
	 */
	private static String getTwitterDate(Date date) {
	    // Unit sizes are in milliseconds, matching Date.getTime.
	    long seconds = 1000 ;
	    long minutes = seconds * 60;
	    long hours = minutes * 60;
	    long days = hours *24;

	    Date now = new Date();
	    long diff = now.getTime() - date.getTime();

	    // Each figure is a remainder, so minutes run 0 to 59 within the hour and hours 0 to 23
	    // within the day; days are taken modulo 365.
	    int diffMinutes = (int) ((diff / minutes) % 60);
	    int diffHours = (int) ((diff / hours) % 24);
	    int diffDays = (int) ((diff / days) % 365);

	    String result;
	   
	    // The branches go from finest to coarsest and the minute cases require hours and days to
	    // be zero, so any elapsed hour makes the minute figure irrelevant.
	    if(diffMinutes == 0 && diffHours == 0 && diffDays == 0){
	    	result = myContext.getString(R.string.lessthan) + " " + myContext.getString(R.string.minute_ago);
	    }else if (diffMinutes == 1 && diffHours == 0 && diffDays == 0){
	    	result = myContext.getString(R.string.minute_ago);
	    }else if (diffMinutes > 1 && diffHours == 0 && diffDays == 0){
	    	result = diffMinutes + " " + myContext.getString(R.string.minutes_ago);
	    }else if (diffHours == 1 && diffDays == 0){
	    	result = myContext.getString(R.string.hour_ago);
	    }else if (diffHours > 1 && diffDays == 0){
	    	result = diffHours + " " + myContext.getString(R.string.hours_ago);
	    }else if (diffDays == 1 ){
	    	result = myContext.getString(R.string.day_ago);
        }else {
	    	result = diffDays + " " + myContext.getString(R.string.days_ago);
        } 

	    return result;
	}
	
	/**
	 * Runs the no-argument fill against the caller's open helper and then resets the field, so
	 * later calls go back to opening their own connection.
	 */
	public int filltblCytaTips(DataBaseHelper DbHelper){
		this.DbHelper = DbHelper;	
		int last = filltblCytaTips();
		this.DbHelper = null;
		return last;
	}

	
	/**
	 * Replaces tblCytaTips with the tweets found by a hashtag search, authenticated with the app's
	 * consumer key and the access token stored in preferences. Each tweet becomes one row with
	 * cleaned text, an accent-free capitals copy and a relative age string. Returns the number of
	 * rows inserted, or -1 when the search or an insert fails.
	 */
	public int filltblCytaTips(){
		
		DataBaseHelper dbHelper;		
		// With no helper from the caller, a new one is opened here and closed near the end of the
		// method.
		if(DbHelper == null){
			dbHelper = new DataBaseHelper(myContext);
			dbHelper.openDataBase();
		}else{
			dbHelper = DbHelper;
		}
		
		SharedPreferences SP=PreferenceManager.getDefaultSharedPreferences(myContext);
		
		// Both token parts default to an empty string when no token has been stored yet.
		final String access_token = SP.getString(myContext.getString(R.string.accessTokenToken), "");
		final String access_token_secret = SP.getString(myContext.getString(R.string.accessTokenSecret), "");
		
		// A fresh Twitter instance is created per call and configured with the consumer key and
		// secret from resources before the user token is set.
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(myContext.getString(R.string.twitter_oauth_key), myContext.getString(R.string.twitter_oauth_secret));
		twitter.setOAuthAccessToken(new AccessToken(access_token, access_token_secret));
		
		// The stored language "gr" selects Greek tweets; any other value, including the default
		// "en", selects English.
		String lang = SP.getString("lang", "en");
			
		int last = 0;
		String lastSql = "";
		// The delete runs inside the transaction, so if it is not marked successful the old tips
		// come back when endTransaction rolls it back.
		dbHelper.myDataBase.beginTransaction();	    	
		dbHelper.myDataBase.delete("tblCytaTips", null, null);
		
		try{
			try{
				
				// The query restricts results to one hashtag posted by one account.
				Query query = new Query("%23CYTATIPS+from:helpdesk_example");
					
				if(lang.equals("gr") ){
					query.setLang("el");
				}else{
					query.setLang("en");
				}//if
				
				QueryResult result;
			    // Pages through the results: nextQuery returns null once no further page exists,
			    // ending the loop.
			    do {
			        result = twitter.search(query);
			        List<Status> tweets = result.getTweets();
			        for (Status tweet : tweets) {					
						 String text = tweet.getText();
						 // replaceCharsTweet strips single quotes and HTML entities but, unlike
						 // replaceChars, keeps slashes.
						 text = replaceCharsTweet(text);
							
						 // Upper-cased twice in effect, since toUpper upper-cases again before
						 // mapping accented Greek capitals to plain ones.
						 String textUpper = text.toUpperCase();
						 textUpper = toUpper(textUpper);									
						
						 // The age text is computed at insert time and stays fixed until the table
						 // is filled again.
						 String time = getTwitterDate(tweet.getCreatedAt());				
						 
						 String sql = "INSERT INTO tblCytaTips (_id, text, text_upper, time) VALUES (?, ?, ?, ?)";
						 // Row ids are 1-based and follow insert order, so the first tweet gets
						 // "1".
						 Object[] sqlArgs = new Object[] {
			        		String.valueOf(last + 1),
			        		text,
							textUpper,
			        		time};
						 
						 lastSql = sql;
						 dbHelper.myDataBase.execSQL(sql, sqlArgs);
						 last++;
			        }//for
			        
			    } while ((query = result.nextQuery()) != null);
			} catch (TwitterException e) {
				Log.e("logatag", "Failed to search tweets: " + e.getMessage());
				// -1 makes the success check below skip setTransactionSuccessful and is also what
				// the caller receives.
				last = -1;
			}
			
			// Also reached after a TwitterException, because that is caught by the inner try. In
			// that case the transaction is rolled back, so the previous tips stay.
			if(last != -1)
				dbHelper.myDataBase.setTransactionSuccessful();
		} catch (Exception e) {
			// Reached when the delete or an insert throws; the transaction was not marked
			// successful, so the previous tips are restored.
			Log.d("logatag", "-----------------------------------------------------");
	        Log.d("logatag", "Crashed at: " + last);
	        Log.d("logatag", "SQL statement: " + lastSql);
	        Log.d("logatag", "Exiting");
	        last = -1;
	        Log.d("logatag", "-----------------------------------------------------");
	        Log.e("logatag", "Error with SQL Query in fillTblCytaTips(!!)");
		}finally {
			// Commits only when setTransactionSuccessful ran earlier; otherwise every change since
			// beginTransaction is undone.
			dbHelper.myDataBase.endTransaction();
		}//finally
		
		// Closes only a helper opened by this method; a caller-supplied one stays open.
		if(DbHelper == null){
			dbHelper.close();
		}  
		Log.i("logatag", last + " Tips added to DataBase");
		// The day marker is written only when at least one tip was inserted, so an empty or failed
		// fetch leaves the previous marker.
		if (last > 0){
			Calendar calendar = Calendar.getInstance();
	        SP.edit().putInt(myContext.getString(R.string.cytaTipsLastInitDay), calendar.get(Calendar.DAY_OF_YEAR)).commit();	
		}
		
		return last;		
	}//filltblCytaTips
	
	/**
	 * Same pattern as the tips overload: the caller's helper is used for one call, then the field
	 * is cleared.
	 */
	public int filltblTvNow(DataBaseHelper DbHelper){
		this.DbHelper = DbHelper;	
		
		int last = filltblTvNow();
		
		this.DbHelper = null;
		
		return last;		
	}//filltblTvNow
	
	/**
	 * Replaces tblTvNow with the programme currently on each channel, pairing the English and
	 * Greek feeds record by record and adding minutes remaining and percent elapsed. Returns the
	 * number of rows, or -1 when the server check or any step fails; afterwards the earliest end
	 * time in the table is saved to preferences.
	 */
	public int filltblTvNow(){
		DataBaseHelper dbHelper;
	
		if(DbHelper == null){
			dbHelper = new DataBaseHelper(myContext);
			dbHelper.openDataBase();			
		}else{
			dbHelper = DbHelper;
		}//if			
		
		String dataurl = "http://data.tvprovider.example/xmldataout/channel_program_now_next_xml.php";
		
		// The reachability check comes before the transaction, so an unreachable server returns -1
		// with the table untouched and an owned helper closed.
		ConnectionChecker CC = new ConnectionChecker(myContext);
		CC.isNetworkAvailable(dataurl);
		if(!CC.getStatus()){
			
			if(DbHelper == null){
				dbHelper.close();
			}			
			return -1;
		}//if
		
		String lastSql = "";
		// Delete and inserts share one transaction, keeping the old rows when the fetch or an
		// insert fails.
		dbHelper.myDataBase.beginTransaction();	    	
		dbHelper.myDataBase.delete("tblTvNow", null, null);
		int last = 0;
		try {			
			// The same query is fetched in both languages; only the lang parameter differs.
			String urlEN = "http://data.tvprovider.example/xmldataout/channel_program_now_next_xml.php?time=now&lang=en";
			String urlGR = "http://data.tvprovider.example/xmldataout/channel_program_now_next_xml.php?time=now&lang=el";
			
			XMLParser parserEN = new XMLParser();
			XMLParser parserGR = new XMLParser();
						
			String xmlEN = parserEN.getXmlFromUrl(urlEN);
			String xmlGR = parserGR.getXmlFromUrl(urlGR);
			
			Document docEN = parserEN.getDomElement(xmlEN);
			Document docGR = parserGR.getDomElement(xmlGR);
					
			NodeList ndListEN = docEN.getElementsByTagName(KEY_MARK);
			NodeList ndListGR = docGR.getElementsByTagName(KEY_MARK);
			
			// The English list sets the loop bound and element i of the Greek list is taken to be
			// the same programme, so both feeds must list records in the same order.
			for (int i = 0; i < ndListEN.getLength(); i++) {		
				
				Element elEN = (Element) ndListEN.item(i);
				Element elGR = (Element) ndListGR.item(i);
	
				String titleEN = parserEN.getValue(elEN, "Title");
				// The _upper columns hold an accent-free capitals copy next to the original text.
				String titleUpper = titleEN.toUpperCase();
				titleUpper = toUpper(titleUpper);
								
				String discEN = parserEN.getValue(elEN, "Description");
				String discUpper = discEN.toUpperCase();
				discUpper = toUpper(discUpper);
				
				//put Uppercase greek and entonos
				String channelUpper = parserGR.getValue(elGR, "ChannelName").toUpperCase();
				channelUpper = toUpper(channelUpper);								
								
				String categGR = parserGR.getValue(elGR, "Category");
				String categoryUpper = categGR.toUpperCase();
				categoryUpper = toUpper(categoryUpper);
				
				/* picture */
				String logoUrl = parserEN.getValue(elEN, "ChannelLogo");
				
				// Keeps only the text after the last slash, so a logo path ending in "/ch1.png"
				// gives "ch1.png"; with no slash lastIndexOf is -1 and the whole string is kept.
				String logo=logoUrl.substring(logoUrl.lastIndexOf("/")+1,logoUrl.length());
				
	            // One pattern is used for both the feed's start time and the locally built current
	            // time, so both are read the same way.
	            String sFormat = "yyyy-MM-dd HH:mm:ss";
	            SimpleDateFormat sdf = new SimpleDateFormat(sFormat, Locale.US);
	            
				String StartTime = parserEN.getValue(elEN, "StartTime"); //2015-01-21 19:01:00
                // Parsed as a double and truncated, so "45.0" becomes 45; the arithmetic below
                // treats it as minutes.
                double durationDouble = Double.parseDouble(parserEN.getValue(elEN, "Duration"));
                int duration = (int)durationDouble;	
                
                // The current wall-clock time in the Asia/Nicosia zone is built as text; month is
                // 0-based in Time, hence the +1, and fields are not zero-padded, which a lenient
                // SimpleDateFormat still accepts.
                Time timeobj = new Time();   		       		
				timeobj.setToNow();
				timeobj.switchTimezone("Asia/Nicosia");
				String currTime = timeobj.year + "-" + (timeobj.month + 1) + "-" + timeobj.monthDay + " " + timeobj.hour + ":" + timeobj.minute + ":" + timeobj.second;
				
	
				Date startTimeDate;
	            Date currTimeDate;
	            try
	            {
	            	// Both strings are parsed in the device's default zone, so the Nicosia
	            	// wall-clock time and the feed time are compared on the same basis.
	            	currTimeDate = sdf.parse(currTime);	            	
	
	            }catch  (ParseException e){
	            	Log.e("logatag", "Error parsing currTimeDate, currTime: " + currTime + "startTimeFormat: " + sFormat);
	            	// If the built string cannot be parsed, the device's current instant is used
	            	// instead.
	            	currTimeDate = new Date();
	            }
	
	            try
	            {
	            	startTimeDate = sdf.parse(StartTime);	            	
	
	            }catch  (ParseException e){
	            	Log.e("logatag", "Error parsing startTimeDate for " + titleEN + " , StartTime: " + StartTime  + "startTimeFormat: " + sFormat);
	            	// Falling back to the current time makes diff 0, giving progress 0 and remTime
	            	// equal to the full duration.
	            	startTimeDate = currTimeDate;
	            	
	            }
	            
	            // minutes elapsed since the programme started
	            long diff = (currTimeDate.getTime() - startTimeDate.getTime())/60000; 
	            
	            // Worked example: duration 60 and diff 15 give remTime 45 and progress 15/60*100 =
	            // 25.
	            int remTime = ((int)((double)duration - (double) diff));
	            int progress = (int) ((double) diff / (double) duration * (double) 100);  
								
				// A start time still in the future gives a negative diff; only that lower side is
				// clamped, so progress can exceed 100 once the end time has passed.
				if (progress < 0){
					progress = 0;
				}//if
				
				// All values are bound as parameters, so quotes in titles or descriptions need no
				// escaping here.
				String sql = "INSERT INTO tblTvNow (_id, channelNo, serviceId, channelName_en, channelName_el, "
						+ "channelName_el_upper, channelLogo, logofilename, title, title_upper, programDisc, "
						+ "programDisc_upper, programCateg_en, programCateg_el, programCateg_el_upper, rating, "
						+ "duration, startTime, endTime, remTime, progress) VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				Object[] sqlArgs = new Object[] {
				String.valueOf(last + 1),
				parserEN.getValue(elEN, "ChannelNumber"),
				parserEN.getValue(elEN, "Service_id"),
				parserEN.getValue(elEN, "ChannelName"),
				parserGR.getValue(elGR, "ChannelName"),
				channelUpper,
				parserEN.getValue(elEN, "ChannelLogo"),
				logo,
				titleEN,
				titleUpper,
				discEN,
				discUpper,
				parserEN.getValue(elEN, "Category"),
				parserGR.getValue(elGR, "Category"),
				categoryUpper,
				parserEN.getValue(elEN, "AgeRating"),
				String.valueOf(duration),
				parserEN.getValue(elEN, "StartTime"),
				parserEN.getValue(elEN, "EndTime"),
				String.valueOf(remTime),
				String.valueOf(progress)};
				
				lastSql = sql;
				dbHelper.myDataBase.execSQL(sql, sqlArgs);
				last++;
			}//for			
			
			// Reached only after every record was inserted, so partial results are never
			// committed.
			dbHelper.myDataBase.setTransactionSuccessful();
			
		}catch (Exception e) {
			Log.d("logatag", "-----------------------------------------------------");
	        Log.d("logatag", "Crashed at: " + last);
	        Log.d("logatag", "SQL statement: " + lastSql);
	        Log.d("logatag", "Exiting");
	        last = -1;
	        Log.d("logatag", "-----------------------------------------------------");
	        Log.e("logatag", "Error with SQL Query in filltblTvNow()");
	    }finally {
	    	dbHelper.myDataBase.endTransaction();
	    }//finally
		
		// Runs after the transaction has ended, so it reads either the new rows or, after a
		// rollback, the previous ones; as text in this fixed-width date format, the smallest
		// string is also the earliest time.
		Cursor c = dbHelper.myDataBase.rawQuery("SELECT MIN(endTime) AS MinEndTime FROM tblTvNow", null);
		// An aggregate without GROUP BY returns one row even on an empty table, in which case the
		// stored value is null.
		if(c.getCount() != 0){
			c.moveToFirst();
			String min = c.getString(c.getColumnIndex("MinEndTime"));
			SharedPreferences SP=PreferenceManager.getDefaultSharedPreferences(myContext);
			SP.edit().putString(myContext.getString(R.string.tvNowMinEndTime), min).commit();
		}//if		
        
        if(DbHelper == null){
        	dbHelper.close();
        }
		
        return last;
	}//filltblTvNow
	
	
	//TV Now - Next
	public int filltblTvNext(DataBaseHelper DbHelper){
		// Uses the caller's helper for one call, then resets the field.
		this.DbHelper = DbHelper;	
		
		int last = filltblTvNext();
		
		this.DbHelper = null;
		
		return last;		
	}//filltblTvNext
	
	/**
	 * Replaces tblTvNext with the programme following the current one on each channel, using the
	 * same paired English and Greek feeds as filltblTvNow but storing no remaining time or
	 * progress. Returns the row count or -1 on failure.
	 */
	public int filltblTvNext(){
		DataBaseHelper dbHelper;
	
		if(DbHelper == null){
			dbHelper = new DataBaseHelper(myContext);
			dbHelper.openDataBase();					
		}else{
			dbHelper = DbHelper;
		}//if				
		
		String dataurl = "http://data.tvprovider.example/xmldataout/channel_program_now_next_xml.php";
		
		ConnectionChecker CC = new ConnectionChecker(myContext);
		CC.isNetworkAvailable(dataurl);
		// No network means -1 and an unchanged table; an owned helper is closed before returning.
		if(!CC.getStatus()){
			
			if(DbHelper == null){
				dbHelper.close();
			}			
			return -1;
		}//if
		
		
		String lastSql = "";
		dbHelper.myDataBase.beginTransaction();	    	
		// Deleted inside the transaction, so failures restore the previous next-programme rows.
		dbHelper.myDataBase.delete("tblTvNext", null, null);
		int last = 0;
		try {			
			String urlEN = "http://data.tvprovider.example/xmldataout/channel_program_now_next_xml.php?time=next&lang=en";
			String urlGR = "http://data.tvprovider.example/xmldataout/channel_program_now_next_xml.php?time=next&lang=el";
			
			XMLParser parserEN = new XMLParser();
			XMLParser parserGR = new XMLParser();
						
			String xmlEN = parserEN.getXmlFromUrl(urlEN);
			String xmlGR = parserGR.getXmlFromUrl(urlGR);
			
			Document docEN = parserEN.getDomElement(xmlEN);
			Document docGR = parserGR.getDomElement(xmlGR);
									
			NodeList ndListEN = docEN.getElementsByTagName(KEY_MARK);
			NodeList ndListGR = docGR.getElementsByTagName(KEY_MARK);
			
			// Pairing is by position, with the English list deciding how many rows are written.
			for (int i = 0; i < ndListEN.getLength(); i++) {		
			
				Element elEN = (Element) ndListEN.item(i);
				Element elGR = (Element) ndListGR.item(i);
	
				String titleEN = parserEN.getValue(elEN, "Title");
				String titleUpper = titleEN.toUpperCase();
				titleUpper = toUpper(titleUpper);
									
				String discEN = parserEN.getValue(elEN, "Description");
				String discUpper = discEN.toUpperCase();
				discUpper = toUpper(discUpper);
				
				//put Uppercase greek and entonos
				String channelUpper = parserGR.getValue(elGR, "ChannelName").toUpperCase();
				channelUpper = toUpper(channelUpper);								
								
				String categGR = parserGR.getValue(elGR, "Category");
				String categoryUpper = categGR.toUpperCase();
				categoryUpper = toUpper(categoryUpper);
				
				String durationValue = parserEN.getValue(elEN, "Duration");
				
				// "30.0" becomes 30; a missing or non-numeric value throws, which rolls back the
				// whole fill.
				double durationDouble = Double.parseDouble(durationValue);
                int duration = (int)durationDouble;	
				
				/* picture */
				String logoUrl = parserEN.getValue(elEN, "ChannelLogo");					
				// Logo file name is the part after the last slash of the logo URL.
				String logo=logoUrl.substring(logoUrl.lastIndexOf("/")+1,logoUrl.length());
				
				String sql = "INSERT INTO tblTvNext (_id, channelNo, serviceId, channelName_en, channelName_el, "
						+ "channelName_el_upper, channelLogo, logofilename, title, title_upper, programDisc, "
						+ "programDisc_upper, programCateg_en, programCateg_el, programCateg_el_upper, rating, "
						+ "duration, startTime, endTime) VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				Object[] sqlArgs = new Object[] {
				String.valueOf(last + 1),
				parserEN.getValue(elEN, "ChannelNumber"),
				parserEN.getValue(elEN, "Service_id"),
				parserEN.getValue(elEN, "ChannelName"),
				parserGR.getValue(elGR, "ChannelName"),
				channelUpper,
				parserEN.getValue(elEN, "ChannelLogo"),
				logo,
				titleEN,
				titleUpper,
				discEN,
				discUpper,
				parserEN.getValue(elEN, "Category"),
				parserGR.getValue(elGR, "Category"),
				categoryUpper,
				parserEN.getValue(elEN, "AgeRating"),
				String.valueOf(duration),
				parserEN.getValue(elEN, "StartTime"),
				parserEN.getValue(elEN, "EndTime")};
				lastSql = sql;
				dbHelper.myDataBase.execSQL(sql, sqlArgs);
				last++;
			}//for	
			
			// Commits the delete and all inserts together.
			dbHelper.myDataBase.setTransactionSuccessful();
			
		}catch  (Exception e){
			Log.d("logatag", "-----------------------------------------------------");
	        Log.d("logatag", "Crashed at: " + last);
	        Log.d("logatag", "SQL statement: " + lastSql);
	        Log.d("logatag", "Exiting");
	        Log.d("logatag", "-----------------------------------------------------");
	        Log.e("logatag", "Error with SQL Query in filltblTvNext()");
	        last = -1;
		} finally {
	    	dbHelper.myDataBase.endTransaction();
	    }//finally
        
        if(DbHelper == null){
        	dbHelper.close();
        }
        Log.i("logatag", "For " + last + " channels TvNext program added to DataBase");
        return last;
	}//filltblTvNext
	
	
	
	/**
	 * Passes the days and channel through unchanged while the caller's helper is in use.
	 */
	public int filltblTvDaySchedule(DataBaseHelper DbHelper, String days, String service_id){
		this.DbHelper = DbHelper;	
		
		int last = filltblTvDaySchedule(days, service_id);
		
		this.DbHelper = null;
		
		return last;		
	}//filltblTvDaySchedule
	
	
	//TV Day Schedule
	public int filltblTvDaySchedule(String days, String service_id){
		// Replaces tblTvDaySchedule with the programmes of one channel for the requested days. The
		// table is emptied each time, so it only ever holds the most recent channel and days
		// requested. Returns the row count or -1 on failure.
		DataBaseHelper dbHelper;
	
		if(DbHelper == null){
			dbHelper = new DataBaseHelper(myContext);
			dbHelper.openDataBase();
		}else{
			dbHelper = DbHelper;
		}			
		
		String dataurl = "http://data.tvprovider.example/xmldataout/channel_program_xml.php";
		
		ConnectionChecker CC = new ConnectionChecker(myContext);
		CC.isNetworkAvailable(dataurl);
		if(!CC.getStatus()){
			
			if(DbHelper == null){
				dbHelper.close();
			}			
			return -1;
		}//if
		
		dbHelper.myDataBase.beginTransaction();	    	
		dbHelper.myDataBase.delete("tblTvDaySchedule", null, null);
		int last = 0;
		String lastSql = "";
		try {			
		    // days and service_id are concatenated into the query string exactly as given.
		    String urlEN = "http://data.tvprovider.example/xmldataout/channel_program_xml.php?days="+days+"&service_id="+service_id+"&lang=en";
		    String urlGR = "http://data.tvprovider.example/xmldataout/channel_program_xml.php?days="+days+"&service_id="+service_id+"&lang=el";

			XMLParser parserEN = new XMLParser();
			XMLParser parserGR = new XMLParser();
						
			String xmlEN = parserEN.getXmlFromUrl(urlEN);
			String xmlGR = parserGR.getXmlFromUrl(urlGR);
			
			Document docEN = parserEN.getDomElement(xmlEN);
			Document docGR = parserGR.getDomElement(xmlGR);
									
			NodeList ndListEN = docEN.getElementsByTagName(KEY_MARK);
			NodeList ndListGR = docGR.getElementsByTagName(KEY_MARK);
			
			// English record count drives the loop; Greek records are matched by index.
			for (int i = 0; i < ndListEN.getLength(); i++) {		
				
				Element elEN = (Element) ndListEN.item(i);
		
				Element elGR = (Element) ndListGR.item(i);
	
				String titleEN = parserEN.getValue(elEN, "Title");
				String titleUpper = titleEN.toUpperCase();
				titleUpper = toUpper(titleUpper);
									
				String discEN = parserEN.getValue(elEN, "Description");
				String discUpper = discEN.toUpperCase();
				discUpper = toUpper(discUpper);
								
				String categGR = parserGR.getValue(elGR, "Category");
				String categoryUpper = categGR.toUpperCase();
				categoryUpper = toUpper(categoryUpper);														
							
				// No channel columns are stored, since every row in a fill belongs to the single
				// requested channel.
				String sql = "INSERT INTO tblTvDaySchedule (_id, title, title_upper,"
						+ " programDisc, "
						+ "programDisc_upper, programCateg_en, programCateg_el, programCateg_el_upper, rating, "
						+ "duration, startTime, endTime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				Object[] sqlArgs = new Object[] {
				String.valueOf(last + 1),
				titleEN,
				titleUpper,
				discEN,
				discUpper,
				parserEN.getValue(elEN, "Category"),
				parserGR.getValue(elGR, "Category"),
				categoryUpper,
				parserEN.getValue(elEN, "AgeRating"),
				parserEN.getValue(elEN, "Duration"),
				parserEN.getValue(elEN, "StartTime"),
				parserEN.getValue(elEN, "EndTime")};

				lastSql = sql;
				dbHelper.myDataBase.execSQL(sql, sqlArgs);
				last++;
			}//for				
			
			// Marked successful only after the last insert, so a partial schedule is rolled back.
			dbHelper.myDataBase.setTransactionSuccessful();
			
		}catch (Exception e){
			Log.d("logatag", "-----------------------------------------------------");
	        Log.d("logatag", "Crashed at: " + last);
	        Log.d("logatag", "SQL statement: " + lastSql);
	        Log.d("logatag", "Exiting");
	        Log.d("logatag", "-----------------------------------------------------");
	        Log.e("logatag", "Error with SQL Query in filltblTvDaySchedule()");
	        last = -1;
		} finally {
	    	dbHelper.myDataBase.endTransaction();
	    }//finally
        
        if(DbHelper == null){
        	dbHelper.close();
        }
        Log.i("logatag", last + " programs for Channel: " + service_id + ", Day: " + days + " Schedule added to DataBase");
        return last;
	}//filltblTvDaySchedule		
	
	/**
	 * Uses the caller's helper for one call, then clears the field.
	 */
	public int filltblFindUs(DataBaseHelper DbHelper){
		this.DbHelper = DbHelper;	
		
		int last = filltblFindUs();
		
		this.DbHelper = null;
		
		return last;		
	}//filltblFindUs	
	
	/**
	 * Rebuilds tblFindUs from XML files bundled as assets, so no network is needed. The summer or
	 * winter files are chosen by the current month, and the English and Greek "result" elements
	 * are paired by position. No transaction is opened here, so rows inserted before a failure
	 * stay in the table. Returns the row count or -1.
	 */
	public int filltblFindUs(){
		DataBaseHelper dbHelper;
	
		if(DbHelper == null){
			dbHelper = new DataBaseHelper(myContext);
			dbHelper.openDataBase();
		}else{
			dbHelper = DbHelper;
		}
		
		int last;
		try{
			//First delete all Shops
			dbHelper.execSQL("DELETE FROM tblFindUs");
			
			XMLParser parserEN = new XMLParser();
			XMLParser parserGR = new XMLParser();
			
			AssetManager am = myContext.getAssets();
			
			InputStream xmlEN;
			InputStream xmlGR;
			
			// Calendar months are 0-based, but the comparison uses the Calendar constants, so the
			// range is expressed directly.
			Calendar cal = Calendar.getInstance();
			// June to August use the summer opening-hours files.
			if (cal.get(Calendar.MONTH) >= Calendar.JUNE && cal.get(Calendar.MONTH) < Calendar.SEPTEMBER ){
				//Summer opening hours
				xmlEN = am.open("cytashops_en_summer.xml");
				xmlGR = am.open("cytashops_el_summer.xml");
			}else{
				//Winter opening hours
				xmlEN = am.open("cytashops_en_winter.xml");
				xmlGR = am.open("cytashops_el_winter.xml");
			}//if
			
			// The assets are parsed with DOM here rather than through XMLParser, although
			// XMLParser instances are still used to read element values.
			DocumentBuilderFactory dbfEN = DocumentBuilderFactory.newInstance();
			DocumentBuilder dbEN = dbfEN.newDocumentBuilder();
			
			DocumentBuilderFactory dbfGR = DocumentBuilderFactory.newInstance();
			DocumentBuilder dbGR = dbfGR.newDocumentBuilder();
			
			Document docEN = dbEN.parse(xmlEN);
			Document docGR = dbGR.parse(xmlGR);
			
			NodeList ndListEN = docEN.getElementsByTagName("result");	
			NodeList ndListGR = docGR.getElementsByTagName("result");
			last=0;
			for (int i = 0; i < ndListEN.getLength(); i++) {		
			
				Element elEN = (Element) ndListEN.item(i);				
				Element elGR = (Element) ndListGR.item(i);
				
				
				// replaceChars drops quotes and entities and turns slashes into dashes, so
				// "Mon/Fri" is stored as "Mon-Fri".
				String hoursEN = replaceChars(parserEN.getValue(elEN, "hours"));
				String hoursGR = replaceChars(parserGR.getValue(elGR, "hours"));
				
				String servicesEN = replaceChars(parserEN.getValue(elEN, "services"));
				String servicesGR = replaceChars(parserGR.getValue(elGR, "services"));				
				
				String addressEN = replaceChars(parserEN.getValue(elEN, "address"));
				String addressGR = replaceChars(parserGR.getValue(elGR, "address"));
				
				// toUpper upper-cases by itself, so no separate toUpperCase call is needed for
				// these values.
				String addressGR_upper = toUpper(addressGR);			
				String buildingNameGR_upper = toUpper(parserGR.getValue(elGR, "building"));			
				
				// The Location serves only to produce the text stored in the location column; its
				// latitude and longitude come from the English file.
				Location locationGeoCoded = new Location("reverseGeocoded");
				locationGeoCoded.setLatitude(Double.valueOf(parserEN.getValue(elEN, "lat")));
				locationGeoCoded.setLongitude(Double.valueOf(parserEN.getValue(elEN, "lng")));
				
				String sql = "INSERT INTO tblFindUs (name_en, name_el, name_el_upper, address_en," +
                        " address_el, address_el_upper, city_en, city_el, telNumber, hours_en, hours_el, services_en, services_el," +
                        " latitude, longitude, location)" +
                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				Object[] sqlArgs = new Object[] {
				        parserEN.getValue(elEN, "building"),
				        parserGR.getValue(elGR, "building"),
				        buildingNameGR_upper,
				        addressEN,
				        addressGR,
				        addressGR_upper,
				        parserEN.getValue(elEN, "city"),
				        parserGR.getValue(elGR, "city"),
				        parserEN.getValue(elEN, "phone"),
				        hoursEN,
				        hoursGR,
				        servicesEN,
				        servicesGR,
				        parserEN.getValue(elEN, "lat"),
				        parserEN.getValue(elEN, "lng"),
				        String.valueOf(locationGeoCoded)};
								
				// Bound parameters keep apostrophes in names and addresses from breaking the
				// statement.
				dbHelper.myDataBase.execSQL(sql, sqlArgs);
				
				last++;					
			}//for				        
			
		}catch (Exception e){			
	        // Any exception, from asset opening, parsing, number conversion or insert, yields -1
	        // without logging.
	        last = -1;	        
	    }//try-catch
        
        if(DbHelper == null){
        	dbHelper.close();
        }
        Log.i("logatag", last + " Shops added to DataBase");
        return last;
	}//filltblFindUs
	
	/**
	 * Delegates to filltblFindUs with the caller's helper, so it behaves exactly like
	 * filltblFindUs(DbHelper).
	 */
	public int filltblFindUsParse(DataBaseHelper DbHelper){
		this.DbHelper = DbHelper;	
		
		int last = filltblFindUs();
		
		this.DbHelper = null;
		
		return last;		
	}//filltblFindUsParse	
	
/*** Wifi hotspots ***/
	public int filltblWifi(DataBaseHelper DbHelper){		
		// Uses the caller's helper for one call, then clears the field.
		this.DbHelper = DbHelper;	
		
		int last = filltblWifi();
		
		this.DbHelper = null;
		
		return last;		
	}//filltblWifi	
	
	/**
	 * Loads hotspot data by parsing the remote map XML with a SAX handler, falling back to the
	 * bundled wifimarkers.xml if that parse fails, then inserts one row per hotspot and starts an
	 * asynchronous logo download for each. The result is the row count, negated when the bundled
	 * file was used, or -1 when no network is reachable.
	 */
	public int filltblWifi(){
		DataBaseHelper dbHelper;
	
		if(DbHelper == null){
			dbHelper = new DataBaseHelper(myContext);
			dbHelper.openDataBase();	
		}else{
			dbHelper = DbHelper;
		}				
		
		String url = "https://hotspots.netprovider.example/";
		ConnectionChecker CC = new ConnectionChecker(myContext);
		CC.isNetworkAvailable(url);
		boolean zoneServerAvailable = CC.getStatus(); 
		// sign is 1 for server data and becomes -1 when the local asset is parsed, so callers can
		// tell fallback data from fresh data by the sign of the result.
		int sign = 1;
		if(!zoneServerAvailable){
			Log.e("logatag", "No Internet Connection/Server Time out filltblWifi");
			if(DbHelper == null){
	        	dbHelper.close();
	        }
			return -1;
		}//if			
		// A new handler is attached to a new reader for each parse; the results end up in
		// XMLHandlerWifi.data, read after this block.
		try {		
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
	
			XMLHandlerWifi myXMLHandler = new XMLHandlerWifi();
			xmlR.setContentHandler(myXMLHandler);
			
			if(zoneServerAvailable){
				URL urlConnect = new URL("https://hotspots.netprovider.example/index.php/gr/map.xml");        
		        // The stream is opened and parsed synchronously, so this call blocks until the
		        // whole document is read.
		        xmlR.parse(new InputSource(urlConnect.openStream()));
			}else{
				AssetManager am = myContext.getAssets();
				InputStream xml = am.open("wifimarkers.xml");           
				xmlR.parse(new InputSource(xml));
				sign = -1;
			}//if		
		}catch (Exception e) {
			Log.e("logatag", "filltblWifi error loading xml: " + e.getMessage());
			Log.e("logatag", "Trying to recover from error by loading local xml");
			try{
				SAXParserFactory saxPF = SAXParserFactory.newInstance();
				SAXParser saxP = saxPF.newSAXParser();
				XMLReader xmlR = saxP.getXMLReader();

				XMLHandlerWifi myXMLHandler = new XMLHandlerWifi();
				xmlR.setContentHandler(myXMLHandler);
			
				AssetManager am = myContext.getAssets();
				InputStream xml = am.open("wifimarkers.xml");     
				xmlR.parse(new InputSource(xml));
				sign = -1;
			}catch (Exception ex) {
				// Both sources failed, so the table is not touched and an owned helper is closed.
				Log.e("logatag", "Recover attemp FAILD: " + ex.getMessage());	
				if(DbHelper == null){
		        	dbHelper.close();
		        }
		        return -1;			
			}//try-catch
		}//try-catch
		
		// The handler keeps its results in a static field, so this reads whatever the last parse
		// just filled in.
		XMLGettersSettersWifi data = XMLHandlerWifi.data;		
		
		dbHelper.myDataBase.beginTransaction();
		int last = 0;
		String lastSql = "";
		try{
			// The handler's lists are parallel and indexed by i; the latitude list sets how many
			// hotspots are read.
			for (int i = 0; i < data.getLat().size(); i++) {				
				Location locationGeoCoded = new Location("reverseGeocoded");
				locationGeoCoded.setLatitude(Double.valueOf(data.getLat().get(i)));
				locationGeoCoded.setLongitude(Double.valueOf(data.getLng().get(i)));
				
				String logoUrl = data.getLogo().get(i);
				// The file name is the text after the last "=" of the logo URL plus ".gif", so a
				// URL ending "?id=cafe" gives "cafe.gif".
				int nameStart=logoUrl.lastIndexOf("=")+1;
				String logoFile = logoUrl.substring(nameStart) + ".gif";
				// Logos are downloaded only when the server was reachable; the download runs
				// asynchronously and the insert below does not wait for it.
				if (zoneServerAvailable){
					File path = myContext.getExternalFilesDir(null); 
					File logoTarget = new File(path, myContext.getString(R.string.wifilogopath) + logoFile);
					AQuery aq = new AQuery(myContext);
					// setTimeout is static, so the 5000 ms timeout applies to all AQuery requests
					// made after this call.
					AjaxCallback.setTimeout(5000);
			        aq.download(logoUrl, logoTarget , new AjaxCallback<File>(){					        	
			            @Override  public void callback(String url, File file, AjaxStatus status) {
			            	// The callback only logs failures; a failed download leaves the row in
			            	// place with a logo file name that may not exist on disk.
			            	if (file == null) {
			                    Log.e("logatag", url + " Download Failed, STATUS => Http ResponceCode: " + status.getCode() + " " + status.getMessage() + 
			                    		" , ErrorSource: " + status.getSource() + " [NETWORK(1), DATASTORE(2), FILE(3), MEMORY(4)]");
			                    
			            	}//if
			            }//callback     
			        });//download					
				}
			
				String sql = "INSERT INTO tblWifi (_id" +
                ",name,address,city,telNumber,markerUrl,logoimage,logofilename,category," +
                "latitude,longitude,location) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				// Single quotes are removed from the text fields even though the values are bound
				// as parameters.
				Object[] sqlArgs = new Object[] {
			    String.valueOf(last + 1),
			    data.getName().get(i).replace("'", ""),
			    data.getAddress().get(i).replace("'", ""),
			    data.getCity().get(i).replace("'", ""),
			    data.getTelephone().get(i).replace("'", ""),
			    data.getUrl().get(i).replace("'", ""),
			    logoUrl,
			    logoFile,
			    data.getCategory().get(i).replace("'", ""),
			    data.getLat().get(i),
			    data.getLng().get(i),
				String.valueOf(locationGeoCoded)};
				
				lastSql = sql;
				dbHelper.myDataBase.execSQL(sql, sqlArgs);
				last++;
		    }//for										
			
			// All hotspot rows are committed together or not at all.
			dbHelper.myDataBase.setTransactionSuccessful();
		}catch (Exception e) {
			Log.d("logatag", "-----------------------------------------------------");
	        Log.d("logatag", "Crashed at: " + last);
	        Log.d("logatag", "SQL statement: " + lastSql);
	        Log.d("logatag", "Exiting");
	        Log.d("logatag", "-----------------------------------------------------");
	        Log.e("logatag", "Error with SQL Query in filltblWifi()");
	        last = -1;
	    }finally {
	    	dbHelper.myDataBase.endTransaction();
	    }//finally
		
		if(DbHelper == null){
        	dbHelper.close();
        }
		
		Log.i("logatag", last + " Wifi HotSpots added to DataBase");
		
		// Worked example: 40 rows from the bundled file give -40, while 40 rows from the server
		// give 40.
		return sign*last; 
	}//filltblWifi	
	
	
	/**
	 * Package-private and void, so callers get no count or failure indication.
	 */
	void fillChCategories(DataBaseHelper DbHelper) {	
		this.DbHelper = DbHelper;	
		
		fillChCategories();
		
		this.DbHelper = null;
	}//fillChCategories
	
	/**
	 * Fills tblChCategories from the paired English and Greek category feeds, splitting each name
	 * into a label and a numeric channel range, then adds a fixed adult-channels row with range
	 * 900 to 910. filltblChannels calls this first and reads the resulting rows to decide which
	 * category feeds to request.
	 */
	void fillChCategories(){
		DataBaseHelper dbHelper;
	
		if(DbHelper == null){
			dbHelper = new DataBaseHelper(myContext);
			dbHelper.openDataBase();
		}else{
			dbHelper = DbHelper;
		}				
		
		String dataurl = "http://data.tvprovider.example/xmldataout/channel_categories_xml.php";
		
		ConnectionChecker CC = new ConnectionChecker(myContext);
		CC.isNetworkAvailable(dataurl);
		// On no network the method simply returns, so the caller cannot distinguish this from
		// success.
		if(!CC.getStatus()){			
			if(DbHelper == null){
				dbHelper.close();
			}			
			return;
		}//if
				
		dbHelper.myDataBase.beginTransaction();
		int last = 0;
		String lastSql = "";
		try {			
			String urlEN = "http://data.tvprovider.example/xmldataout/channel_categories_xml.php?lang=en";
			String urlGR = "http://data.tvprovider.example/xmldataout/channel_categories_xml.php?lang=el";
					
			XMLParser parserEN = new XMLParser();
			XMLParser parserGR = new XMLParser();
						
			String xmlEN = parserEN.getXmlFromUrl(urlEN);
			String xmlGR = parserGR.getXmlFromUrl(urlGR);
			
			Document docEN = parserEN.getDomElement(xmlEN);
			Document docGR = parserGR.getDomElement(xmlGR);
			
			NodeList ndListEN = docEN.getElementsByTagName(KEY_MARK);
			NodeList ndListGR = docGR.getElementsByTagName(KEY_MARK);
			for (int i = 0; i < ndListEN.getLength(); i++) {		
			
				Element elEN = (Element) ndListEN.item(i);
			
				Element elGR = (Element) ndListGR.item(i);
				
				String categoryName_el = "";
				String categoryName_el_upper = "";
				String categoryName_en = "";
				String categoryId_s = "";
				String categoryRange_start = "";
				String categoryRange_end = "";
				
				// CategoryName has the form "Name (start-end)"
				String categoryName_s = parserEN.getValue(elEN, "CategoryName");
				// Worked example: "Movies (101-199)" splits on "(" into "Movies " and "101-199)";
				// the next line drops the trailing space to give "Movies", and the range splits on
				// "-" into "101" and "199)", whose last character is cut to give "199".
				String[] categoryName_arr = categoryName_s.split("[(]");
				
				categoryName_en   = categoryName_arr[0];
				// Removes exactly one character, so the name must have exactly one space before
				// the "(".
				categoryName_en   = categoryName_en.substring(0, categoryName_en.length()-1);
				String categoryRange_s = categoryName_arr[1];
				String[] categoryRange_arr = categoryRange_s.split("-");
				categoryRange_start = categoryRange_arr[0];
				categoryRange_end = categoryRange_arr[1];
				categoryRange_end = categoryRange_end.substring(0, categoryRange_end.length()-1);
			
				// The Greek name is split the same way, but only its label is kept; the range
				// always comes from the English feed.
				categoryName_s = parserGR.getValue(elGR, "CategoryName");
				categoryName_arr = categoryName_s.split("[(]");				
				
				categoryName_el   = categoryName_arr[0];
				categoryName_el   = categoryName_el.substring(0, categoryName_el.length()-1);
				categoryName_el_upper = categoryName_el.toUpperCase();
				
				categoryName_el_upper = toUpper(categoryName_el_upper);					
				
				//Category starting at 601 is stored with id 600
				categoryId_s = categoryRange_start;
				if(categoryRange_start.equals("601")){
					categoryId_s = "600";				
				}//if
				
				String sql = "INSERT INTO tblChCategories (_id, categoryId, categoryName_el, categoryName_el_upper, " +
					"categoryName_en, categoryRange_start, categoryRange_end) VALUES (?, ?, ?, ?, ?, ?, ?)";
				// Values are bound, so Greek text with quotes or accents needs no escaping.
				Object[] sqlArgs = new Object[] {
					String.valueOf(last + 1),
					categoryId_s,
					categoryName_el,
					categoryName_el_upper,
					categoryName_en,
					categoryRange_start,
					categoryRange_end};
				
				lastSql = sql;
				dbHelper.myDataBase.execSQL(sql, sqlArgs);
				last++;
			}//for
			//Add Adults category
			String sql = "INSERT INTO tblChCategories (_id, categoryId, categoryName_el, categoryName_el_upper, " +
					"categoryName_en, categoryRange_start, categoryRange_end) VALUES ('" +
					"" + (last + 1) + "','" +
					"900" + "','" +
					"Κανάλια Ενηλίκων" +      	"','" +
					"ΚΑΝΑΛΙΑ ΕΝΗΛΙΚΩΝ" + "','" +
					"Adult Channels" +         "','" +
					"900" + "','" +
					"910" + "')";	

			// Added after the feed rows, so it always takes the id following the last category;
			// its values are fixed text concatenated into the statement.
			lastSql = sql;
			dbHelper.execSQL(sql);
			last++;
			
			// Committing here makes the categories visible to the cursor that filltblChannels
			// reads next.
			dbHelper.myDataBase.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.d("logatag", "-----------------------------------------------------");
	        Log.d("logatag", "Crashed at: " + last);
	        Log.d("logatag", "SQL statement: " + lastSql);
	        Log.d("logatag", "Exiting");
	        last = -1;
	        Log.d("logatag", "-----------------------------------------------------");
	        Log.e("logatag", "Error with SQL Query in fillChCategories()");
	    }finally {
	    	dbHelper.myDataBase.endTransaction();
	    }//finally
        
        if(DbHelper == null){
        	dbHelper.close();
        }
        // Logs -1 when the fetch or an insert failed; nothing is returned.
        Log.i("logatag", last + " Channel Categories added to DataBase");
        
	}
	
	//fillTblChannels
	public int filltblChannels(DataBaseHelper DbHelper){
		// Uses the caller's helper for one call; fillChCategories inside also sees it through the
		// field.
		this.DbHelper = DbHelper;	
		
		int last = filltblChannels();
		
		this.DbHelper = null;
		
		return last;		
	}//filltblChannels	
	
	/**
	 * Fills tblChannels by first refreshing the channel categories and then, for each category
	 * row, fetching that category's Greek and English channel feeds and inserting one row per
	 * channel. It also starts an asynchronous logo download per channel. Returns the total row
	 * count or -1.
	 */
	public int filltblChannels(){
		
		DataBaseHelper dbHelper;	
		
		if(DbHelper == null){
			dbHelper = new DataBaseHelper(myContext);
			dbHelper.openDataBase();		
		}else{
			dbHelper = DbHelper;
		}				
		int last = 0;
		String lastSql = "";
		
		//first fill tblChCategories
		fillChCategories();		
		
		// The cursor is fetched before the reachability check.
		Cursor category = dbHelper.getChannelCategories();												
			
		String dataurl = "http://data.tvprovider.example/xmldataout/channels_xml.php";		
		ConnectionChecker CC = new ConnectionChecker(myContext);
		CC.isNetworkAvailable(dataurl);
		if(CC.getStatus()==false){		
			if(DbHelper == null){
				dbHelper.close();
			}			
			return -1;
		}//if
		
		dbHelper.myDataBase.beginTransaction();
		
		try{ 
			// For each category row, the loop asks for the Greek and English feeds using its
			// categoryId, so with N categories 2N requests are made.
			if (category.moveToFirst()){
				while (category.isAfterLast() == false) {	        	
					String urlGR = "http://data.tvprovider.example/xmldataout/channels_xml.php?cat_id=" + category.getString(category.getColumnIndex("categoryId")) + "&lang=el";
					String urlEN = "http://data.tvprovider.example/xmldataout/channels_xml.php?cat_id=" + category.getString(category.getColumnIndex("categoryId")) + "&lang=en";
					
					XMLParser parserGR = new XMLParser();
					
					String xmlGR = parserGR.getXmlFromUrl(urlGR);
					
					Document docGR = parserGR.getDomElement(xmlGR);
					
					XMLParser parserEN = new XMLParser();
					
					String xmlEN = parserEN.getXmlFromUrl(urlEN);
					
					Document docEN = parserEN.getDomElement(xmlEN);
					
					NodeList ndListGR = docGR.getElementsByTagName(KEY_MARK);
					NodeList ndListEN = docEN.getElementsByTagName(KEY_MARK);
					
					// Here the Greek list sets the loop bound, unlike the other feeds where the
					// English list does.
					for (int i = 0, len = ndListGR.getLength(); i < len; i++) {							
						
						Element elGR = (Element) ndListGR.item(i);	
						Element elEN = (Element) ndListEN.item(i);
						
						//putUppercase greek
						String channelName_el_upper = parserGR.getValue(elGR, "Name").toUpperCase();									
						channelName_el_upper = toUpper(channelName_el_upper);
						
						// Descriptions in both languages pass through replaceChars, turning
						// slashes into dashes and dropping quotes and entities.
						String channelDisc_el = replaceChars(parserGR.getValue(elGR, "Description"));
						String channelDisc_en = replaceChars(parserEN.getValue(elEN, "Description"));
						
						String logoUrl = parserGR.getValue(elGR, "ChannelLogo");
						
						String logoFileName=logoUrl.substring(logoUrl.lastIndexOf("/")+1,logoUrl.length());
						
						// Logos go to the app's external files directory under the path from
						// R.string.channellogopath, named after the text following the last slash
						// of the URL.
						File path = myContext.getExternalFilesDir(null);
						
						File logoTarget = new File(path, myContext.getString(R.string.channellogopath) + logoFileName);
						AQuery aq = new AQuery(myContext);
																	
						AjaxCallback.setTimeout(5000);
				        // The download is asynchronous and its callback only logs failures, so the
				        // channel row is inserted whether or not the logo arrives.
				        aq.download(logoUrl, logoTarget , new AjaxCallback<File>(){					        	
				            @Override  
				            public void callback(String url, File file, AjaxStatus status) {
				            	if (file == null) {
				                    Log.e("logatag", url + " Download Failed, STATUS => Http ResponceCode: " + status.getCode() + " " + status.getMessage() + 
				                    		" , ErrorSource: " + status.getSource() + " [NETWORK(1), DATASTORE(2), FILE(3), MEMORY(4)]");
				                    
				            	}//if
				            }//callback     
				        });//download	
					
						String sql = "INSERT INTO tblChannels (_id,channelNo,serviceId,channelName_el,channelName_el_upper,channelName_en,"
								+ "channelDisc_el,channelDisc_en,channelLogo,logofilename,channelCateg_el, channelCateg_el_upper," +
								"channelCateg_en,categoryId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						Object[] sqlArgs = new Object[] {
						String.valueOf(last + 1),
						parserGR.getValue(elGR, "Numbering"),
						parserGR.getValue(elGR, "Service_id"),
						parserGR.getValue(elGR, "Name"),
						channelName_el_upper,
						parserEN.getValue(elEN, "Name"),
						channelDisc_el,
						channelDisc_en,
						parserGR.getValue(elGR, "ChannelLogo"),
						logoFileName,
						category.getString(category.getColumnIndex("categoryName_el")),
						category.getString(category.getColumnIndex("categoryName_el_upper")),
						category.getString(category.getColumnIndex("categoryName_en")),
						parserGR.getValue(elGR, "Category_id")};
						
						lastSql = sql;
						dbHelper.myDataBase.execSQL(sql, sqlArgs);
						last++;
					}//for
					// Advancing only after all of this category's channels are inserted keeps the
					// cursor values above correct for every row.
					category.moveToNext();
				}//while
			}//if
	
			//Success of Transaction!
			dbHelper.myDataBase.setTransactionSuccessful();
			
		}catch (Exception e) {			
			Log.d("logatag", "-----------------------------------------------------");
	        Log.d("logatag", "Crashed at: " + last);
	        Log.d("logatag", "SQL statement: " + lastSql);
	        Log.d("logatag", "Exiting");
	        Log.d("logatag", "-----------------------------------------------------");
	        Log.e("logatag", "Error with SQL Query in filltblChannels()");
	        last = -1;
	        
	    }finally {
			dbHelper.myDataBase.endTransaction();
	    }//finally
		 
		if(DbHelper == null){
			dbHelper.close();
		} 
		Log.i("logatag", last + " CV Channels added to DataBase");
		
		return last;
	}//fillTblChannels	
	
	//Sports
	public int filltblSports(DataBaseHelper DbHelper){
		// Uses the caller's helper for one call, then clears the field.
		this.DbHelper = DbHelper;	
		
		int last = filltblSports();
		
		this.DbHelper = null;
		
		return last;		
	}//filltblSports
	
	/**
	 * Replaces tblSports with the live sport events from the paired English and Greek feeds. A
	 * successful non-empty fill stores today's day of year in preferences. Returns the row count
	 * or -1.
	 */
	public int filltblSports(){
		DataBaseHelper dbHelper;
	
		if(DbHelper == null){
			dbHelper = new DataBaseHelper(myContext);
			dbHelper.openDataBase();	
		}else{
			dbHelper = DbHelper;
		}				
		
		String dataurl = "http://www.tvprovider.example/xmldataout/sport_events_live_xml.php";
		ConnectionChecker CC = new ConnectionChecker(myContext);
		CC.isNetworkAvailable(dataurl);
		if(!CC.getStatus()){		
			if(DbHelper == null){
				dbHelper.close();
			}			
			return -1;
		}//if
		
		String lastSql = "";
		dbHelper.myDataBase.beginTransaction();
		// The delete is undone together with any partial inserts if the fill fails.
		dbHelper.myDataBase.delete("tblSports", null, null);
		int last = 0;
		try {			
		    String urlEN  = "http://www.tvprovider.example/xmldataout/sport_events_live_xml.php?lang=en";
		    String urlGR = "http://www.tvprovider.example/xmldataout/sport_events_live_xml.php?lang=el";
			
			XMLParser parserEN = new XMLParser();
			XMLParser parserGR = new XMLParser();
						
			String xmlEN = parserEN.getXmlFromUrl(urlEN);
			String xmlGR = parserGR.getXmlFromUrl(urlGR);
			
			Document docEN = parserEN.getDomElement(xmlEN);
			Document docGR = parserGR.getDomElement(xmlGR);
			
			NodeList ndListEN = docEN.getElementsByTagName(KEY_MARK);
			NodeList ndListGR = docGR.getElementsByTagName(KEY_MARK);
			
			for (int i = 0; i < ndListEN.getLength(); i++) {		
							
				Element elEN = (Element) ndListEN.item(i);
	
				Element elGR = (Element) ndListGR.item(i);
	
				// The title comes from the English feed, while the channel name is taken in both
				// languages.
				String title = parserEN.getValue(elEN, "Title");
				String title_upper = title.toUpperCase();
				title_upper = toUpper(title_upper);
	            
				String GRChannel = parserGR.getValue(elGR, "ChannelName");
				String GRChannel_upper = GRChannel.toUpperCase();
				GRChannel_upper = toUpper(GRChannel_upper);
				
				String cause = parserEN.getValue(elEN, "Cause");
				String cause_upper = cause.toUpperCase();
				cause_upper = toUpper(cause_upper);
				
				
				/* picture */
				String logoUrl = parserEN.getValue(elEN, "ChannelLogo");				
				// Logo file name is the text after the last slash of the logo URL.
				String logo=logoUrl.substring(logoUrl.lastIndexOf("/")+1,logoUrl.length());
				
				String sql = "INSERT INTO tblSports (_id,channelNo,channelName_en,channelName_el,channelName_el_upper,cause,"
						+ "cause_upper,channelLogo,logofilename,title,title_upper,exclusive,LiveStreaming,StartTime) VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				Object[] sqlArgs = new Object[] {
				String.valueOf(last + 1),
				parserEN.getValue(elEN, "ChannelNumber"),
				parserEN.getValue(elEN, "ChannelName"),
				GRChannel,
				GRChannel_upper,
				cause,
				cause_upper,
				parserEN.getValue(elEN, "ChannelLogo"),
				logo,
				title,
				title_upper,
				parserEN.getValue(elEN, "Exclusive"),
				parserEN.getValue(elEN, "LiveStreaming"),
				parserEN.getValue(elEN, "StartTime")};
				
				lastSql = sql;
				dbHelper.myDataBase.execSQL(sql, sqlArgs);

				last++;
			}//for
			
			dbHelper.myDataBase.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.d("logatag", "-----------------------------------------------------");
	        Log.d("logatag", "Crashed at: " + last);
	        Log.d("logatag", "SQL statement: " + lastSql);
	        Log.d("logatag", "Exiting");
	        last = -1;
	        Log.d("logatag", "-----------------------------------------------------");
	        Log.e("logatag", "Error with SQL Query in filltblSports()");
	    }finally {
	    	dbHelper.myDataBase.endTransaction();
	    }//finally
        
        if(DbHelper == null){
        	dbHelper.close();
        }
        Log.i("logatag", last + " Sports added to DataBase");
        
        // Runs after the helper is closed and only when rows were inserted, so a failed or empty
        // fill leaves the previous day marker.
        if (last > 0){
			SharedPreferences SP=PreferenceManager.getDefaultSharedPreferences(myContext);
			Calendar calendar = Calendar.getInstance();
	        SP.edit().putInt(myContext.getString(R.string.sportsLastInitDay), calendar.get(Calendar.DAY_OF_YEAR)).commit();	
		}
        return last;
	}//filltblSports
	
	
	//NewMovies
	public int filltblMovies(DataBaseHelper DbHelper){
		// Uses the caller's helper for one call, then clears the field.
		this.DbHelper = DbHelper;	
		
		int last = filltblMovies();
		
		this.DbHelper = null;
		
		return last;		
	}//filltblMovies
	
	/**
	 * Inserts the movie list from the paired English and Greek feeds into tblMovies inside one
	 * transaction, with text cleaned by replaceChars and Greek capitals copies made with toUpper.
	 * A successful non-empty fill records today's day of year in preferences. Returns the row
	 * count or -1.
	 */
	public int filltblMovies(){
		DataBaseHelper dbHelper;
	
		if(DbHelper == null){
			dbHelper = new DataBaseHelper(myContext);
			dbHelper.openDataBase();	
		}else{
			dbHelper = DbHelper;
		}		
		
		String dataurl = "http://www.tvprovider.example/xmldataout/movie_carousel_xml.php";
		ConnectionChecker CC = new ConnectionChecker(myContext);
		CC.isNetworkAvailable(dataurl);
		if(!CC.getStatus()){		
			if(DbHelper == null){
				dbHelper.close();
			}			
			return -1;
		}//if
		
		String lastSql = "";
		dbHelper.myDataBase.beginTransaction();
		int last = 0;
		try {			
		    String urlEN  = "http://www.tvprovider.example/xmldataout/movie_carousel_xml.php?lang=en";
		    String urlGR = "http://www.tvprovider.example/xmldataout/movie_carousel_xml.php?lang=el";
			
			XMLParser parserEN = new XMLParser();
			XMLParser parserGR = new XMLParser();
						
			String xmlEN = parserEN.getXmlFromUrl(urlEN);
			String xmlGR = parserGR.getXmlFromUrl(urlGR);
			
			Document docEN = parserEN.getDomElement(xmlEN);
			Document docGR = parserGR.getDomElement(xmlGR);
			
			NodeList ndListEN = docEN.getElementsByTagName(KEY_MARK);
			NodeList ndListGR = docGR.getElementsByTagName(KEY_MARK);
			
			for (int i = 0; i < ndListEN.getLength(); i++) {				
							
				Element elEN = (Element) ndListEN.item(i);
	
				Element elGR = (Element) ndListGR.item(i);
	            
				String descriptionEN = parserEN.getValue(elEN, "Description");
	            descriptionEN = replaceChars(descriptionEN);
	            
				String descriptionGR = parserGR.getValue(elGR, "Description");
				descriptionGR = replaceChars(descriptionGR);
				
				// Read again from the feed, so this copy skips replaceChars and is only
				// upper-cased with accents removed.
				String descriptionGR_upper = parserGR.getValue(elGR, "Description");
				
				descriptionGR_upper = toUpper(descriptionGR_upper);
				
				String categoryGR = parserGR.getValue(elGR, "Category");				
				String categoryGR_upper = categoryGR.toUpperCase();
				categoryGR_upper = toUpper(categoryGR_upper);
						
				String actorsGR = parserGR.getValue(elGR, "Actors");			
				String actorsGR_upper = actorsGR.toUpperCase();
				actorsGR_upper = toUpper(actorsGR_upper);
				
				String titleGR = parserGR.getValue(elGR, "Title");			
				String titleGR_upper = titleGR.toUpperCase();	
				titleGR_upper = toUpper(titleGR_upper);
				
				String photo = parserEN.getValue(elEN, "Photo");
				// Replaces every occurrence of "https" anywhere in the photo URL with "http".
				photo = photo.replace("https", "http");
				
				String sql = "INSERT INTO tblMovies (_id,ExpirationDate,Title,Title_upper,Category_en,Category_el,Category_el_upper,ProductionYear,Photo,Actors,"
						+ "Actors_upper,Rating,MoviePrice,Description_en,Description_el,Description_el_upper,Duration) VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				// Title stores the English title, while Title_upper holds the upper-cased Greek
				// title.
				Object[] sqlArgs = new Object[] {
				String.valueOf(last + 1),
				parserEN.getValue(elEN, "ExpirationDate"),
				parserEN.getValue(elEN, "Title"),
				titleGR_upper,
				parserEN.getValue(elEN, "Category"),
				parserGR.getValue(elGR, "Category"),
				categoryGR_upper,
				parserEN.getValue(elEN, "ProductionYear"),
				photo,
				parserEN.getValue(elEN, "Actors"),
				actorsGR_upper,
				parserEN.getValue(elEN, "Rating"),
				parserEN.getValue(elEN, "MoviePrice"),
				descriptionEN, descriptionGR,
				descriptionGR_upper,
				parserEN.getValue(elEN, "Duration")};
				
				lastSql = sql;
				dbHelper.myDataBase.execSQL(sql, sqlArgs);

				last++;
			}//for
			
			// All movie rows are committed together or rolled back together.
			dbHelper.myDataBase.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.d("logatag", "-----------------------------------------------------");
	        Log.d("logatag", "Crashed at: " + last);
	        Log.d("logatag", "SQL statement: " + lastSql);
	        Log.d("logatag", "Exiting");
	        last = -1;
	        Log.d("logatag", "-----------------------------------------------------");
	        Log.e("logatag", "Error with SQL Query in filltblMovies()");
	    }finally {
	    	dbHelper.myDataBase.endTransaction();
	    }//finally
        
        if(DbHelper == null){
        	dbHelper.close();
        }
        Log.i("logatag", last + " Movies added to DataBase");
        
        // Only a fill that inserted at least one movie updates the stored day marker.
        if (last > 0){
			SharedPreferences SP=PreferenceManager.getDefaultSharedPreferences(myContext);
			Calendar calendar = Calendar.getInstance();
	        SP.edit().putInt(myContext.getString(R.string.moviesLastInitDay), calendar.get(Calendar.DAY_OF_YEAR)).commit();	
		}
        return last;
	}//filltblMovies
	
	// upper case with Greek accented capitals mapped to plain capitals
	private String toUpper(String sIn){
		// Upper-cases with the default locale first, then maps each accented or diaeresis Greek
		// capital to its plain letter, so "Έ" becomes "Ε" and "Ϋ" becomes "Υ".
		String s = sIn.toUpperCase();
		
		s = s.replace("Ά", "Α");
		s = s.replace("Έ", "Ε");
		s = s.replace("Ί", "Ι");
		s = s.replace("Ϊ", "Ι");
		s = s.replace("Ή", "Η");
		s = s.replace("Ό", "Ο");
		s = s.replace("Ύ", "Υ");
		s = s.replace("Ϋ", "Υ");
		// Callers often upper-case before calling, which is harmless because upper-casing twice
		// gives the same result.
		s = s.replace("Ώ", "Ω");
		
		return s;
	}//toUpper
	
	/**
	 * Order matters here. The &gt; and &lt; entities are converted before the bare "&" is removed.
	 * After that removal, "&#8217;" and "&amp;" are left as "#8217;" and "amp;", which is why the
	 * later replacements match those forms. For example, "Tom &amp; Jerry" becomes "Tom - Jerry".
	 * The apostrophe produced for "#8217;" can appear in the output even though quotes were
	 * stripped first.
	 */
	private String replaceChars(String sIn){
		String s = sIn;
		
		s = s.replace("'", "");
		
		// Slashes become dashes, so "Mon/Fri" turns into "Mon-Fri".
		s = s.replace("/", "-");
		
		s = s.replace("&gt;", "->");
		
		s = s.replace("&lt;", "<-");
		
		s = s.replace("&", "");

		//htmlEntities				
		s = s.replace("#8217;", "'");			
		s = s.replace("#8211;", "-");
		// Runs after the two named entities have already been replaced, so those are handled
		// first.
		s = s.replaceAll("[#][:digit:]+[;]", "");
		s = s.replace("amp;", "-");
		
		return s;
	}//replaceChars
	
	/**
	 * Only removes single quotes and leaves entities and slashes unchanged.
	 */
	private String replaceCharsFindUs(String sIn){
		String s = sIn;
		
		s = s.replace("'", "");

		return s;
	}//replaceCharsFindUs
	
	/**
	 * Same steps as replaceChars except that slashes are kept, so links in tweet text keep their
	 * "/" characters.
	 */
	private String replaceCharsTweet(String sIn){
		String s = sIn;		
						
		s = s.replace("'", "");
		
		s = s.replace("&gt;", "->");
		
		s = s.replace("&lt;", "<-");
				
		// Removing the ampersand first means the entity checks below match "#8217;", "#8211;" and
		// "amp;" without it.
		s = s.replace("&", "");

		//htmlEntities				
		s = s.replace("#8217;", "'");			
		s = s.replace("#8211;", "-");
		s = s.replaceAll("[#][:digit:]+[;]", "");
		s = s.replace("amp;", "-");		
		
		return s;
	}//replaceCharsTweet	
}
