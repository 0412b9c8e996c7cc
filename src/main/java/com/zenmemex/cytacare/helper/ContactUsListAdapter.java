/*
 * Adapts rows of string arrays into contact-list items whose layout and columns depend on which
 * tab the adapter was built for: Phone, Email or Online. Each getView inflates a fresh row for
 * that tab and picks Greek or English columns from the "lang" preference, read again on every
 * call, so a language change appears as rows are rebound.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

import java.util.ArrayList;

public class ContactUsListAdapter extends BaseAdapter{
	
		private final LayoutInflater inflater;
		private final String selectedTab;
		private final ArrayList<String[]> list;
		/**
		 * Static, so all instances share one preferences handle and language value, replaced by
		 * each new constructor call or getView.
		 */
		private static SharedPreferences sharedPrefs;
		private static String language;
		private final Context context;
		
		
		
		public ContactUsListAdapter(Context context, String selTab, ArrayList<String[]> items){
			selectedTab = selTab;
			list = items;
			this.context= context;
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		

		@Override
		public int getCount() {
			return list.size();
		}


		@Override
		public Object getItem(int position) {
			return null;
		}


		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The tab string must match exactly; in these branches convertView is always replaced
			// by a new inflation, so recycled rows are not reused.
			if(selectedTab.equals("Phone")){
				convertView = inflater.inflate(R.layout.item_contact_us_phone, null);
	            
	            TextView txtLine1 = (TextView) convertView.findViewById(R.id.line1);
	            TextView txtLine2 = (TextView) convertView.findViewById(R.id.line2);
	            TextView txtPhone = (TextView) convertView.findViewById(R.id.phone);
	            
	        	language = sharedPrefs.getString("lang", "en");
	        	// Only "gr" selects Greek; any other value, including the default "en", uses
	        	// columns 0 and 1, and column 4 is the phone number.
	        	if(language.equals("gr")){
	        		txtLine1.setText(list.get(position)[2]);
	        		txtLine2.setText(list.get(position)[3]);
	        	}
	        	else{
	        		txtLine1.setText(list.get(position)[0]);
	        		txtLine2.setText(list.get(position)[1]);
	        	}
				txtPhone.setText(Html.fromHtml("<b>"+context.getString(R.string.call)+": </b>"+list.get(position)[4]));

			}
			else if(selectedTab.equals("Email")){
				convertView = inflater.inflate(R.layout.item_contact_us_email, null);

				TextView txtEmail = (TextView) convertView.findViewById(R.id.email);
				language = sharedPrefs.getString("lang", "en");
				if(language.equals("gr"))
					{
						// Column 0 is shown bold on a second line under the Greek label in column
						// 2 or the English label in column 1.
						txtEmail.setText(Html.fromHtml(list.get(position)[2]+"<br> <b>"+list.get(position)[0]+"</b>"));
					}
					else
					{
						txtEmail.setText(Html.fromHtml(list.get(position)[1]+"<br> <b>"+list.get(position)[0]+"</b>"));
					}


			}
			else if(selectedTab.equals("Online")){
				convertView = inflater.inflate(R.layout.item_contact_us_online, null);
	            
	            TextView url = (TextView) convertView.findViewById(R.id.url);
	            ImageView imgView = (ImageView) convertView.findViewById(R.id.image);
	            
	        	language = sharedPrefs.getString("lang", "en");
	        	if(language.equals("gr")){
	        		url.setText(list.get(position)[2]);
	        	}
	        	else{
	        		url.setText(list.get(position)[1]);
	        	}

				// Column 3 names a drawable resolved at runtime; getIdentifier returns 0 when no
				// drawable has that name.
				int resource = context.getResources().getIdentifier(list.get(position)[3], "drawable", context.getPackageName());

				imgView.setImageResource(resource);
			}
			
			return convertView;
		}

}
