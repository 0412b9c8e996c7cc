/*
 * Adapts three parallel lists into rows showing an HTML-rendered category, an HTML-rendered
 * description and an icon. A recycled row reuses the holder stored in its tag for the two text
 * views, while the icon view is found again on every call.
 */
package com.zenmemex.cytacare.helper;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

import java.util.ArrayList;

/**
 * category, descriptions and image are parallel lists read by the same position. getCount uses category,
 * so the other two must be at least as long.
 */
public class Binding_cytavision_menu extends BaseAdapter {
    private final LayoutInflater inflater;
	/**
	 * The constructor keeps the caller's lists by reference, so later changes to them are seen by
	 * getCount and getView.
	 */
	private ArrayList<String> category;
	private ArrayList<String> descriptions;
	private ArrayList<Integer> image;


	public Binding_cytavision_menu(Activity activity, ArrayList<String> list_category, ArrayList<String> list_descriptions
			, ArrayList<Integer> list_image) {
		category = list_category;
        descriptions = list_descriptions;
        image = list_image;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public int getCount() {
		return category.size();
	}

	@Override
	public Object getItem(int position) {
		// Every position returns null and id 0; rows are identified only by their position in the
		// three lists.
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
		
		//bind items from array to a list
		if(convertView == null){
	        holder = new Holder();
	        rowView = inflater.inflate(R.layout.item_cytavision, null);
            holder.txtCategory = (TextView) rowView.findViewById(R.id.category);
            holder.txtDescr = (TextView) rowView.findViewById(R.id.description);
            rowView.setTag(holder);
		}
		else{
	    	holder = (Holder) convertView.getTag();
	    	rowView = convertView;
		}
		
		//set the category and description on list
        holder.txtCategory.setText(Html.fromHtml(category.get(position)));
        holder.txtDescr.setText(Html.fromHtml(descriptions.get(position)));
        
        // Not cached in Holder, so this lookup runs for every row bound.
        ImageView iconView = (ImageView) rowView.findViewById(R.id.list_image);
		// image holds drawable resource ids; position 2 shows image.get(2) beside category.get(2)
		// and descriptions.get(2).
		iconView.setImageResource(image.get(position));
        
		return rowView;
	}
	
	private class Holder
	{
		TextView txtCategory;
		TextView txtDescr;
	}

}
