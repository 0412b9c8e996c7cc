/*
 * List adapter for navigation menu rows, built from NavigationListViewItemModel items added
 * through addItem. getView inflates list_view_row only when there is no view to recycle and caches
 * its title and icon views in a ViewHolder tag. It then binds the item's title and shows or hides
 * the icon.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.cytacare.R;

public class NavigationListViewAdapter extends ArrayAdapter<NavigationListViewItemModel> {
    private final Context mContext;
    private final String [] menuItemsText;

    public NavigationListViewAdapter(Context context) {
        // Resource id 0 is enough because getView inflates its own row layout instead of the
        // adapter's default one.
        super(context, 0);
        mContext = context;
        MenuHelper menuHelper = new MenuHelper(mContext);
        menuItemsText=menuHelper.getNav_Names();
    }

    public void addItem(String title, int imageResId){
        final NavigationListViewItemModel item = new NavigationListViewItemModel(title, imageResId);
        add(item);
    }

    public void addItem(NavigationListViewItemModel item){
        add(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NavigationListViewItemModel item = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_view_row, null);
            TextView titleTV = (TextView) convertView.findViewById(R.id.menurow_title);
            ImageView imageIV = (ImageView) convertView.findViewById(R.id.menurow_icon);
            viewHolder = new ViewHolder(titleTV, imageIV);
            convertView.setTag(viewHolder);
        }

        // Read from the tag even for a freshly inflated view, so new and recycled rows get their
        // holder the same way.
        final Object holder = convertView.getTag();
        if (holder instanceof ViewHolder ) {
            viewHolder = (ViewHolder) holder;
        }

        if (item != null) {
            if (viewHolder != null) {
                // Set labels for menu items.
                if (viewHolder.textHolder != null) {
                    viewHolder.textHolder.setText(item.title);
                }
                if (viewHolder.imageHolder != null) {
                    // Hiding the icon when iconRes is zero or less stops a recycled row from
                    // showing the previous item's icon.
                    if (item.iconRes > 0) {
                        viewHolder.imageHolder.setVisibility(View.VISIBLE);
                        viewHolder.imageHolder.setImageResource(item.iconRes);
                    } else {
                        viewHolder.imageHolder.setVisibility(View.GONE);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row's tag so that findViewById runs only at
     * inflation.
     */
    private static class ViewHolder {
        final TextView textHolder;
        final ImageView imageHolder;

        ViewHolder(TextView textView, ImageView imageView) {
            this.textHolder = textView;
            this.imageHolder = imageView;
        }
    }
}
