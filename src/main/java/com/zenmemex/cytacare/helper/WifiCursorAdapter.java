/*
 * Binds rows of a Wi-Fi spot cursor to the item_cyta_wifi layout: name, address, an optional phone
 * line, a distance line and a logo. The logo is read from a file in the app's external files
 * directory. When the file gives no bitmap and the device is online, the logo is downloaded from
 * the row's logoimage URL to that same file, so later binds find it locally. Online state is read
 * once in the constructor and re-read only while it is still false.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zenmemex.cytacare.R;

import java.io.File;
import java.text.DecimalFormat;

public class WifiCursorAdapter extends SimpleCursorAdapter implements Filterable
{	
	private final int layout;
    private final String orderBy;
    /**
     * After construction this only ever goes from false to true, because the image callback
     * re-reads the status only while it is false.
     */
    private boolean online;
    /**
     * Gives two decimal places and at least one integer digit, so 0.5 shows as 0.50. It is static
     * and shared by all instances and rows.
     */
    private static final DecimalFormat distanceFormatter = new DecimalFormat( "#0.00" );
	private final ConnectionChecker connectivity;
		
    public WifiCursorAdapter(Context context, Cursor c, String[] from, int[] to, String orderBy) 
    {
    	super(context, R.layout.item_cyta_wifi, c, from, to);
    	
    	this.layout = R.layout.item_cyta_wifi;
        this.orderBy = orderBy;
        connectivity = new ConnectionChecker(context);
        // isInternetAvailable is called before getStatus, whose value then becomes the starting
        // online state.
        connectivity.isInternetAvailable();
        online = connectivity.getStatus();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) 
    {
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) 
    {
        // The cursor must carry all six of these columns.
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        final String address = cursor.getString(cursor.getColumnIndex("address"));
        String telNumber = cursor.getString(cursor.getColumnIndex("telNumber"));
        final String logofilename = cursor.getString(cursor.getColumnIndex("logofilename"));
        final String logoUrl = cursor.getString(cursor.getColumnIndex("logoimage"));
        String distance = cursor.getString(cursor.getColumnIndex("distance"));
        
        TextView wZnameTxt = (TextView) view.findViewById(R.id.wifiname);
        TextView wZaddressTxt = (TextView) view.findViewById(R.id.wifiaddress);
        TextView wZphoneTxt = (TextView) view.findViewById(R.id.wifiphone);
        TextView wZdistanceTxt = (TextView) view.findViewById(R.id.wifidistance);

        wZnameTxt.setText(name == null ? "" : name);
        wZaddressTxt.setText(address == null ? "" : address);
        
        // List rows reuse views, so both branches set text and visibility. Otherwise a hidden
        // phone line from one row would carry over to the next.
        if(telNumber == null || telNumber.isEmpty())
        {
        	wZphoneTxt.setText(context.getString(R.string.phone_));
        	wZphoneTxt.setVisibility(TextView.GONE);
        }
        else
        {
        	wZphoneTxt.setText(context.getString(R.string.phone_) + " " + telNumber);
        	wZphoneTxt.setVisibility(TextView.VISIBLE);
        }
        
        // The distance column is treated as metres and shown only when the list is sorted by
        // distance: 1534.2 becomes "1.53 km" and 850 becomes "850.00 meters". Otherwise only the
        // label is shown.
        if(distance != null && !distance.isEmpty() && this.orderBy.equals("distance"))
        {
	        Double distanceD = Double.valueOf(distance);
	        if (distanceD >= 1000)
	        {
	        	distanceD = distanceD / 1000;
	        	String showdistance = distanceFormatter.format(distanceD);
	        	wZdistanceTxt.setText(context.getString(R.string.distance) + " " + showdistance + " km");
	        }
	        else
	        {      
	        	String showdistance = distanceFormatter.format(distanceD);
	        	wZdistanceTxt.setText(context.getString(R.string.distance) + " " + showdistance + " meters");
	        }
        }
        else
        {
        	wZdistanceTxt.setText(context.getString(R.string.distance));
        }
        
        AQuery aquery = new AQuery(view);
        
        // Uses the same path layout as the dialog icon: wifilogopath followed by the row's logo
        // file name.
        final File file = new File(context.getExternalFilesDir(null), context.getString(R.string.wifilogopath) + logofilename);
        
        // The else branch in the callback handles the case where no bitmap came back, for example
        // when the file does not exist yet.
        aquery.id(R.id.wifilogo).image(file, true, 0, new BitmapAjaxCallback() 
        {
            @Override
            public void callback(String url, final ImageView iv, Bitmap bm, AjaxStatus status) 
            {
                if(bm != null)
                {
                	iv.setImageBitmap(bm);
                }
                else
                {
                	//if Internet is ONLINE, then try to download
        			if(online == false)
        			{
        				online = connectivity.getStatus();
        			}
        			
        			if(online == true)
        			{
        				// Without a file name there is nowhere to save a download, so the built-in
        				// icon is shown instead.
        				if(logofilename != null && !logofilename.isEmpty())
        				{
        					final File logoFile = new File(context.getExternalFilesDir(null), context.getString(R.string.wifilogopath) + logofilename);
	        	            AQuery aQuery = new AQuery(context);
	        	            // setTimeout is a static call, so the 5000 ms limit is set for the
	        	            // class as a whole, not only for this download.
	        	            AjaxCallback.setTimeout(5000);
	        	            aQuery.download(logoUrl, logoFile, new AjaxCallback<File>() 
	        	            {
	        	                @Override
	        	                public void callback(String url, File file, AjaxStatus status)
	        	                {
	        	                	
	        	                	// A null file means the download gave nothing, so the built-in
	        	                	// icon is shown.
	        	                	if (file != null)
	        	                	{
	        	                		BitmapFactory.Options bfOptions=new BitmapFactory.Options();
	        	                        // ARGB_8888 keeps full colour and alpha in the decoded
	        	                        // logo.
	        	                        bfOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
	        	                        Bitmap logo = BitmapFactory.decodeFile(file.getAbsolutePath(),bfOptions);
	        	                        iv.setImageBitmap(logo);
	        	                	}
	        	                	else
	        	                	{
	        	                		iv.setImageResource(R.drawable.wireless_zone);
	        	                	}
	        	                }
	        	                
	        	            });
        				}
        				else
        				{
        					iv.setImageResource(R.drawable.wireless_zone);
        				}
        			}
        			else
        			{
        				iv.setImageResource(R.drawable.wireless_zone);
        			}
                }
            }
        });
    }
}
