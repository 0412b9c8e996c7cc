/*
 * Shows sports events in an expandable list grouped by date. Group rows come from the cursor given
 * to the constructor and must have a DateName column. For each group, getChildrenCursor queries
 * the database for that date's events, filtered by the string last passed to setQuery, so setQuery
 * must be called before groups are expanded. Group headers show the date name, localised for
 * "today" and "tomorrow". Child rows show title, cause, channel and a reformatted start time.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

public class SportsExpandableCursorAdapter extends SimpleCursorTreeAdapter{
	private final DataBaseHelper dbHelper;
	private String query = "";
	
	public SportsExpandableCursorAdapter(Cursor grpCursor,Context context,String[] groupFrom,int[] groupTo,String[] childFrom,int[] childTo){
		super(context,grpCursor, R.layout.sportsxml_group, groupFrom, groupTo,
				R.layout.sportsxml_child, childFrom, childTo);
		dbHelper=new DataBaseHelper(context);
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		dbHelper.openDataBase();
		// The query field is read when each group's children are fetched and is empty until
		// setQuery is called; the group's DateName value selects which events are returned.
		Cursor c=dbHelper.fetchSportsByDate(query,groupCursor.getString(groupCursor.getColumnIndex("DateName")));
		c.moveToFirst();
		dbHelper.close();
		return c;
	}
	
	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		String dateName;
		 TextView tv=(TextView) view.findViewById(R.id.sportsDateName);  
		 dateName=cursor.getString(cursor.getColumnIndex("DateName")); 
		 // Only these two values are used as string-resource names, so their text follows the
		 // device language; "passed" or a "dd-MM-yyyy" date is shown exactly as stored.
		 if(dateName.equals("today") || dateName.equals("tomorrow"))
			 dateName=(String) context.getResources().getText(context.getResources().getIdentifier(dateName, "string", context.getPackageName()));

		 tv.setText(dateName);  
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		String title, cause,start,channelNo;
		String startTime;
		
		title=cursor.getString(cursor.getColumnIndex("title"));
		cause=cursor.getString(cursor.getColumnIndex("cause"));
		channelNo=cursor.getString(cursor.getColumnIndex("channelNo"));
		startTime=cursor.getString(cursor.getColumnIndex("StartTime"));
		// The fallback keeps the fixed-position substrings below from going out of range when the
		// column is null or empty.
		if(startTime==null || startTime.length()==0)
			startTime="0000-00-00 00:00:00";

		TextView nameTv=(TextView) view.findViewById(R.id.title);   
		TextView causeTv=(TextView) view.findViewById(R.id.cause);  
		TextView noTv=(TextView) view.findViewById(R.id.channel);  
		TextView startTimeTv=(TextView) view.findViewById(R.id.start);  
		

		
		if(title!=null)
			nameTv.setText(title);
		else
			nameTv.setText("");
		if(cause!=null)
			causeTv.setText(cause);
		else
			causeTv.setText("");
		if(channelNo!=null)
			noTv.setText(context.getString(R.string.channel)+" "+channelNo);
		else
			noTv.setText("");


		// StartTime is expected as "yyyy-MM-dd HH:mm:ss". Characters 11 to 16 give "HH:mm", and
		// the first ten characters give the date part.
		start=startTime.substring(11, 16);
		String temp="",ret="";
		temp=startTime.substring(0, 10);
		String []t =temp.split("-");
		// Putting each part in front of the result reverses the order. For example, "yyyy-MM-dd"
		// becomes "dd-MM-yyyy-", and the next line removes the trailing dash. The displayed text
		// is then "dd-MM-yyyy - HH:mm".
		for(String s: t)
			ret=s+"-"+ret;
		ret=ret.substring(0, ret.length()-1);
		temp=ret+" - "+start;
		startTimeTv.setText(temp); 

	}
	public void setQuery(String s){
		query=s;
	}
}
