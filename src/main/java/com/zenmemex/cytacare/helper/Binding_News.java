/*
 * Adapts a list of HTML-formatted title strings into list rows, one row per string, each showing
 * its title rendered from HTML. Row views are recycled through a holder tag, so the title TextView
 * is looked up only once per inflated row.
 */
package com.zenmemex.cytacare.helper;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

import java.util.ArrayList;

public class Binding_News extends BaseAdapter {
    private final LayoutInflater inflater;
	private final ArrayList<String> title;
	
	public Binding_News(Activity activity, ArrayList<String> title) {
		this.title = title;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return title.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter: every position yields null and id 0, so
		// callers read the title list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView;
	    Holder holder;
		
		if(convertView == null){
	        holder = new Holder();
	        rowView = inflater.inflate(R.layout.list_row_news, null);
            holder.txtTitle = (TextView) rowView.findViewById(R.id.title);
	        rowView.setTag(holder);
		}
		else{
	    	holder = (Holder) convertView.getTag();
	    	rowView = convertView;
		}

		if(!title.isEmpty()){
		 // Markup such as <b>News</b> is rendered bold rather than shown as tags.
		 holder.txtTitle.setText(Html.fromHtml(title.get(position)));
		}
		else{
		  Log.e("logatag", "String array passed to Binding_News is empty");
		}

		return rowView;
        
	}
	
	private class Holder
	{
		TextView txtTitle;
	}

	

	
}
